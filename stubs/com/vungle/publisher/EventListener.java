/*
 * Stand-in for the Vungle video SDK: the events of an ad becoming playable and being played.
 */
package com.vungle.publisher;

public interface EventListener {

	void onAdPlayableChanged(boolean isAdPlayable);

	void onAdStart();

	void onAdEnd(boolean wasSuccessfulView);

	void onAdUnavailable(String reason);

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
