/*
 * Holds one string value with a changed flag. setData marks the item updated even for a repeated
 * or null value, and only clearUpdateFlag resets the flag.
 */
package com.talrira.fssdk.account;

public class DataStorageItem
{
    private String mData;
    private boolean mIsUpdated;

    public void setData(String data)
    {
        mData = data;
        mIsUpdated = true;
    }

    public String getData()
    {
        return mData;
    }

    public void clearUpdateFlag()
    {
        mIsUpdated = false;
    }

    public boolean getIsUpdated()
    {
        return mIsUpdated;
    }
}
