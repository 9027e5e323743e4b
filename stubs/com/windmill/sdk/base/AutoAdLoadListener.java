package com.windmill.sdk.base;

import com.windmill.sdk.WindMillError;

/** Stand-in for the WindMill/ToBid ad SDK's auto-load listener (this stand-in loads only when asked). */
public interface AutoAdLoadListener {
    void onAutoAdLoadSuccess(String placementId);

    void onAutoAdLoadFail(WindMillError error, String placementId);
}
