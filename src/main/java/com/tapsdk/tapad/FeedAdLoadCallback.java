/*
 * Bridges a feed-ad load to the caller's listener: a success result is cast to a List and passed
 * to onFeedAdLoad, and a failure goes to AdErrorReporter with the request's space id and the
 * native feed format.
 */
package com.tapsdk.tapad;

import java.util.List;

public final class FeedAdLoadCallback implements AsyncCall.LoadListener {
    public final TapAdNative.FeedAdListener listener;
    public final AdRequest request;

    public FeedAdLoadCallback(TapAdNative.FeedAdListener listener, AdRequest request) {
        this.listener = listener;
        this.request = request;
    }

    @Override
    public final void onFailure(Exception throwable) {
        AdErrorReporter.reportError(throwable, this.listener, this.request.spaceId, AdFormat.NativeFeedAd);
    }

    @Override
    public final void onSuccess(Object result) {
        List list = (List) result;
        this.listener.onFeedAdLoad(list);
    }
}
