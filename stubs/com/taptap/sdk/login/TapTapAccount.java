package com.taptap.sdk.login;

/**
 * Stand-in for a signed-in TapTap account: its ids and its access token (kid, macKey, tokenType,
 * macAlgorithm). The game's code reads these members by name.
 */
public final class TapTapAccount {
    private final String openId;
    private final String unionId;
    private final String kid;
    private final String macKey;
    private final String tokenType;
    private final String macAlgorithm;

    TapTapAccount(String openId, String unionId, String kid, String macKey, String tokenType, String macAlgorithm) {
        this.openId = openId;
        this.unionId = unionId;
        this.kid = kid;
        this.macKey = macKey;
        this.tokenType = tokenType;
        this.macAlgorithm = macAlgorithm;
    }

    public String getKid() {
        return kid;
    }
}
