/*
 * Stand-in for the Amazon mobile ads SDK: the ad handed to AdListener callbacks.
 */
package com.amazon.device.ads;

public interface Ad {
}
