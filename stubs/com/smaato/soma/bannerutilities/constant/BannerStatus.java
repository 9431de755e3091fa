/*
 * Stand-in for the Smaato SDK: whether a received banner filled.
 */
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
	SUCCESS,
	ERROR
}
