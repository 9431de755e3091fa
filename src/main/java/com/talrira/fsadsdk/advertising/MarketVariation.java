/*
 * Maps a market variation code to a platform name string and builds the default ad priority list
 * for that market.
 */
package com.talrira.fsadsdk.advertising;

public class MarketVariation
{
    // Market variations
    public static final int MV_GOOGLE_PLAY = 0;
    public static final int MV_AMAZON_APPSTORE = 1;
    public static final int MV_SAMSUNG_APPSTORE = 2;
    public static final int MV_MYGAMEZ = 5;
    public static final int MV_NOKIA_STORE = 6;
    public static final int MV_AMAZON_STREAMING_BOX = 8;
    public static final int MV_ANDROID_TV = 9;

    /**
     * Any code without a case keeps the initial "android", the same result as Google Play.
     */
    public static String derivePlatformName(int variation)
    {
        String platformName = "android";
        switch(variation)
        {
            case MV_AMAZON_APPSTORE:
                platformName = "amazon";
                break;

            case MV_AMAZON_STREAMING_BOX:
                platformName = "amazonsb";
                break;

            case MV_ANDROID_TV:
                platformName = "androidtv";
                break;

            case MV_GOOGLE_PLAY:
                platformName = "android"; // this naming is used for google play and normal marketvariations.
                break;

            case MV_SAMSUNG_APPSTORE:
                platformName = "samsung";
                break;

            case MV_NOKIA_STORE:
                platformName = "nokia";
                break;

            case MV_MYGAMEZ:
                platformName = "mygamez";
                break;
        }

        return platformName;
    }

    /**
     * Only the Samsung store changes the list, by putting its own name first; for example, "a,b"
     * becomes "samsung,a,b". Every other variation returns defaultPriority unchanged.
     */
    static public String getDefaultAdPriority(String defaultPriority, String locale, int variation)
    {
        String adPriority = defaultPriority;
        switch(variation)
        {
            case MV_SAMSUNG_APPSTORE:
                // Samsung goes first in the priority list
                return "samsung," + adPriority;
            // The Amazon cases break out of the switch and return the default unchanged.
            case MV_AMAZON_APPSTORE:
                break;
            case MV_AMAZON_STREAMING_BOX:
                break;
        }

        return adPriority;
    }
}
