package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: this project rebuilds no ad service.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
