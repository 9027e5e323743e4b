package com.tapsdk.tapad.stub.activity;

/** The reward screen of a playable ad (material type 5), landscape. */
public class Stub_Playable_Landscape_Activity extends Stub_Standard_Landscape_Activity {
}
