package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * This is to provide html webview with communications where they can inform
 * when the eula button has been accepted or declined.
 *
 */
public class EulaInterface {
    private Context mContext;
    private EulaWindow mEulaWindow;
    
    /** Instantiate the interface and set the context */
    public EulaInterface(Context context, EulaWindow eulaWindow) {
        mContext = context;
        mEulaWindow = eulaWindow;
    }

    /**
     * The annotation exposes this method to page JavaScript. Such calls arrive on a WebView
     * background thread, not the UI thread.
     */
    @JavascriptInterface
    public void eulaAcceptButton() {
        mEulaWindow.onEulaAccepted();
    }

    @JavascriptInterface
    public void eulaCancelButton() {
        mEulaWindow.onEulaCanceled();
    }
}
