/*
 * Stand-in for the Vungle video SDK: settings for playing an ad.
 */
package com.vungle.publisher;

public class AdConfig {

	private boolean mSoundEnabled;
	private Orientation mOrientation;

	public void setSoundEnabled(boolean soundEnabled) {
		mSoundEnabled = soundEnabled;
	}

	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
	}
}
