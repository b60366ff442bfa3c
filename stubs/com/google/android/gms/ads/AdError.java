/*
 * Stand-in for the Google Mobile Ads SDK: why an ad failed. The stand-in's ads never fail.
 */
package com.google.android.gms.ads;

public class AdError {
}
