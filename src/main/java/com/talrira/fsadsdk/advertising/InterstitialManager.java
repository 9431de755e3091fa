/*
 * Runs a rotating list of interstitial ad providers. addInterstitialProvider registers and creates
 * each provider, loadInterstitial picks the current one and asks it to load, and the provider
 * reports back through onInterstitialLoaded or onInterstitialViewFailed. mInterstitialState gates
 * the cycle: a load starts only from willLoad, and showInterstitial only shows from loaded. A
 * failure advances the index and retries the next provider straight away, until mFailedProviders
 * holds as many distinct names as there are providers. A 20 second CountDownTimer turns a load
 * that never reports back into a failure.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;

import com.talrira.fsadsdk.advertising.Comparators.InterstitialProviderComparator;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialManager
{
    /**
     * Time a load may run before it is treated as failed. It is used as both the duration and the
     * tick interval, so the timer effectively only fires onFinish.
     */
    private static final long LOAD_TIMEOUT_MS = 20000;

	/**
	 * Index into mInterstitialProviders of the provider to use next. It can step one past the end,
	 * and the next load wraps it back to 0.
	 */
	private int mCurrentAdInterstitialIdx = 0;
	/**
	 * Provider picked by the last load. It is set to null after a failure so that the next load
	 * reads the provider at the current index.
	 */
	private InterstitialProvider mCurrentInterstitialProvider = null;
	private List<InterstitialProvider> mInterstitialProviders = new ArrayList<>();
    private Activity mCurrentActivity = null;
    private AdManager mAdManager;

	private int mCurrentFailCount = 0;

	public static enum AdState
	{
		initialising,
		loading,
		loaded,
		showing,
		dismissed,
		willLoad,
		paused
	}
	/**
	 * Starts at willLoad so that the first loadInterstitial call is allowed to proceed.
	 */
	protected AdState mInterstitialState = AdState.willLoad;

	public InterstitialEventListener mInterstitialEventListener;

	/**
	 * Names of providers that failed since the last successful load. Its size is compared with the
	 * provider list to detect a full round of failures.
	 */
	private List<String> mFailedProviders = new ArrayList<>();
	private String mPriorityString = "";
    /**
     * Timer for the load in flight; null when no load is being timed.
     */
    private CountDownTimer mLoadTimeoutTimer;

    public InterstitialManager(AdManager manager, Activity context)
	{
		mCurrentActivity = context;
        mAdManager = manager;
	}
	
	public InterstitialManager(AdManager manager, Activity context, InterstitialEventListener listener)
	{
		mCurrentActivity = context;
		mInterstitialEventListener = listener;
        mAdManager = manager;
	}
	
	/**
	 * Order matters here. setManager lets the provider call back, and updateName receives the
	 * number of providers with the same ID already in the list (0 for the first) before this one
	 * is appended. create runs before the provider joins the list.
	 */
	public void addInterstitialProvider(InterstitialProvider provider)
	{
		AdUtils.log("Adding interstitial provider " + provider.getName());
		provider.setManager(this);

        int count = getProviderCountByID(provider.getProviderID());
        provider.updateName(count);
        provider.create(mAdManager);

        AdUtils.log("Initialised " + provider.getName());
        mInterstitialProviders.add(provider);
    }

    /**
     * Return count of adprovider by ID.
     */
    private int getProviderCountByID(int providerID)
    {
        int count = 0;
        if(mInterstitialProviders == null) {
            return count;
        }

        for(InterstitialProvider provider : mInterstitialProviders) {
            if(provider.getProviderID() == providerID) {
                ++count;
            }
        }

        return count;
    }

	/**
	 * Only rewinds the index. The current provider stays set, so the next load keeps using it
	 * unless it can no longer show.
	 */
	public void restartProviders()
	{
		mCurrentAdInterstitialIdx = 0;
	}

	//FOR DEBUG PURPOSES ONLY: while on, every provider stays past its show limit
	public void _debugForceStayOnCurrentProvider(boolean stay)
	{
		for(InterstitialProvider provider : mInterstitialProviders)
		{
			provider._debugForceStayOnCurrentProvider(stay);
		}
	}

	/**
	 * FOR DEBUG PURPOSES ONLY: closes the current provider and makes the next one current, as
	 * loadInterstitial moves on from a provider past its limit. The next load uses it.
	 */
	public void _debugForceNextProvider()
	{
		if(mInterstitialProviders.size() == 0)
		{
			return;
		}

		cancelLoadTimeoutTimer();
		if(mCurrentInterstitialProvider != null)
		{
			mCurrentInterstitialProvider.interstitialClose();
		}

		// Wraps around the list; for example, with 3 providers, index 2 moves to 0.
		mCurrentAdInterstitialIdx = (mCurrentAdInterstitialIdx + 1) % mInterstitialProviders.size();
		mCurrentInterstitialProvider = mInterstitialProviders.get(mCurrentAdInterstitialIdx);
		// Reset to willLoad so that the next loadInterstitial call passes its state check.
		mInterstitialState = AdState.willLoad;
	}
	
	public void setPriorities(String apiPriorities)
	{
		mPriorityString = apiPriorities;
	}
	
	public boolean isEnabled()
	{
		return mInterstitialProviders.size() > 0;
	}
	
	/**
	 * Replaces the list with the comparator's sorted result. The index is left unchanged, so it
	 * now points at whichever provider sits at that position.
	 */
	public void reorderInterstitials(String apiPriorities)
	{
		AdUtils.log("New interstitial priorities set " + apiPriorities);
		if(mInterstitialProviders.size() > 0)
		{
			InterstitialProviderComparator iComparator = new InterstitialProviderComparator(apiPriorities);
			mInterstitialProviders = iComparator.sort(mInterstitialProviders);
		}
	}
	
	/**
	 * Called after the user dismisses a shown ad; returning to willLoad is what allows the next
	 * load.
	 */
	public void onInterstitialViewSuccess()
	{
		// Interstitial was dismissed by the user
		if(mInterstitialEventListener != null)
        {
			mInterstitialEventListener.onDismiss();
        }

		mInterstitialState = AdState.willLoad;
	}
	
	public InterstitialProvider getCurrentProvider()
	{
		return mCurrentInterstitialProvider;
	}
	
	public int getCurrentInterstitialIndex()
	{
		return mCurrentAdInterstitialIdx;
	}

	public int getInterstitialProviderCount()
	{
		return (mInterstitialProviders == null) ?  0 : mInterstitialProviders.size();
	}
	
	/**
	 * Each guard reports failedToReceiveAd to the listener and returns without showing. Only the
	 * loaded state lets show() run, after which the provider's show count is increased and the
	 * listener gets onShow.
	 */
	public void showInterstitial()
	{
		try
		{
			if(mCurrentInterstitialProvider == null)
			{
                if(mInterstitialEventListener != null) {
                    mInterstitialEventListener.failedToReceiveAd();
                }

                return;
			}
			
			if(mInterstitialProviders == null)
			{
                if(mInterstitialEventListener != null) {
    				mInterstitialEventListener.failedToReceiveAd();
                }
				
				return;
			}

			if(mInterstitialProviders.size() == 0)
			{
				AdUtils.log("FAILURE :: Load interstitial: No interstitial providers");
				
                if(mInterstitialEventListener != null) {
    				mInterstitialEventListener.failedToReceiveAd();
                }

                return;
			}
			
			if(mInterstitialState != AdState.loaded)
			{
				AdUtils.log("Cannot show, state is currently: " + mInterstitialState);

				if(mInterstitialEventListener != null) {
                    mInterstitialEventListener.failedToReceiveAd();
                }

                return;
			}


			AdUtils.log("Showing interstitial - " + mCurrentInterstitialProvider.getName());
			mCurrentInterstitialProvider.show();
			mCurrentInterstitialProvider.increaseShowCount();

			if(mInterstitialEventListener != null)
            {
				mInterstitialEventListener.onShow();
            }
		}
		catch (Exception e)
		{
			AdUtils.log("Error showing interstitial: " + e.getMessage());
			// A provider that throws while showing its loaded ad takes the normal failure path.
			if(mInterstitialState == AdState.loaded)
			{
				onInterstitialViewFailed();
			}
		}
	}

	/**
	 * Entry point for loads. With no providers it only logs. Once the failed-name count reaches
	 * the provider count, it clears the failures and reports allProvidersFailed instead of
	 * loading, which ends the retry chain started by onInterstitialViewFailed. For example, with
	 * providers A and B: A fails, so B loads; B fails, so this call sees 2 >= 2 and stops.
	 */
	public void loadInterstitial()
	{
		if(mInterstitialProviders != null)
		{
			if(mInterstitialProviders.size() == 0)
			{
				AdUtils.log("FAILURE :: Load interstitial: No interstitial providers");
				return;
			}

            if(mFailedProviders.size() >= mInterstitialProviders.size())
            {
                mFailedProviders.clear();
                AdUtils.log("All interstitial providers failed. Will not load this time. Reseting.");
                if(mInterstitialEventListener != null)
                {
                    mInterstitialEventListener.allProvidersFailed();
                }
            }
            else
            {
                // A zero delay still posts the load to the handler's queue rather than running it
                // inline.
                loadInterstitial(0);
            }
		}
	}

	@SuppressWarnings("SameParameterValue")
    private void loadInterstitial(long delay)
	{
		AdUtils.log("Called load interstitial");
		try
		{
			if(mInterstitialProviders == null || mInterstitialProviders.size() == 0)
			{
				AdUtils.log("No interstitial providers, returning.");
				return;
			}
			
			if(mInterstitialState != AdState.willLoad)
			{
				AdUtils.log("Cannot load, adstate is: " + mInterstitialState);
				return;
			}
			
			mInterstitialState = AdState.loading;
			if(mInterstitialProviders.size() >= 1)
			{
				// A provider that can no longer show is closed and skipped by moving the index on.
				if(mCurrentInterstitialProvider != null && ! mCurrentInterstitialProvider.canShow())
				{
					// Current provider no longer active. Attempt next provider.
					mCurrentInterstitialProvider.interstitialClose();
					mCurrentAdInterstitialIdx++;
					mCurrentInterstitialProvider = null;
				}
				
				if(mCurrentAdInterstitialIdx >= mInterstitialProviders.size())
				{
					// If we've run out of interstitial providers, start at the beginning
					mCurrentAdInterstitialIdx = 0;
				}

				// A still-usable current provider is kept, so the same one serves repeated loads
				// until it stops being able to show.
				if(mCurrentInterstitialProvider == null)
                {
					mCurrentInterstitialProvider = mInterstitialProviders.get(mCurrentAdInterstitialIdx);
                }

				AdUtils.log("Loading interstitial - " + mCurrentInterstitialProvider.getName() + " current index is: " +
                        mCurrentAdInterstitialIdx + ", delay is " + delay);
                // The timer starts before the posted load runs, so the 20 seconds also cover the
                // post delay.
                startLoadTimeoutTimer();

				//noinspection Convert2Lambda
				Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mInterstitialEventListener != null) {
                                mInterstitialEventListener.onLoad();
                            }

                            mCurrentInterstitialProvider.loadInterstitial();
                        } catch (Exception e) {
                            // An exception from the provider's own load takes the same path as a
                            // reported failure, moving on to the next provider.
                            onInterstitialViewFailed();
                        }
                    }
                }, delay);
			}
		}
		catch(Exception e)
		{
			AdUtils.log("Error loading interstitial: " + e.getMessage());
			// Restoring willLoad lets a later call try again after an error during provider
			// selection.
			mInterstitialState = AdState.willLoad;
		}
	}
	

	public void onPause()
	{
		if(mCurrentInterstitialProvider != null) {
			mCurrentInterstitialProvider.onPause();
		}
	}

	/**
	 * Keeps the newest Activity for getActivity before forwarding the resume to the current
	 * provider.
	 */
	public void onResume(Activity context)
	{
        mCurrentActivity = context;
		if(mCurrentInterstitialProvider != null) {
			mCurrentInterstitialProvider.onResume(context);
		}
	}

    private void startLoadTimeoutTimer() {
        mLoadTimeoutTimer = new CountDownTimer(LOAD_TIMEOUT_MS, LOAD_TIMEOUT_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                timeoutOccurredOnLoad();
            }
        }.start();
    }

    /**
     * A timeout is handled exactly like a failure reported by the provider.
     */
    private void timeoutOccurredOnLoad() {
        onInterstitialViewFailed();
    }

    private void cancelLoadTimeoutTimer() {
        if (mLoadTimeoutTimer != null) {
            mLoadTimeoutTimer.cancel();
            mLoadTimeoutTimer = null;
        }
    }

    /**
     * Shared failure path for provider reports, load exceptions, show exceptions and the timeout.
     * It cancels the timer first so that one load cannot fail twice. It then records the
     * provider's name once, moves the index on and calls loadInterstitial, which either loads the
     * next provider or stops after a full round of failures.
     */
    public void onInterstitialViewFailed()
	{
		try
		{
            cancelLoadTimeoutTimer();
			if(mInterstitialEventListener != null)
            {
				mInterstitialEventListener.failedToReceiveAd();
            }

			AdUtils.log("Failed to load interstitial");

            // Track the failed providers we get through
            // Otherwise we might immediately reload again
            if( ! mFailedProviders.contains(mCurrentInterstitialProvider.getName()))
            {
                mFailedProviders.add(mCurrentInterstitialProvider.getName());
            }

			// The index may now equal the list size; the next load wraps it to 0.
			mCurrentAdInterstitialIdx++;
			mCurrentInterstitialProvider = null;
			mInterstitialState = AdState.willLoad;
			loadInterstitial();
		}
		catch (Exception e)
		{
			AdUtils.log("Error getting interstitial: " + e.getMessage());
		}
	}

	public Activity getActivity() {
		return mCurrentActivity;
	}

	/**
	 * Cancelling the timer keeps a late timeout from turning this success into a failure.
	 */
	public void onInterstitialLoaded()
	{
        cancelLoadTimeoutTimer();
        if(mInterstitialEventListener != null) {
			mInterstitialEventListener.receivedAd();
        }

		// A load succeeded, so earlier failures no longer count towards all providers failing.
		mFailedProviders.clear();
		mInterstitialState = AdState.loaded;
	}

	public List<InterstitialProvider> getProviders() {
		return mInterstitialProviders;
	}
}
