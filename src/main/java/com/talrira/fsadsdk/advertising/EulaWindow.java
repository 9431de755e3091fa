/*
 * Shows an end-user agreement page from the bundled asset index.html in a popup WebView, and
 * records acceptance in preferences. show() builds the popup hidden and untouchable; the
 * page-finished callback then anchors it over the focused view and makes it visible. The page can
 * reach an EulaInterface object exposed to JavaScript as Android. onEulaAccepted and
 * onEulaCanceled tear the popup down on the UI thread and notify the EULAListener. The popup and
 * WebView are static, so one window is shared by all instances until release() clears them.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.talrira.fssdk.account.AccountManager;

public class EulaWindow {

    /**
     * Static, so shared by every instance; non-null means a window is built or showing, and show()
     * then reports success without building another.
     */
    private static PopupWindow mPopupWindow;
    private static WebView mWebView;
    private EULAListener mEulaListener;
    /**
     * EULA_VERSION is a compile-time constant, so it is inlined here even though it is declared
     * below, giving the key EULAVERSION_1_SHOWED; a new version gives a new key that
     * isEulaAcceptedAlready finds unset.
     */
    private static final String EULA_KEY = "EULAVERSION_" + EulaWindow.EULA_VERSION + "_SHOWED";
    private static final int EULA_VERSION = 1;
    private Activity mActivity;

    public EulaWindow(Activity activity, EULAListener l) {
        mEulaListener = l;
        mActivity = activity;
    }

    /**
     * Returns true when the window already exists or was built; any exception while building
     * releases the partial window and returns false.
     */
    public boolean show() {
        boolean ok;
        try {
            if (mPopupWindow != null) {
                // Window already created
                AccountManager.log("Mailbox already exists");
                ok = true;
            } else {
                mPopupWindow = new PopupWindow();
                mWebView = new WebView(mActivity);
                mWebView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                WebSettings webSettings = mWebView.getSettings();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webSettings.setJavaScriptEnabled(true);

                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    AccountManager.log("jscript enabled");
                    mWebView.addJavascriptInterface(new EulaInterface(mActivity, this), "Android");
                }

                // The focused view is both the size source and the anchor; with no focused view it
                // is null, the size lookup below throws, and the catch releases and returns false.
                final View parent = mActivity.getCurrentFocus();

                String filename = "file:///android_asset/index.html";
                mWebView.loadUrl(filename);

                mWebView.setWebChromeClient(new WebChromeClient() {
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        AccountManager.log("WEB :: " + message + " (@line " + lineNumber + ")");
                    }
                });

                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Asset links stay in this WebView, and every other URL goes to an
                        // ACTION_VIEW intent whose failure is only printed; returning true in both
                        // cases stops the WebView from loading the URL itself.
                        if (url != null && url.startsWith("file:///android_asset/")) {
                            view.loadUrl(url);
                        } else {
                            try {
                                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        AccountManager.log("loading url " + url);
                        return true;

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The window is anchored and made touchable only once the page has loaded,
                        // so no blank popup is seen or tapped; the -height offset lifts it up over
                        // the anchor view instead of below it.
                        view.setVisibility(View.VISIBLE);

                        EulaWindow.mPopupWindow.showAsDropDown(parent, 0, -parent.getHeight());
                        EulaWindow.mPopupWindow.setTouchable(true);
                        EulaWindow.mPopupWindow.update();
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                });
                mPopupWindow.setContentView(mWebView);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                mWebView.setLayoutParams(layoutParams);
                mWebView.clearCache(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.setScrollbarFadingEnabled(true);
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);
                mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });

                // The larger side becomes the width, so the popup is always landscape-shaped: a
                // 720x1280 focused view gives a 1280x720 popup.
                int pw = parent.getWidth();
                int ph = parent.getHeight();

                if (ph > pw) {
                    int tmp = pw;
                    pw = ph;
                    ph = tmp;
                }
                mPopupWindow.setWidth(pw);
                mPopupWindow.setHeight(ph);
                // Until onPageFinished the window stays untouchable, invisible and almost
                // transparent (alpha 1 of 255).
                mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(android.R.style.Animation);
                mPopupWindow.update();
                mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
                mWebView.setVisibility(View.INVISIBLE);
                // Set the scale
                mWebView.setInitialScale(1);
                ok = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            AccountManager.log("Error showing mailbox");
            release();
            ok = false;
        }
        return ok;
    }

    /**
     * runOnUiThread runs the release at once on the UI thread and otherwise posts it, so from
     * another thread the preference write and listener call can come before the window is gone.
     */
    public void onEulaAccepted() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                release();
            }
        };

        mActivity.runOnUiThread(run);

        setEulaAccepted();
        if (mEulaListener != null)
            mEulaListener.onEULAAccepted();
    }

    /**
     * Same teardown as acceptance, but nothing is stored, so isEulaAcceptedAlready keeps returning
     * false.
     */
    public void onEulaCanceled() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                release();
            }
        };
        mActivity.runOnUiThread(run);
        if (mEulaListener != null)
            mEulaListener.onEULACanceled();
    }

    // closes the window and frees its WebView, so the next show() makes them anew
    private static void release() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    public static int getEulaVersion() {
        return EULA_VERSION;
    }

    /**
     * Any nonzero stored value counts as accepted; the default 0 covers a key never written.
     */
    public static boolean isEulaAcceptedAlready(Activity activity) {
        boolean ret = false;

        int value = AdManager.getPrefValueInt(activity, EULA_KEY, 0);
        if (value != 0) {
            ret = true;
        }
        return ret;
    }

    private void setEulaAccepted() {
        AdManager.setPrefValueInt(mActivity, EULA_KEY, 1);
    }
}
