/*
 * Abstract base for banner ad providers: each public lifecycle call (create, show, hide, pause,
 * resume, refresh, close) wraps the matching subclass *Internal hook in an empty AsyncTask, so the
 * hook runs in onPostExecute on the UI thread. It also keeps the state all providers share: a
 * visibility flag, a shown counter checked against a show limit taken from the AdManager's remote
 * configuration, a last-used timestamp and whether an impression was recorded. setAdManager must
 * be called before create, refresh, resume or any accessor that forwards to the manager, because
 * they dereference mAdManager. Static helpers turn BannerSizes values into pixel sizes and pick
 * the first listed size that fits the screen.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.json.ApplicationInfo;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.google.android.gms.ads.AdSize;

import java.util.List;

@SuppressLint("NewApi")
public abstract class AdProvider {

	public static final int BANNER_PROVIDER_NOT_SET = -1;
	public static final int BANNER_PROVIDER_ADMOB = 0;
	public static final int BANNER_PROVIDER_AMAZON = 1;
	public static final int BANNER_PROVIDER_FACEBOOK = 2;
	public static final int BANNER_PROVIDER_TALRIRA = 3;
	public static final int BANNER_PROVIDER_INMOBI = 4;
	public static final int BANNER_PROVIDER_MADVERTISE = 5;
	public static final int BANNER_PROVIDER_MILLENNIAL = 6;
	public static final int BANNER_PROVIDER_MOBFOX = 7;
	public static final int BANNER_PROVIDER_MOPUB = 8;
	public static final int BANNER_PROVIDER_SAMSUNG = 9;
	public static final int BANNER_PROVIDER_SMAATO = 10;
	public static final int BANNER_PROVIDER_INNERACTIVE = 11;
	
	private static final int DEFAULT_BANNER_WIDTH = 320;
	private static final int DEFAULT_BANNER_HEIGHT = 50;
	
	//banner id number, width, height.
	private static final int [][] bannerSizeMap = 
		{
		{BannerSizes.BANNER_120X20.getValue(), 120, 20},
		{BannerSizes.BANNER_120X600.getValue(), 120, 600},
		{BannerSizes.BANNER_168X28.getValue(), 168, 28},
		{BannerSizes.BANNER_216X36.getValue(), 216, 36},
		{BannerSizes.BANNER_300X50.getValue(), 300, 50},
		{BannerSizes.BANNER_320X50.getValue(), 320, 50}, //Standard
		{BannerSizes.BANNER_300X250.getValue(), 300, 250}, //Medium Rect
		{BannerSizes.BANNER_468X60.getValue(), 468, 60}, //Full
		{BannerSizes.BANNER_480X60.getValue(), 480, 60},
		{BannerSizes.BANNER_728X90.getValue(), 728, 90} //Leaderboard
		};
	
	
	
	//Banner size enum and the map bewteen size values and sizes must coincide
	protected enum BannerSizes 
	{	
		BANNER_120X20(0), 
		BANNER_120X600(1),
		BANNER_168X28(2),
		BANNER_216X36(3),
		BANNER_300X50(4),
		BANNER_320X50(5),
		BANNER_300X250(6),
		BANNER_468X60(7),
		BANNER_480X60(8),
		BANNER_728X90(9);
		
		private final int value;
		private BannerSizes(int val)
		{
			value = val;
		}
		public int getValue()
		{
			return value;
		}
		/**
		 * Indexes values() by ordinal, which equals the stored value for every constant here; an
		 * argument outside 0..9 throws ArrayIndexOutOfBoundsException.
		 */
		public static BannerSizes fromInteger(int x) 
		{
	        return values()[x];
	    }
		
		/**
		 * Only three sizes have their own AdSize constant; every other size, for example
		 * BANNER_120X600 or BANNER_480X60, falls through to AdSize.BANNER.
		 */
		public static AdSize toAdSize(BannerSizes bs)
		{
			AdSize size;
			switch (bs)
			{
				case BANNER_300X250:
					size = AdSize.MEDIUM_RECTANGLE;
					break;
				case BANNER_468X60:
					size = AdSize.FULL_BANNER;
					break;
				case BANNER_728X90:
					size = AdSize.LEADERBOARD;
					break;	
				default:
					size = AdSize.BANNER; //Default standard size.
					break;		
			}
			return size;
		}
	}
	
	/**
	 * doInBackground does no work, so the task exists only to hop through the pool and run the
	 * onPostExecute override on the UI thread; testMode and name are copied in for that override
	 * to read.
	 */
	protected class BackgroundTask extends AsyncTask<Void,Void,Void>
	{
		public boolean testMode;
		public String name;
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	protected enum AdRequestErrors
	{
		ERROR_CODE_INTERNAL_ERROR(0),
		ERROR_CODE_INVALID_REQUEST(1),
	    ERROR_CODE_NETWORK_ERROR(2),
	    ERROR_CODE_NO_FILL(3);
	    	  
	    private final int value;
	    private AdRequestErrors(int val)
	    {
	    	value = val;
	    }
	    public int getValue()
	    {
	    	return value;
	    }
	    /**
	     * Same ordinal lookup as BannerSizes.fromInteger; codes outside 0..3 throw
	     * ArrayIndexOutOfBoundsException.
	     */
	    public static AdRequestErrors fromInteger(int x) 
	    {
	        return values()[x];
	    }
	}
	
	private AdManager mAdManager = null;
	protected boolean isHidden = false;
	private long mLastTimeUsed = 0;
	protected boolean mTimerActive = false;
	private int mTimesShown = 0;
	/**
	 * Used until create or refresh reads a positive per-provider limit from the remote
	 * configuration.
	 */
	protected int mShowLimit = 3;
	
	private boolean adVisible = false;
	
	public boolean isAdVisible()
	{
		return adVisible;
	}
	private boolean testMode = false;
	protected AdProvider instance = null;
	protected RelativeLayout.LayoutParams adParams = null;
	
	private boolean mForceStayOnCurrentProvider = false;
	
	private int mProviderID = BANNER_PROVIDER_NOT_SET;
	private boolean mImpressionRecorded = false;
	
    
	
	public void setProviderID(int id)
	{
		mProviderID = id;
	}
	public int getProviderID()
	{
		return mProviderID;
	}
	/**
	 * Appends n + 1 to the current name only when n is positive, so "amazon" with n = 1 becomes
	 * "amazon2", and n = 0 leaves it unchanged; each call appends again, so the input should be
	 * the original name.
	 */
	public void updateName(int n)
	{
		if (n > 0)
		{
			String s = this.getName();
			s += (n + 1);
			this.setName(s);
		}
	}
	
	private void setShowLimit(int limit)
	{
		AdUtils.log("Show limit changed to " + limit + " for " + this.getName());
		mShowLimit = limit;
	}
	
	
	/**
	 * With the default limit of 3 this is true after 0, 1 or 2 increments and false after the
	 * third, unless the debug flag forces the provider to stay.
	 */
	public boolean canRefresh()
	{
		return (mTimesShown < mShowLimit || mForceStayOnCurrentProvider);
	}
	
	public void incrementTimesShown() {
		mTimesShown++;
		AdUtils.log("Times shown: " + mTimesShown + " / " + mShowLimit);
	}
	
	//FOR DEBUG PURPOSES ONLY
	public void _debugForceStayOnCurrentProvider(boolean val)
	{
		mForceStayOnCurrentProvider = val;
	}
	
	/**
	 * Returns {width, height} from the table row for the size, for example BANNER_468X60 (value 7)
	 * gives {468, 60}.
	 */
	protected static int[] getBannerSizeValues(BannerSizes bannerSize)
	{
		int val = bannerSize.getValue();
		
		int w, h;
		w = bannerSizeMap[val][1];
		h = bannerSizeMap[val][2];
		
		
		AdUtils.log("Getting sizevalues " + bannerSize +" val: " + bannerSize.getValue());
		int [] result = {w, h};
		AdUtils.log(w + "X" + h);
		return result;
	}
	
	@SuppressLint("NewApi")
	protected static BannerSizes getOptimalSlotSize(Activity ctxt, List<BannerSizes> mappedBannerSizes)
	{
		DisplayMetrics metrics = ctxt.getResources().getDisplayMetrics();
		
		double density = metrics.density;
		
		double width = metrics.widthPixels;
		double height = metrics.heightPixels / 5.625;
		
		// On API 17 and up, getRealMetrics supplies the whole display size, without system
		// decorations subtracted, and replaces the values read above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			DisplayMetrics realMetrics = new DisplayMetrics();
			ctxt.getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
			
			density = realMetrics.density;
			
			width = realMetrics.widthPixels;
			height = realMetrics.heightPixels / 5.625;
			
			AdUtils.log("Used getRealMetrics to find optimal size");
		}
		
		// The values are swapped only when the width is smaller than the already reduced height
		// budget, so the wider figure is always checked against banner widths.
		if (width < height)
		{
			AdUtils.log("width > height, assuming invalid portrait state, switching.");
			double wx = width;
			width = height;
			height = wx;
		}
		
		AdUtils.log("Density: " + density + " " + width + "X" + height);
		
		
		
		for (BannerSizes bannerSize : mappedBannerSizes)
		{
			int val = bannerSize.getValue();
			
			int w, h;
			w = bannerSizeMap[val][1];
			h = bannerSizeMap[val][2];
			
			AdUtils.log("Testing " + bannerSize);
			if (w * density <= width && h * density <= height)
			{
				//Found a size that fits the screen.
				AdUtils.log("Optimal slot size found: " + bannerSize);
				return bannerSize;
			}
		}
		
		// Reached when the list is empty or no size fits.
		BannerSizes defaultBanner = BannerSizes.BANNER_320X50;
		AdUtils.log("Default banner returned " + defaultBanner);	
		return defaultBanner;
	}

	
	//Set by the parent in order to retrieve back an update
	public void setAdManager(AdManager am)
	{
		mAdManager = am;
	}
	protected int getXAlignment()
	{
		return mAdManager.getXAlignment(); 
		 
	}
	protected int getYAlignment()
	{
		return mAdManager.getYAlignment();
	}
	protected AdManager getAdManager()
	{
		return mAdManager;
	}
	/**
	 * Passes instance, the provider itself, so the manager knows which provider failed.
	 */
	protected void onAdViewFailed()
	{
		mAdManager.onAdViewFailed(instance);
	}
	protected Activity getActivity()
	{
		return mAdManager.getActivity();
	}
	protected void trackPageView( String page )
	{
		mAdManager.trackPageView(page);
	}
		
	public abstract void setName(String name);
    public abstract String getName();

        
    public boolean IsCreateDone()
    {
    	return this.createDone;
    }
    
    protected RelativeLayout getAdTarget()
    {
    	return mAdManager.getAdTarget();
    }
    
    protected boolean portraitOnly = false;
    
    protected boolean createDone = false;
    
    protected abstract void createInternal(boolean isTest);
    protected abstract void closeInternal();
    protected abstract void showInternal();
    protected abstract void pauseInternal();
    protected abstract void resumeInternal();
    protected abstract void refreshInternal();
    protected abstract void hideInternal();
    
    public AdProvider()
    {
    	// Stored so code inside the anonymous tasks and the success and failure paths can hand
    	// this provider to the AdManager.
    	instance = this;
    }
    
    
    
    public void create(final boolean isTest)
    {
    	this.testMode = isTest;
    	
    	//Read show limit only if we have a remote configuration
    	IResultContainer resultContainer = mAdManager.getContainer();
    	// A missing container or app info, or a limit of zero or less, keeps whatever limit was
    	// already set.
    	if (resultContainer != null)
    	{
    		ApplicationInfo appInfo = resultContainer.getApplicationInfo();
    		if (appInfo != null)
    		{
    			int limit = appInfo.getProviderShowLimit(this.getName());
            	if (limit > 0)
            	{
            		setShowLimit(limit);
            	}
            	else
            	{
            		AdUtils.log("Show limit read failed");
            	}
    		}
    	}
    	
		BackgroundTask bt = new BackgroundTask()
    	{
    		protected void onPostExecute(Void v)
    		{
    			// Default params center the view at the bottom of the target and are built only
    			// once; they must exist before createInternal, which subclasses use to add their
    			// view.
    			if (adParams == null)
    			{
    				adParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    				
    				adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    				adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    				AdUtils.log("adParams initialized");
    			}

    			// Creating resets the shown counter, so a re-created provider starts a fresh count
    			// against the limit.
    			mTimesShown = 0;
    			createInternal(testMode);
    			AdUtils.log(name + " - After Ad Load");
    		}
    	};
    	bt.testMode = isTest;
    	bt.name = this.getName();
    	
    	// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
    	// used to keep these tasks from waiting behind other AsyncTasks.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
    		bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else
    	{
    		bt.execute();
    	}
    }
    
    public final void pause()
    {
    	AdUtils.log("Called AdPause on " + this.getName());
    	// The flag is cleared at once, while pauseInternal only runs later on the UI thread.
    	adVisible = false;
    	BackgroundTask bt = new BackgroundTask()
    	{
    		protected void onPostExecute(Void v)
    		{
    			pauseInternal();
    		}
    	};
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
    		bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else
    	{
    		bt.execute();
    	}
    }
    
    @SuppressLint("NewApi")
	public final boolean resume()
    {
    	AdUtils.log("Called AdResume on " + this.getName());
    	
    	boolean result = false;
    	
    	if (!mImpressionRecorded)
    	{
    		mImpressionRecorded = true;
    		Log.e("", "recording impression, wasnt recorded earlier");
    		this.recordImpression();
    	}
    	
    	
    	if (mTimesShown > mShowLimit)
    	{
    		AdUtils.log("Can't resume, showlimit reached");
    		mAdManager.onAdViewFailed(instance);
    	}
    	else
    	{
	    	result = true;
	    	BackgroundTask bt = new BackgroundTask()
	    	{
	    		protected void onPostExecute(Void v)
	    		{
	    			resumeInternal();
	    		}
	    	};
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    	{
	    		bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    	}
	    	else
	    	{
	    		bt.execute();
	    	}
    	}
    	
    	return result;
    }
    /**
     * Re-reads the show limit like create does but leaves mTimesShown unchanged, then schedules
     * refreshInternal.
     */
    public final void refresh()
    {
    	AdUtils.log("Refresh " + this.getName());

    	IResultContainer resultContainer = mAdManager.getContainer();
    	if (resultContainer != null)
    	{
    		ApplicationInfo appInfo = resultContainer.getApplicationInfo();
    		if (appInfo != null)
    		{
    			int limit = appInfo.getProviderShowLimit(this.getName());
            	if (limit > 0)
            	{
            		setShowLimit(limit);
            	}
            	else
            	{
            		AdUtils.log("Show limit read failed");
            	}
    		}
    	}
    	
    	
    	BackgroundTask bt = new BackgroundTask()
    	{
    		protected void onPostExecute(Void v)
    		{
    			refreshInternal();
    		}
    	};
    	bt.testMode = testMode;
    	
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
    		bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else
    	{
    		bt.execute();
    	}
    	
    }
    public final void close()
    {
    	adVisible = false;
    	BackgroundTask bt = new BackgroundTask()
    	{
    		protected void onPostExecute(Void v)
    		{
    			closeInternal();
    		}
    	};
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
    		bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else
    	{
    		bt.execute();
    	}
    }
    public void markUsage()
    {
    	mLastTimeUsed = System.currentTimeMillis();
    }
    
    /**
     * After resetUsage this returns the current epoch time in milliseconds, so a reset provider
     * reads as unused for a very long time.
     */
    public long getTimeSinceLastUsed()
    {
    	return System.currentTimeMillis() - mLastTimeUsed;
    }
    public void resetUsage()
    {
    	mLastTimeUsed = 0;
    }
    
    
    public final void show()
    {
    	adVisible = true;
    	Log.e("", "at show");
    	// Covers the case where onAdViewSuccess loaded an ad outside the SHOW_ADS state and left
    	// the impression unrecorded.
    	if (!mImpressionRecorded)
    	{
    		Log.e("", "impression not recorded earlier, record now");
    		this.recordImpression();
    	}
    	
    	BackgroundTask bt = new BackgroundTask()
    	{
    		protected void onPostExecute(Void v)
    		{
    			showInternal();
    		}
    	};
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
    		bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else
    	{
    		bt.execute();
    	}
    }
    public final void hide()
    {
    	adVisible = false;
    	BackgroundTask bt = new BackgroundTask()
    	{
    		protected void onPostExecute(Void v)
    		{
    			AdUtils.log("HIDE INTERNAL");
    			hideInternal();
    		}
    	};
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    	{
    		bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else
    	{
    		bt.execute();
    	}
    }
    
    public void recordClick()
    {
    	AdStatisticRecorder.instance().recordClick(this.getName());
    }
    
    public void recordImpression()
    {
    	AdStatisticRecorder.instance().recordImpression(this.getName());
    	mImpressionRecorded = true;
    }
    
    /**
     * Called by subclasses when their ad has loaded, on the thread the load callback runs on, and
     * showInternal is called directly here rather than through a task.
     */
    protected void onAdViewSuccess()
    {
    	//Check if current state of host app is something we want to show ads in.
    	AdManager.AdManagerState hostAppState = AdManager.getAdManagerState();
    	if (hostAppState != AdManager.AdManagerState.SHOW_ADS)
    	{
    		AdUtils.log("Ad loaded while not in show ads state. Cancelling show");
    		this.pause(); //The pause function sets adVisible to false, no need to do it here.
    		
    		// Clearing the flag makes the next show or resume record the impression that was
    		// skipped here.
    		mImpressionRecorded = false;
    		Log.e("", "did not record impression, recording in show/resume");
    	}
    	else
    	{
    		this.showInternal();
    		this.recordImpression();
    		mAdManager.trackPageView("adreceived/" + this.instance.getName());
    		mAdManager.onAdViewSuccess(instance);
    		
    	}
    	
    }
}
