package com.tapsdk.tapad.stub.activity;

/** The reward screen of a playable ad (material type 5), portrait. */
public class Stub_Playable_Portrait_Activity extends Stub_Standard_Portrait_Activity {
}
