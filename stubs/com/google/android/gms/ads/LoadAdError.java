// Stand-in for AdMob's LoadAdError: handed to onAdFailedToLoad when there is no network.
package com.google.android.gms.ads;

/**
 * No error code or message here, unlike the real class.
 */
public class LoadAdError {
}
