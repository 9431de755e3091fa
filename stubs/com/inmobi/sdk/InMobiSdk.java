/*
 * Stand-in for the InMobi SDK: keeps the account id it is given.
 */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {

	private static String sAccountId;

	public static void init(Context context, String accountId) {
		sAccountId = accountId;
	}
}
