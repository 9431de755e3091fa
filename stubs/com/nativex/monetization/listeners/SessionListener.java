/*
 * Stand-in for the NativeX monetization SDK: told how creating a session went.
 */
package com.nativex.monetization.listeners;

public interface SessionListener {

	void createSessionCompleted(boolean isSuccess, boolean isOfferWallEnabled, String sessionId);
}
