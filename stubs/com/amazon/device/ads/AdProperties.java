/*
 * Stand-in for the Amazon mobile ads SDK: properties of a loaded ad (none are read).
 */
package com.amazon.device.ads;

public class AdProperties {
}
