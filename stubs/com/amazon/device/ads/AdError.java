/*
 * Stand-in for Amazon's mobile ads SDK (com.amazon.device.ads), which is not served by any package registry here.
 * Only the members this app calls; no ad server is reachable, so no ad ever loads.
 */
package com.amazon.device.ads;

public class AdError {
}
