package com.tapsdk.tapad.stub.activity;

import com.tapsdk.tapad.AccelerateTipTask;
import com.tapsdk.tapad.LandscapeCloseCallback;
import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;

import java.util.TimerTask;

/** The reward video screen for landscape ads (the manifest fixes its orientation). */
public class Stub_Standard_Landscape_Activity extends Stub_Standard_Portrait_Activity {

    @Override
    protected TimerTask accelerateTipTask() {
        return new AccelerateTipTask(this);
    }

    @Override
    protected NotificationFrameLayout.CloseListener closeListener() {
        return new LandscapeCloseCallback(this);
    }
}
