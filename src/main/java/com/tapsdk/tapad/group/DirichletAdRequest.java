/*
 * Carries one ad request's parameters. Builder fills a single instance and build() returns that
 * same instance, so later with* calls still change it. GroupAdLoadTask looks up the space's ad
 * codes by spaceId.
 */
package com.tapsdk.tapad.group;

/** One ad request: the space and, for reward videos, who is rewarded with what. */
public final class DirichletAdRequest {
    public long spaceId;
    public String userId;
    public String rewardName;
    public int rewardAmount;
    public String extra1;
    /**
     * The express view size has no builder method and stays 0 unless it is set directly on the
     * request.
     */
    public int expressViewAcceptedWidth;
    public int expressViewAcceptedHeight;

    public static class Builder {
        private final DirichletAdRequest request = new DirichletAdRequest();

        public Builder() {
        }

        public Builder withSpaceId(long spaceId) {
            request.spaceId = spaceId;
            return this;
        }

        public Builder withUserId(String userId) {
            request.userId = userId;
            return this;
        }

        public Builder withRewardName(String rewardName) {
            request.rewardName = rewardName;
            return this;
        }

        public Builder withRewardAmount(int rewardAmount) {
            request.rewardAmount = rewardAmount;
            return this;
        }

        public Builder withExtra1(String extra1) {
            request.extra1 = extra1;
            return this;
        }

        public DirichletAdRequest build() {
            return request;
        }
    }
}
