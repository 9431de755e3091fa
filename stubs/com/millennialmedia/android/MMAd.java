/*
 * Stand-in for the Millennial Media SDK: the ad handed to RequestListener callbacks.
 */
package com.millennialmedia.android;

public interface MMAd {
}
