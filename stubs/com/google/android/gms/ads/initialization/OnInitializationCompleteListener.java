// Stand-in for Google Mobile Ads (not served by the registry): told when the (stand-in) SDK is ready.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
