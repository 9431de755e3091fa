/*
 * Stand-in for the Vungle video SDK: how an ad view is oriented.
 */
package com.vungle.publisher;

public enum Orientation {
	autoRotate
}
