/*
 * Stand-in for the Smaato SDK: what loads banners (the BannerView itself here).
 */
package com.smaato.soma;

public interface AdDownloaderInterface {
}
