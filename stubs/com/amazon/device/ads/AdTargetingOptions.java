/*
 * Stand-in for the Amazon mobile ads SDK: targeting options for a load (none are set).
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
