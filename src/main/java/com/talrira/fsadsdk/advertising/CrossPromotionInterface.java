package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * A bridge exposed to WebView JavaScript. Its methods are called on a WebView background thread,
 * not the UI thread.
 */
public class CrossPromotionInterface {
    private Context mContext;
    private HtmlCrossPromotionDialog mCrossPromotionDialog;

    /** Instantiate the interface and set the context */
    public CrossPromotionInterface(Context c, HtmlCrossPromotionDialog dg) {
    	mCrossPromotionDialog = dg;
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
    
    /** "Never" pressed on the web page */
    @JavascriptInterface
    public void neverButton() {
    	mCrossPromotionDialog.neverButtonClicked();
    	mCrossPromotionDialog.dismissPromotion();
    	Log.e("","never pressed");
    }
    
    /** "Yes" pressed on the web page */
    @JavascriptInterface
    public void yesButton() {
    	Log.e("","yes pressed");
    	// Yes dismisses before handling the click, while Never and No handle the click first and
    	// then dismiss.
    	mCrossPromotionDialog.dismissPromotion();
    	mCrossPromotionDialog.yesButtonClicked();
    }
    
    /** "No" pressed on the web page */
    @JavascriptInterface
    public void noButton() {
    	Log.e("","no pressed");
    	mCrossPromotionDialog.noButtonClicked();
    	mCrossPromotionDialog.dismissPromotion();
    }

    /** The web page has finished loading the promotion */
    @JavascriptInterface
    public void promoLoaded() {
    	Log.e("","On promo loaded");
    	// Called by the page when it has finished loading, and passes that on to the dialog.
    	mCrossPromotionDialog.onPromotionLoaded();
    }
}
