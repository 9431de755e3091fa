/*
 * Stand-in for the Smaato SDK: the publisher and ad space a banner or interstitial loads for.
 * A load fills when both are positive.
 */
package com.smaato.soma;

public class AdSettings {

	private long mPublisherId;
	private long mAdspaceId;

	public void setPublisherId(long publisherId) {
		mPublisherId = publisherId;
	}

	public void setAdspaceId(long adspaceId) {
		mAdspaceId = adspaceId;
	}

	public long getPublisherId() {
		return mPublisherId;
	}

	public long getAdspaceId() {
		return mAdspaceId;
	}
}
