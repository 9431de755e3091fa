/*
 * Stand-in for the Inneractive SDK: why a load failed.
 */
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode {
	INVALID_REQUEST
}
