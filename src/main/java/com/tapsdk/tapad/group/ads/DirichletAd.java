/*
 * Base class for every mediated ad. It holds the ad code the ad came from and the listener its
 * events go to. Its static notifyBidding picks a winner among one request's loaded ads by
 * getEcpm() and tells each ad its outcome through innerWin or innerLoss.
 */
package com.tapsdk.tapad.group.ads;

import com.tapsdk.tapad.group.config.AdCodeBitConfig;

import java.util.List;
import java.util.Map;

/**
 * The base of the mediation layer's ads. An ad from a network adapter reports its events to
 * getListener(), which is the listener the app set (or one that ignores them).
 */
public abstract class DirichletAd {
    /**
     * A shared no-op listener, so getListener() never returns null and adapters can report events
     * without checking.
     */
    private static final DirichletAdListener NONE = new DirichletAdListener() {};

    public AdCodeBitConfig config;
    private DirichletAdListener listener = NONE;

    public AdCodeBitConfig getConfig() {
        return config;
    }

    public DirichletAdListener getListener() {
        return listener;
    }

    public void setAdListener(DirichletAdListener listener) {
        this.listener = listener == null ? NONE : listener;
    }

    public void destroy() {
        // destroy only detaches the listener; later events go to the no-op listener.
        listener = NONE;
    }

    /**
     * An ad that does not override this reports a price of 0, so it loses to any ad with a
     * positive price.
     */
    protected long getEcpm() {
        return 0;
    }

    protected Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    public void innerLoss(long ecpm, String adnid, String lossReason) {
    }

    public void innerWin(long highestLossPrice, long expectCostPrice, String adnid) {
    }

    public boolean isValid() {
        return true;
    }

    /**
     * The bidding of one request's loaded ads (at least one): the ad with the highest getEcpm() wins
     * and is told so (the highest losing price, its own price, its network); every other one is told
     * that it lost (the winner's price, the winner's network, the reason: 1, a lower price).
     */
    public static <T extends DirichletAd> T notifyBidding(List<T> loaded) {
        // Only a strictly higher price replaces the current winner, so ties keep the earlier ad.
        // Example: prices 30, 50, 50 pick the second ad. The others are told they lost to 50, and
        // the winner gets highestLossPrice 50.
        T winner = loaded.get(0);
        for (T ad : loaded) {
            if (ad.getEcpm() > winner.getEcpm()) {
                winner = ad;
            }
        }
        // Winner and losers all receive the winner's network value as a string, such as "2" for
        // GDT. The winner's config must be set before bidding.
        String network = String.valueOf(winner.config.network.getValue());
        long highestLossPrice = 0;
        for (T ad : loaded) {
            if (ad != winner) {
                highestLossPrice = Math.max(highestLossPrice, ad.getEcpm());
                ad.innerLoss(winner.getEcpm(), network, "1");
            }
        }
        winner.innerWin(highestLossPrice, winner.getEcpm(), network);
        return winner;
    }
}
