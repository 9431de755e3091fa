/*
 * Registry and entry point for video ads. Providers are registered once in a flat list, attached
 * by ID to numbered groups, and played from a group's rotation by showVideoAd. Registration has to
 * come before addVideoAdProviderToGroup, because that method looks providers up in the flat list.
 * The manager sets itself as each registered provider's listener and relays onAdFailed, onAdViewed
 * and onAdCancelled to the listener given at construction. showVideoAd also sends onAdFailed
 * itself when the group is missing, has no providers or plays nothing, and pause, resume and
 * restart are passed on to every group.
 */
package com.talrira.fsadsdk.advertising.video;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.Comparators.VideoAdProviderComparator;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;

import java.util.ArrayList;

public class VideoManager implements IVideoAdListener {

	// Arrays
	private ArrayList<VideoAdProviderGroup> mVideoAdProviderGroups;
    /**
     * Holds every registered provider, grouped or not; the debug flag and ID lookups go through
     * this list.
     */
    private ArrayList<VideoAdProvider> mAllVideoAdProviders;
	    
	// Listeners
	private IVideoAdListener mVideoAdListener = null;

	// Objects
	private AdManager mAdManager;
    
	private VideoAdProvider mCurrentVideoAdProvider;

	public VideoManager(
			AdManager adManager, 
			IVideoAdListener listener) {

		mVideoAdProviderGroups = new ArrayList<VideoAdProviderGroup>();
        mAllVideoAdProviders = new ArrayList<VideoAdProvider>();
        
		mVideoAdListener = listener;
		mAdManager = adManager;
	}
	
	public void _debugForceStayOnCurrentProvider(boolean stay){
		for(VideoAdProvider provider : mAllVideoAdProviders)
			provider._debugForceStayOnCurrentProvider(stay);
	}
	
	public void _debugForceNextProvider(){
		for(VideoAdProviderGroup group : mVideoAdProviderGroups)
			group._debugForceNextProvider();
	}
	
	/**
	 * Does nothing when there are no groups, the ID is unknown, or the group's list is null;
	 * otherwise it stores the priority string on the group and replaces the group's list with the
	 * comparator's sorted result.
	 */
	public void reorderProvidersByPriority(String priorities, int groupID){

		AdUtils.log("New video priorities set " + priorities);

		if(mVideoAdProviderGroups.size() > 0){
			
			VideoAdProviderGroup group = getGroupByID(groupID);

			if(group != null && group.getProviders() != null){

				group.setPriorityString(priorities);

				AdUtils.log("Providers before sort " + group.getProviders().size());

				AdUtils.log("providers priority " + priorities);
				VideoAdProviderComparator iComparator = new VideoAdProviderComparator(priorities);
				group.setProviders(iComparator.sort(group.getProviders()));
				
				AdUtils.log("Providers after sort " + group.getProviders().size());
			}
		}
	}

	public void addVideoAdProvider(VideoAdProvider videoAdProvider){

		int providerCount = getProviderCountByID(videoAdProvider.getProviderID());
		
		videoAdProvider.updateName(providerCount);
		// Setting this manager as the listener routes the provider's results through the relay
		// methods below.
		videoAdProvider.setAdManager(mAdManager);
		videoAdProvider.setListener(this);
		
        mAllVideoAdProviders.add(videoAdProvider);
	}
	
	public void addVideoAdProviderToGroup(int providerID, int groupID){
        
		// Takes the first registered provider with this ID, so the provider must have been passed
		// to addVideoAdProvider first.
		VideoAdProvider provider = getProviderByID(providerID);
		VideoAdProviderGroup group = getGroupByID(groupID);
		
		AdUtils.log("Adding vidprovider " + provider +" to group " + groupID);
        
		// Groups are created on first use, and there is no duplicate check: adding the same pair
		// twice lists the provider twice in the group.
		if(group == null){
			mVideoAdProviderGroups.add(new VideoAdProviderGroup(groupID));		
			
			group = getGroupByID(groupID);
		}

		group.getProviders().add(provider);
	}
    
    private VideoAdProvider getProviderByID(int providerID){
        
        // When two providers share an ID, the first one registered wins.
        for(VideoAdProvider provider : mAllVideoAdProviders){
            if(provider.getProviderID() == providerID)
                return provider;
        }
        
        return null;
    }
	
    public boolean checkIfProviderExists(int providerID){
        
        for(VideoAdProvider provider : mAllVideoAdProviders){
            if(provider.getProviderID() == providerID)
                return true;
        }
        
        return false;
    }
    
    private int getProviderCountByID(int providerID){
        
        int count = 0;
        
        return count;
    }
	
	public VideoAdProviderGroup getGroupByID(int groupID){

		for(VideoAdProviderGroup group : mVideoAdProviderGroups){
			if(group.getGroupID() == groupID)
				return group;
		}

		return null;
	}

	/**
	 * Enabled means at least one group exists, not that any group has providers.
	 */
	public boolean isEnabled(){
		return mVideoAdProviderGroups.size() > 0;
	}

	public boolean showVideoAd(int groupID){
		boolean success = false;
		
		VideoAdProviderGroup group = getGroupByID(groupID);
		
		if(group == null){
			AdUtils.log("Show video ad failed: no such group " + groupID + "!");
			
			if(mVideoAdListener != null)
				mVideoAdListener.onAdFailed();
			
		}else if(group.getProviders().size() == 0){
			
			AdUtils.log("Show video ad failed: no providers added!");
			
			if(mVideoAdListener != null)
				mVideoAdListener.onAdFailed();
			
		}else{
						
			// A false result means the group made one attempt per provider and none played.
			boolean playedAd = group.playVideoAd();
            
            if(playedAd){
            	success = true;
            }else{
            	// Report failure
            	if(mVideoAdListener != null)
					mVideoAdListener.onAdFailed();
            }
		}
		
		// Returns true only when a provider started playing; every failure path also reaches the
		// listener through onAdFailed.
		return success;
	}
	
	public void restartProviders(){
		
		for(VideoAdProviderGroup group : mVideoAdProviderGroups)
			group.restartProviders();
	}
	
	/**
	 * These relays carry provider callbacks to the outer listener unchanged.
	 */
	@Override
	public void onAdFailed() {
		if(mVideoAdListener != null)
			mVideoAdListener.onAdFailed();
	}

	@Override
	public void onAdViewed() {
		if(mVideoAdListener != null)
			mVideoAdListener.onAdViewed();
	}

	@Override
	public void onAdCancelled() {
		if(mVideoAdListener != null)
			mVideoAdListener.onAdCancelled();
	}
	
	public void pause(){
		for(VideoAdProviderGroup group : mVideoAdProviderGroups){
			group.pause();
		}
	}

	public void resume(Activity activity){
		for(VideoAdProviderGroup group : mVideoAdProviderGroups){
			group.resume(activity);
		}
	}
	
	/**
	 * An unknown group gives false; otherwise the result is true when any provider in the group
	 * reports campaigns.
	 */
	public boolean hasCampaigns(int groupID){
		VideoAdProviderGroup group = getGroupByID(groupID);
		
		if(group == null){
			AdUtils.log("No such group");
			return false;
		}else{
			return group.hasCampaigns();
		}
	}

}
