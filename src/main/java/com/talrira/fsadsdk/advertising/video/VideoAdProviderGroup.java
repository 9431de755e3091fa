/*
 * Rotates through an ordered list of video ad providers for one group ID. playVideoAd starts from
 * the current provider and makes at most one attempt per provider in a call, moving on with
 * wraparound when a provider is over its show limit, has no campaigns or fails to play. A provider
 * reached by rotation gets its show count reset. The current provider and index persist between
 * calls, so the next request starts with the provider that last played.
 */
package com.talrira.fsadsdk.advertising.video;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;

import java.util.ArrayList;

public class VideoAdProviderGroup {

	private int mGroupID;

	private String mPriorityString = "";
	
	/**
	 * List order is the rotation order; VideoManager adds to this list through getProviders and
	 * replaces it through setProviders when reordering.
	 */
	private ArrayList<VideoAdProvider> mVideoAdProviders;

	private VideoAdProvider mCurrentProvider = null;
	
	/**
	 * Position of the current provider in mVideoAdProviders; showAd, pause and resume do nothing
	 * while it is not below the list size.
	 */
	private int mCurrentProviderIndex = 0;
	
	public VideoAdProviderGroup(int groupID){
		
		mGroupID = groupID;
		mVideoAdProviders = new ArrayList<VideoAdProvider>();

	}

	public void addProvider(VideoAdProvider provider){
		
		mVideoAdProviders.add(provider);
	}

	public ArrayList<VideoAdProvider> getProviders(){
		return mVideoAdProviders;
	}

	public void setProviders(ArrayList<VideoAdProvider> provider){
		mVideoAdProviders = provider;
	}
	
	public int getGroupID(){
		
		return mGroupID;
	}

	public void setPriorityString(String priorities){
		mPriorityString = priorities;
	}
	
	public String getPriorityString(){
		return mPriorityString;
	}

	public VideoAdProvider getCurrentProvider(){
		return mCurrentProvider;
	}

	public int getCurrentProviderIndex(){
		return mCurrentProviderIndex;
	}

	/**
	 * FOR DEBUG PURPOSES ONLY: moves the rotation on to the next provider, with a fresh show count.
	 */
	public void _debugForceNextProvider(){
		mCurrentProvider = getNextProvider();
		if(mCurrentProvider != null)
			mCurrentProvider.resetShowCount();
	}
	
	
	/**
	 * Advances the index with wraparound, so with three providers index 2 becomes 0; for a null or
	 * empty list it returns null and leaves the index unchanged.
	 */
	private VideoAdProvider getNextProvider(){

		VideoAdProvider provider = null;

		if(mVideoAdProviders != null && mVideoAdProviders.size() != 0){
			mCurrentProviderIndex++;
			mCurrentProviderIndex %= mVideoAdProviders.size();

			provider = mVideoAdProviders.get(mCurrentProviderIndex);
		}

		return provider;

	}
	
	public boolean playVideoAd(){
		boolean added = false;

		int count = getProviders().size();
        
		// The first call takes the provider at the current index without advancing; later calls
		// keep the provider left by the previous call.
		if(mCurrentProvider == null && count > mCurrentProviderIndex){
			mCurrentProvider = mVideoAdProviders.get(mCurrentProviderIndex);
		}
		
		// Makes up to one attempt per provider. For example, with A, B and C where A is over its
		// limit, showAd switches to B; if B has no campaigns, the loop moves to C for the next
		// attempt.
		for(int i = 0; i < count; i++){
			
			boolean success = showAd();

			if(success){
				
				AdUtils.log("Video: ad successful");
				added = true;
				break;
			}else{	

				AdUtils.log("Video: Ad failed, get next provider");
				mCurrentProvider = getNextProvider();
				// Resetting gives the newly current provider a full quota before it is tried.
				mCurrentProvider.resetShowCount();
			}
		}
        
		return added;
	}

	private boolean showAd(){
		boolean showed = false;
		
		if(mVideoAdProviders != null){
			AdUtils.log("Video:  prov size " + mVideoAdProviders.size() + " index " + mCurrentProviderIndex);
            
			// When the index is out of range, the method returns false without advancing.
			if(mVideoAdProviders.size() > mCurrentProviderIndex){

				if(mCurrentProvider != null){
					
					if(!mCurrentProvider.canShow()){
						mCurrentProvider = getNextProvider();
						mCurrentProvider.resetShowCount();
						AdUtils.log("Video: show count exceeded, next");
					}
				}else{

					mCurrentProvider = getNextProvider();
					mCurrentProvider.resetShowCount();
					AdUtils.log("Video: show count exceeded, next");
				}
				
				if(mCurrentProvider == null){
					AdUtils.log("Video: provider null");
				}else{
					
					// A provider without campaigns counts as a failure without being played; the
					// show count only rises after playVideo succeeds.
					if(mCurrentProvider.hasCampaigns()){
						AdUtils.log("Video: playing from " + mCurrentProvider.getName());
						boolean success = mCurrentProvider.playVideo();
						if(success){
							showed = true;
							mCurrentProvider.increaseShowCount();
						}
					}
				}
				
			}
		}
		
		return showed;
		
	}

	public void restartProviders(){
		// Only the index is reset and mCurrentProvider stays set, so the next rotation step goes
		// from index 0 to index 1.
		mCurrentProviderIndex = 0;
	}

	public void pause(){
		
		if(mVideoAdProviders != null){
			if(mVideoAdProviders.size() > mCurrentProviderIndex){
				if(mCurrentProvider != null)
					mCurrentProvider.pause();
			}
		}
		
	}

	public void resume(Activity activity){
		
		if(mVideoAdProviders != null){
			
			if(mVideoAdProviders.size() > mCurrentProviderIndex){
				if(mCurrentProvider != null){
					AdUtils.log("Resuming video Ad ");
					mCurrentProvider.resume(activity);
				}
			}
		}
	}
	
	/**
	 * Returns true at the first provider that reports campaigns, logging each provider it checks
	 * on the way.
	 */
	public boolean hasCampaigns(){

		if(mVideoAdProviders != null){

			AdUtils.log("Providers found " + mVideoAdProviders.size());
			
			for(VideoAdProvider adProvider : mVideoAdProviders){
				AdUtils.log(adProvider.getName() + " has campaigns: " + adProvider.hasCampaigns());
				if(adProvider.hasCampaigns())
					return true;	
			}
		}else{
			AdUtils.log("No video providers");
		}
		return false;
	}
}
