/*
 * Stand-in for the Smaato SDK: the view banners are shown in.
 */
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseView extends FrameLayout {

	public BaseView(Context context) {
		super(context);
	}
}
