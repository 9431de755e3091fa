package com.talrira.fssdk.account;

/**
 * An account service the player can log in with.
 */
public interface IAccount
{
	// Starts log in procedure
	public void logIn();
}
