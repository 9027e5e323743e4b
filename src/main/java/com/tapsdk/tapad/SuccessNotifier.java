/*
 * Runnable that hands a finished group load's ad list to the loader's listener, so delivery
 * happens on whichever thread runs it.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.GroupAdLoadTask;

import java.util.ArrayList;
import java.util.List;

public final class SuccessNotifier implements Runnable {
    public final GroupAdLoadTask loader;
    public final List ads;

    public SuccessNotifier(GroupAdLoadTask loader, ArrayList ads) {
        this.loader = loader;
        this.ads = ads;
    }

    @Override
    public void run() {
        loader.listener.onLoadSuccess(ads);
    }
}
