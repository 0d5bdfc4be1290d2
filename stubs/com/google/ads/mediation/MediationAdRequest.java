/*
 * Stand-in for the legacy AdMob mediation API (com.google.ads.mediation), which is not served by any package registry here.
 * Only the members this app calls; mediation hands it to a custom event.
 */
package com.google.ads.mediation;

public class MediationAdRequest {
}
