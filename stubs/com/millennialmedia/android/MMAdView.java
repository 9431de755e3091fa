/*
 * Stand-in for the Millennial Media SDK: the banner view. getAd() answers on the main looper:
 * an apid of digits fills, any other fails with INVALID_APID.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

	private String mApid;
	private MMRequest mRequest;
	private RequestListener mListener;

	public MMAdView(Context context) {
		super(context);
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

	public void getAd() {
		final boolean filled = MMException.fills(mApid);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (filled) {
					mListener.requestCompleted(MMAdView.this);
				} else {
					mListener.requestFailed(MMAdView.this, new MMException("Invalid apid", MMException.INVALID_APID));
				}
			}
		});
	}
}
