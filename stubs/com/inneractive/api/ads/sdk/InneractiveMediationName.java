/*
 * Stand-in for the Inneractive SDK: who mediates the ad requests.
 */
package com.inneractive.api.ads.sdk;

public enum InneractiveMediationName {
	OTHER
}
