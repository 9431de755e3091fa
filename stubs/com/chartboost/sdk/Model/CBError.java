/*
 * Stand-in for the Chartboost SDK: the errors handed to ChartboostDelegate.
 */
package com.chartboost.sdk.Model;

public class CBError {

	public enum CBImpressionError {
		INVALID_REQUEST,
		NO_AD_FOUND
	}
}
