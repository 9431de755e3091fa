/*
 * Stores install rewards, each made of a package name, an amount and a status string, as one JSON
 * document in ApplicationSettings under a fixed key. Each static operation reads the whole saved
 * list through getSavedRewards, filters or changes it in memory, and writes the whole list back
 * through saveRewards. Callers therefore hold copies, not live entries. addPendingReward refuses a
 * second entry for the same package, and a status changes only when changed Reward objects are
 * passed to updateRewardsStatus or saveRewards.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reward
{
    public final static String DONE = "done";
    public final static String PENDING = "pending";

    private static final String JSON_KEY = "hcrRewards";
    private static final String PKG_KEY = "pkgname";
    private static final String STATUS_KEY = "status";
    private static final String AMOUNT_KEY = "amount";

    private int amount = 0;
    private String packageName = null;
    private String status = null;

    public Reward(String packageName, int amount, String status)
    {
        this.packageName = packageName;
        this.amount = amount;
        this.status = status;
    }

    public int Amount() {
        return amount;
    }

    public String PackageName() {
        return packageName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Changes only this object. The saved copy keeps its old status until the object is passed to
     * updateRewardsStatus or saveRewards.
     */
    public void markAsDone() {
        status = DONE;
    }

    protected void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * The status comparison is exact and case-sensitive, so only entries saved with exactly
     * "pending" are returned.
     */
    public static List<Reward> getPendingInstallRewards(Activity activity)
    {
        // Retrieve all rewards saved in the app
        List<Reward> pendingRewards = new ArrayList<>();
        List<Reward> allRewards = getSavedRewards(activity);
        // Loop through all rewards, finding those with a status of pending
        for(Reward reward : allRewards)
        {
            if(reward.status.equals(PENDING))
            {
                pendingRewards.add(reward);
            }
        }

        return pendingRewards;
    }

    /**
     * Expects {"rewards":[{"pkgname":...,"status":...,"amount":...}]}. With nothing saved it
     * returns an empty list. On a JSON error it logs and returns the entries read before the bad
     * one, so a missing field in the third item yields the first two.
     */
    private static List<Reward> getSavedRewards(Activity activity)
    {
        List<Reward> l = new ArrayList<>();
        // Get the json saved in the application
        String json = ApplicationSettings.getValueString(activity.getApplicationContext(), JSON_KEY, null);
        if(json != null)
        {
            try
            {
                JSONObject jobj = new JSONObject(json);

                JSONArray rewardsArray = jobj.getJSONArray("rewards");
                for(int i = 0; i < rewardsArray.length(); i++)
                {
                    // Rebuild each reward from the saved json
                    JSONObject rewardItem = rewardsArray.getJSONObject(i);
                    String pkgName = rewardItem.getString(PKG_KEY);
                    String status = rewardItem.getString(STATUS_KEY);
                    int amount = rewardItem.getInt(AMOUNT_KEY);
                    Reward r = new Reward(pkgName, amount, status);
                    l.add(r);
                }

            }
            catch (JSONException e)
            {
                AdUtils.log(e.getMessage());
            }
        }

        return l;
    }

    /**
     * Overwrites the whole saved document with exactly the given list, so any entry left out of it
     * is dropped.
     */
    public static void saveRewards(List<Reward> rewards, Activity activity)
    {
        AdUtils.log("Save rewards");
        try
        {
            JSONArray jsonArray = new JSONArray();
            for(Reward reward : rewards)
            {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(PKG_KEY, reward.PackageName());
                jsonObj.put(AMOUNT_KEY, reward.Amount());
                jsonObj.put(STATUS_KEY, reward.getStatus());
                jsonArray.put(jsonObj);
            }

            JSONObject jso = new JSONObject();
            jso.put("rewards", jsonArray);

            ApplicationSettings.setValue(activity.getApplicationContext(), JSON_KEY, jso.toString());
        }
        catch(JSONException e)
        {
            AdUtils.log(e.getMessage());
        }
    }

    /**
     * Checks against saved rewards of any status, so a package already marked done cannot be added
     * again.
     */
    public static void addPendingReward(String packageName, int amount, Activity activity)
    {
        List<Reward> rewards = getSavedRewards(activity);


        // Don't add a second reward for a package that already has one
        for(Reward reward : rewards)
        {
            AdUtils.log("Add pending reward: "+reward.PackageName());
            if(reward.packageName.equals(packageName))
            {
                AdUtils.log("Reward already exists: "+ packageName);
                return;
            }
        }

        Reward r = new Reward(packageName, amount, PENDING);
        rewards.add(r);
        saveRewards(rewards, activity);
    }

    /**
     * Updates only saved entries whose package matches one in rewards; entries in rewards with no
     * saved match are not added. If rewards holds the same package twice, the later status wins.
     */
    public static void updateRewardsStatus(List<Reward> rewards, Activity activity)
    {
        AdUtils.log("Update rewards status");
        List<Reward> savedRewards = getSavedRewards(activity);
        for(Reward reward : savedRewards)
        {
            for(Reward updatedReward : rewards)
            {
                if(reward.PackageName().equals(updatedReward.PackageName()))
                {
                    reward.setStatus(updatedReward.getStatus());
                }
            }
        }

        saveRewards(savedRewards, activity);
    }

    /**
     * Returns the saved entry for the package whatever its status, or null when none matches.
     */
    public static Reward getPendingInstallReward(Activity activity, String pkgName)
    {
        List<Reward> savedRewards = getSavedRewards(activity);
        for(Reward reward : savedRewards)
        {
            if(reward.packageName.equals(pkgName))
                return reward;
        }

        return null;
    }
}
