package com.talrira.fsadsdk.advertising;

/**
 * Receives the user's answer to the EULA.
 */
public interface EULAListener {
	public void onEULAAccepted();

	public void onEULACanceled();
}
