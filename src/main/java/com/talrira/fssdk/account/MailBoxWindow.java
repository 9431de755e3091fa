/*
 * Shows a web page from a fixed address in a popup laid over the activity's focused view. The
 * popup and its WebView are static, so at most one mailbox exists across all instances. show()
 * builds them only when none exists; otherwise it logs and returns true without doing anything.
 * The page loads while the WebView is hidden, and the popup is only placed on screen in
 * onPageFinished. Both are released when building throws, and when the owning activity is
 * destroyed, through a lifecycle callback that show() registers.
 */
package com.talrira.fssdk.account;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

// handles showing the mailbox
public class MailBoxWindow
{
	private static final String MAILBOX_URL = 	"https://mailbox-host.example/acs";	

	private Activity mActivity;
	/**
	 * Shared by all instances; non-null exactly while a mailbox exists, and set back to null by
	 * release().
	 */
	private static PopupWindow mPopupWindow;
	private static WebView mWebView;
	
	public MailBoxWindow(Activity _activity)
	{
		mActivity = _activity;
	}

    public boolean show() 
    {
    	// Stays true when a mailbox already exists; only an exception turns it false.
    	boolean wasShown = true;
    	try
    	{
    		if (mPopupWindow != null)
    		{
    			AccountManager.log("Mailbox already exists"); 
    		}
    		else
    		{
    	    	mPopupWindow = new PopupWindow();  
    			mWebView = new WebView(mActivity);
    			mWebView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                final WebSettings webSettings = mWebView.getSettings();
                // JavaScript and no-cache loading are turned on only from API 17 up; older devices
                // keep the default settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                	webSettings.setJavaScriptEnabled(true);
                	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
                	AccountManager.log("jscript enabled");
                }

                // getCurrentFocus returns null when no view has focus; parent.getWidth() below
                // then throws, the catch releases what was made and show() returns false.
                final View parent = mActivity.getCurrentFocus();
                mWebView.setWebChromeClient(new WebChromeClient() 
                {
                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) 
                    {
                    	AccountManager.log("WEB :: " + message +" (@line "+lineNumber+")");
                    }
                });
                
                mWebView.setWebViewClient(new WebViewClient() 
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) 
                    {
                        // Every navigation loads in this same WebView, and returning true keeps
                        // the system from handing the link to another app.
                        view.loadUrl(url);
                        AccountManager.log("loading url "+ url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView _view, String url)
                    {
                        super.onPageFinished(_view, url);
                        _view.setVisibility(View.VISIBLE);
                 		// A y offset of minus the parent's height lifts the popup from below the
                 		// parent to its top: for a parent 720 tall, the drop-down point moves up
                 		// 720 to the parent's top edge.
                 		mPopupWindow.showAsDropDown(parent, 0, -parent.getHeight());
                 		// Touch was turned off before loading, so the popup takes no input until
                 		// the page has finished.
                 		mPopupWindow.setTouchable(true);
                 		mPopupWindow.update();
                 		// Replaces the nearly transparent color set before loading once the page
                 		// is on screen.
                 		_view.setBackgroundColor(Color.TRANSPARENT);
                    }
                });
    
                mPopupWindow.setContentView(mWebView);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.gravity = Gravity.CENTER;
                mWebView.setLayoutParams(layoutParams);
                // Passing true also removes disk cache files; together with LOAD_NO_CACHE each
                // show fetches the page anew.
                mWebView.clearCache(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);

                mWebView.setScrollbarFadingEnabled(true);
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);

                // Returning true consumes every long click, so the WebView's own long-press
                // handling never runs.
                mWebView.setOnLongClickListener(new View.OnLongClickListener()
                {
                	@Override
                	public boolean onLongClick(View v)
                	{
                		return true;
                	}
                });

        		int w = parent.getWidth();
        		int h = parent.getHeight();
        		// Swaps to landscape: a 1080x1920 portrait parent gives a 1920x1080 popup.
        		if (h > w) // always use landscape dimensions
        		{
        			int t = w;
        			w = h;
        			h = t;
        		}
        		mPopupWindow.setWidth(w);
        		mPopupWindow.setHeight(h);
        		mPopupWindow.setTouchable(false);
                mPopupWindow.setAnimationStyle(android.R.style.Animation);
                mPopupWindow.update();
                mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
                // Kept hidden until onPageFinished makes it VISIBLE.
                mWebView.setVisibility(View.INVISIBLE);
                mWebView.setInitialScale(1);
                // loads only once nothing above has failed, so no page finishes for a mailbox not made
            	mWebView.loadUrl(MAILBOX_URL);
                // the mailbox goes with its activity
                mActivity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
                {
                	public void onActivityDestroyed(Activity _activity)
                	{
                		// Only the activity that made the mailbox triggers release; the callback
                		// removes itself so it runs once.
                		if (_activity == mActivity)
                		{
                			_activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                			release();
                		}
                	}

                	// Other lifecycle events leave the mailbox alone.
                	public void onActivityCreated(Activity _activity, Bundle _savedInstanceState) {}
                	public void onActivityStarted(Activity _activity) {}
                	public void onActivityResumed(Activity _activity) {}
                	public void onActivityPaused(Activity _activity) {}
                	public void onActivityStopped(Activity _activity) {}
                	public void onActivitySaveInstanceState(Activity _activity, Bundle _outState) {}
                });
    		}

    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		AccountManager.log("Error showing mailbox");
    		// Tears down a half-built popup or WebView; without it the non-null static popup would
    		// make every later show() report the mailbox as already there.
    		release();
    		wasShown = false;
    	}
    	return wasShown;
    }

    // dismisses the mailbox and frees its WebView, so the next show() makes them anew
    private static void release()
    {
    	// Null checks make a repeat call do nothing, e.g. after the catch already released and the
    	// activity is later destroyed.
    	if (mPopupWindow != null)
    	{
    		mPopupWindow.dismiss();
    		mPopupWindow = null;
    	}
    	if (mWebView != null)
    	{
    		// The popup is dismissed first, so the WebView is out of the shown window before
    		// destroy().
    		mWebView.destroy();
    		mWebView = null;
    	}
    }

}
