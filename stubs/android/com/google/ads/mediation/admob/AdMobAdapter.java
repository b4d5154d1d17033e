/*
 * Stand-in for the AdMob mediation adapter (no registry here serves it): only its class is named.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
