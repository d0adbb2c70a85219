// Stand-in for Google Mobile Ads (not served by the registry): the SDK's start-up status, with nothing in it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
