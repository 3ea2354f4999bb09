/* Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves: only what this plugin calls. */
package com.google.ads.mediation.admob;

/** Only named, as the key of the AdMob network extras of a request. */
public class AdMobAdapter {
}
