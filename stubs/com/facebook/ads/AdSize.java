/*
 * Stand-in for the Facebook Audience Network SDK: a banner size in dp (-1: the width of the
 * parent).
 */
package com.facebook.ads;

public class AdSize {

	public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

	private int mWidth;
	private int mHeight;

	AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
