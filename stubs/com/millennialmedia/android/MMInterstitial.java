/*
 * Stand-in for the Millennial Media SDK: the interstitial. fetch() answers on the main looper like
 * MMAdView.getAd(); display() of a fetched ad posts overlay launched and then closed, as a user
 * closing it.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

	private String mApid;
	private MMRequest mRequest;
	private RequestListener mListener;
	private boolean mFetched = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
		mApid = apid;
	}

	public void setMMRequest(MMRequest request) {
		mRequest = request;
	}

	public void setListener(RequestListener listener) {
		mListener = listener;
	}

	public void fetch() {
		final boolean filled = MMException.fills(mApid);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mFetched = filled;
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.requestCompleted(MMInterstitial.this);
				} else {
					mListener.requestFailed(MMInterstitial.this, new MMException("Invalid apid", MMException.INVALID_APID));
				}
			}
		});
	}

	public void display() {
		if (!mFetched) {
			return;
		}
		mFetched = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				mListener.MMAdOverlayLaunched(MMInterstitial.this);
				mListener.MMAdOverlayClosed(MMInterstitial.this);
			}
		});
	}
}
