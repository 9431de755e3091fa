package com.talrira.fsadsdk.advertising;

/**
 * Banner width and height, with the index of the size in AdUtils.getBannerSize.
 */
public class BannerSize {
	private int mWidth;
	private int mHeight;
	private int mIndex;

	public BannerSize(int width, int height, int index) {
		mWidth = width;
		mHeight = height;
		mIndex = index;
	}

	@Override
	public String toString() {
		return mWidth + "x" + mHeight + " (index " + mIndex + ")";
	}
}
