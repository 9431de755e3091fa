/*
 * Picks the first eligible cross promotion from the AdManager's container, renders its HTML in a
 * hidden popup WebView, and later shows, follows or dismisses it. execute() runs showDialog(),
 * which reloads the ignore list, selects a promotion and builds the window invisible;
 * showPromotion() must follow to display it and record the impression and show time. The page can
 * reach a CrossPromotionInterface exposed to JavaScript as Android, and the yes, no and never
 * handlers update state and the stored ignore list. Popup, WebView and current promotion are
 * static, so one window is shared until destroy() clears it.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * Cross promotion dialog window whose content is completely html, shown in a popup window.
 */


public class HtmlCrossPromotionDialog {

    /**
     * Preferences file holding, under the key ignore, the comma-joined GUIDs of promotions not to
     * offer again.
     */
    final static String APPRELEASE_DATAFILE = "ignored_appreleases";
    final static String APPRELEASE_PACKAGE_ID = "app_package_id";
    final static String APPRELEASE_TITLE_ID = "app_title";
    final static String APPRELEASE_DESCRIPTION_ID = "app_desc";
    final static String APPRELEASE_APPNAME_ID = "app_name";
    private static PopupWindow mPopupWindow;
    private static WebView mWebView;
    /**
     * The promotion the current window was built for; the button handlers, showPromotion and
     * getPromotionGUID act on it, and destroy() leaves it set.
     */
    private static CrossPromotionCollection.CrossPromotion mCurrentPromotion;
    AdManager mAdManager;
    LinkListener mLinkListener;
    private ICrossPromotionListener mCrossPromotionListener;
    private CrossPromotionManager mCrossPromotionManager;
    /**
     * Absolute deadline in milliseconds set by setTimeout, or 0 for none; volatile so a write on
     * one thread is seen by others.
     */
    volatile long mTimeout = 0;
    int mStartupCount = 0;
    /**
     * In-memory copy of the stored ignore list, refreshed from preferences at the start of each
     * showDialog build and appended to by the yes and never handlers.
     */
    String mIgnoreList = "";

    public HtmlCrossPromotionDialog(AdManager adManager, CrossPromotionManager crossPromotionManager, LinkListener linkListener, ICrossPromotionListener crossPromotionListener) {
        mAdManager = adManager;
        mLinkListener = linkListener;
        mCrossPromotionListener = crossPromotionListener;
        mCrossPromotionManager = crossPromotionManager;
    }

    /**
     * Returns the first promotion, in container order, that passes every filter, or null when the
     * container or its promotions are missing or none qualifies.
     */
    private CrossPromotionCollection.CrossPromotion getCrossPromotion() {
        AdUtils.log("Getting crosspromotion");
        if (mAdManager.getContainer() != null && mAdManager.getContainer().getPromotions() != null) {
            CrossPromotionCollection cl = mAdManager.getContainer().getPromotions();

            for (CrossPromotionCollection.CrossPromotion promotion : cl.getCrossPromotions()) {
                // Eligible means its reshow time has passed, its GUID does not occur in the ignore
                // string (a substring test on the comma-joined list) and its target package is not
                // installed.
                if (mCrossPromotionManager.checkIfReshowTimeHasPassed(promotion.getGuid(), promotion.getReshowTime()) &&
                        !mIgnoreList.contains(promotion.getGuid()) &&
                        !isInstalled(promotion.getTargetPackageName())
                        ) {

                    AdUtils.log("Crosspromotion target package not found, ok");
                    // The link check passes when there is no LinkListener, and HTML promotions
                    // pass whatever the listener says about their click URL.
                    if (mLinkListener == null || mLinkListener.canShowAdWithLink(promotion.getClickUrl()) || promotion.getPromotionType() == CrossPromotionCollection.PromotionType.HTML) {


                        AdUtils.log("Crosspromotion can show ads, ok " + promotion.getStartCount() + " " + mAdManager.getStartCountWithVersion());
                        // A negative start count never qualifies; otherwise the app must have
                        // started at least that many times, so start count 3 is skipped at count 2
                        // and offered from count 3.
                        if (promotion.getStartCount() >= 0 &&
                                promotion.getStartCount() <= mAdManager.getStartCountWithVersion()) {
                            AdUtils.log("Crosspromotion startcount, ok");

                            // A promotion answered with no is skipped and the loop moves on to the
                            // next candidate rather than returning null.
                            if (promotion.notNow()) {
                                AdUtils.log("No ads clicked for this promo, not showing.");
                                continue;
                            }

                            return promotion;
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean showDialog() {
        boolean ok;
        try {
            if (mPopupWindow != null) {
                // Window already created
                AdUtils.log("Promo already exists");
                ok = true;
            } else {
                Log.e("", "Showing promo");

                // Reloaded here because getCrossPromotion filters on mIgnoreList.
                SharedPreferences prefs = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Activity.MODE_PRIVATE);
                mIgnoreList = prefs.getString("ignore", "");

                final CrossPromotionCollection.CrossPromotion promotion = getCrossPromotion();
                if (promotion == null) {
                    AdUtils.log("Promotion null");
                    ok = false;
                } else {
                    AdUtils.log("got promo");
                    // A reward promotion whose GUID already has a pending reward is not shown;
                    // this returns before mCurrentPromotion or the placement changes.
                    if (promotion.getPromotionType().equals(CrossPromotionCollection.PromotionType.REWARD)) {
                        final Reward pendingReward = Reward.getPendingInstallReward(mAdManager.getActivity(), promotion.getGuid());
                        if (pendingReward != null) {
                            AdUtils.log("reward pending, canceling promotion");
                            // Old reward found
                            return false;

                        }
                    }

                    // Got promo, store it
                    mCurrentPromotion = promotion;
                    mCrossPromotionManager.setCrossPromotionPlacementInt(promotion.getPromotionPlacement());


                    Context context = mAdManager.getActivity();
                    mPopupWindow = new PopupWindow();
                    mWebView = new WebView(context);
                    mWebView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                    WebSettings webSettings = mWebView.getSettings();
                    // JavaScript and the Android bridge are set up only from API 17 on.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        webSettings.setJavaScriptEnabled(true);
                        //Never cache
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                        Log.e("", "jscript enabled");
                        mWebView.addJavascriptInterface(
                                new CrossPromotionInterface(context, this), "Android");
                    }


                    final String htmlString = mCurrentPromotion.getHtmlString();
                    // With no HTML the build reports false and leaves no window for showPromotion
                    // to show.
                    if (htmlString == null) {
                        AdUtils.log("html string is null");
                        mPopupWindow = null;
                        ok = false;
                    } else {
                        mWebView.loadData(htmlString, "text/html", "UTF-8");


                        mWebView.setWebChromeClient(new WebChromeClient() {
                            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                                Log.e("", "WEB :: " + message + " (@line " + lineNumber + ")");
                            }
                        });

                        mWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Every link the page follows, whatever its scheme, is sent to an
                                // ACTION_VIEW intent; returning true keeps the WebView on the
                                // promotion page.
                                try {
                                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.e("", "loading url " + url);
                                return true;

                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                // Loading the page only clears the background; the window stays
                                // hidden until showPromotion.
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

                        // The focused view sets the size; if none has focus, parent is null,
                        // getWidth throws and the catch clears mPopupWindow and returns false.
                        final View parent = mAdManager.getActivity().getCurrentFocus();
                        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });

                        int pw = parent.getWidth();
                        int ph = parent.getHeight();

                        // The larger side becomes the width, so a 1080x1920 focused view yields a
                        // 1920x1080 popup.
                        if (ph > pw) {
                            int tmp = pw;
                            pw = ph;
                            ph = tmp;
                        }
                        mPopupWindow.setWidth(pw);
                        mPopupWindow.setHeight(ph);
                        // Built untouchable, invisible and almost transparent (alpha 1 of 255);
                        // showPromotion makes it visible and touchable.
                        mPopupWindow.setTouchable(false);
                        mPopupWindow.setAnimationStyle(android.R.style.Animation);
                        mPopupWindow.update();
                        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
                        mWebView.setVisibility(View.INVISIBLE);
                        // Set the scale
                        mWebView.setInitialScale(1);
                        AdUtils.log("Promo done");
                        ok = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdUtils.log("Error showing cross promotion: " + e.getMessage());
            Log.e("", "error showing promo " + e);
            mPopupWindow = null;
            ok = false;
        }
        return ok;
    }

    /**
     * Acts only when a promotion was built: it queues a reward when that applies, adds the
     * promotion to the ignore list, then opens its click URL.
     */
    public void yesButtonClicked() {
        if (mCurrentPromotion != null) {
            if (mCurrentPromotion.getPromotionType().equals(CrossPromotionCollection.PromotionType.REWARD)) {
                String packageName = mCurrentPromotion.getGuid();
                int amount = mCurrentPromotion.getRewardAmount();
                // The GUID is the key the reward is stored under; a missing GUID, an amount of 0
                // or less, or an already installed target package gives no reward.
                if (packageName != null && !packageName.equals("") && amount > 0) {
                    // Lets check if package is already installed in which case we give no reward for it
                    if (!mAdManager.isPackageInstalled(mCurrentPromotion.getTargetPackageName())) {
                        Reward.addPendingReward(packageName, amount, mAdManager.getActivity());
                    }
                }
            }
            try {
                // A comma is added only after the first entry: empty plus g1 gives g1, then adding
                // g2 gives g1,g2.
                if (mIgnoreList.length() > 0) {
                    mIgnoreList += "," + mCurrentPromotion.getGuid();
                } else {
                    mIgnoreList += mCurrentPromotion.getGuid();
                }
                SharedPreferences.Editor editor = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Activity.MODE_PRIVATE).edit();
                editor.putString("ignore", mIgnoreList);
                // commit() writes synchronously, so the entry is saved before the click URL is
                // opened.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
                AdUtils.log("Yes button clicked, failure");
            }
            try {
                // Click to the url
                Intent myIntent;
                // The LinkListener gets the first chance; only when it is absent or returns false
                // is a plain ACTION_VIEW started. The click is recorded either way unless starting
                // the activity throws.
                if (mLinkListener == null || !mLinkListener.clickAdWithLink(mCurrentPromotion.getClickUrl())) {
                    myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCurrentPromotion.getClickUrl()));
                    mAdManager.getActivity().startActivity(myIntent);
                }
                mAdManager.recordCrosspromotionClick(mCurrentPromotion.getGuid());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Marks the promotion so getCrossPromotion skips it through notNow(); nothing is written to
     * preferences here.
     */
    public void noButtonClicked() {
        if (mCurrentPromotion != null) {
            mCurrentPromotion.setNotNow();
        }
    }

    /**
     * Adds the current promotion to the stored ignore list as yesButtonClicked does, without a
     * link or reward; any failure, including a null current promotion, is caught and logged.
     */
    public void neverButtonClicked() {
        try {
            if (mIgnoreList.length() > 0) {
                mIgnoreList += "," + mCurrentPromotion.getGuid();
            } else {
                mIgnoreList += mCurrentPromotion.getGuid();
            }
            SharedPreferences.Editor editor = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Activity.MODE_PRIVATE).edit();
            editor.putString("ignore", mIgnoreList);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            AdUtils.log("Never button clicked, failure");
        }
    }

    public void onPromotionLoaded() {
        AdUtils.log("On promotion loaded");
        if (mCrossPromotionListener != null) {
            mCrossPromotionListener.onCrossPromotionLoaded();
        }
    }

    /**
     * Does nothing unless showDialog has built a window; the work runs on the UI thread because
     * the popup and WebView are views.
     */
    public void showPromotion(final boolean checkIfCanBeShown) {
        // Show only if the window has been created
        if (mPopupWindow != null) {
            mAdManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (checkIfCanBeShown) {
                        if (!mAdManager.canShowPromotion()) {
                            // A veto or a missing focused view only drops the static reference, so
                            // a later showPromotion call finds no window.
                            mPopupWindow = null;
                            return;
                        }
                    }

                    final View parent = mAdManager.getActivity().getCurrentFocus();
                    if (parent != null) {

                        // A finishing activity leaves the window built but unshown and records
                        // nothing.
                        if (!mAdManager.getActivity().isFinishing()) {
                            mWebView.setVisibility(View.VISIBLE);
                            // The negative offset of the anchor's height lifts the popup up over
                            // the anchor view rather than below it.
                            mPopupWindow.showAsDropDown(parent, 0, -parent.getHeight());
                            mPopupWindow.setTouchable(true);
                            mPopupWindow.update();
                            mAdManager.recordCrosspromotionImpression(mCurrentPromotion.getGuid());
                            mCrossPromotionManager.savePromotionShowTime(mCurrentPromotion.getGuid());

                        }
                    } else {
                        mPopupWindow = null;
                    }
                }
            });
        }
    }

    /**
     * The null check is repeated inside the runnable because the window may be destroyed between
     * posting and running.
     */
    public void dismissPromotion() {
        if (mPopupWindow != null) {
            mAdManager.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindow != null) {
                        destroy();
                        hideNavigationKeys();
                        Log.e("", "dismiss called");
                    }
                }
            });
        }
    }

    public String getPromotionGUID() {
        return (mCurrentPromotion != null) ? mCurrentPromotion.getGuid() : null;
    }

    private boolean isInstalled(String packageName) {
        return (mAdManager.isPackageInstalled(packageName));
    }

    /**
     * Re-applies the hide-navigation flag to the activity's own window once the popup is gone.
     */
    private void hideNavigationKeys() {
        mAdManager.getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Dismisses the popup, destroys its WebView and clears both statics so the next showDialog
     * builds afresh; with no window it does nothing.
     */
    public void destroy() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 0 clears the deadline; any other value is a duration from now, so 5000 at time T stores T +
     * 5000.
     */
    public void setTimeout(long timeOut) {
        if (timeOut == 0) {
            mTimeout = 0;
        } else {
            mTimeout = System.currentTimeMillis() + timeOut;
        }
    }

    /**
     * Builds the window through showDialog, dropping its boolean result and logging any exception.
     */
    public void execute(long timeout, int startCount) {
        try {
            showDialog();
        } catch (Exception e) {
            e.printStackTrace();
            AdUtils.log("Show x promo html dialog failed");
        }
    }

}
