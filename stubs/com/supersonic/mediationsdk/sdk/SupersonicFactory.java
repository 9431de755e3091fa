/*
 * Stand-in for the Supersonic mediation SDK: hands out the one mediation agent.
 */
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

	private static final Supersonic sInstance = new Supersonic();

	public static Supersonic getInstance() {
		return sInstance;
	}
}
