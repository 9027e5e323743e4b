package com.tapsdk.tapad.stub.activity;

/** The interstitial screen for landscape ads (the manifest fixes its orientation). */
public class Stub_Landscape_Activity extends Stub_Portrait_Activity {
}
