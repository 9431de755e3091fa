/*
 * Decides when one HTML cross-promotion dialog appears. A placement, startup by default, is
 * matched against game events, and a match asks the loaded dialog to show itself. The host must
 * call loadCrossPromotion first, because until then every show request is silently dropped by the
 * null check in showCrossPromotion. The startup placement is handled in the onCrossPromotionLoaded
 * callback, the only path here that passes true to showPromotion, while event-driven shows pass
 * false. Last-shown times for each promotion id are kept as strings in AdManager preferences and
 * compared with the current time by checkIfReshowTimeHasPassed.
 */
package com.talrira.fsadsdk.advertising;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

/**
 * This class handles all calls to show cross promotions etc
 */
public class CrossPromotionManager implements ICrossPromotionListener {

    /**
     * Supplies the activity used for preference access and is handed to each new dialog.
     */
    private AdManager mAdManager;

    /**
     * Null until loadCrossPromotion runs, and replaced with a new dialog on each later load.
     */
    private HtmlCrossPromotionDialog mHtmlCrossPromotion;
    /**
     * Read when an event arrives and when loading completes, so a change takes effect for the next
     * event without reloading.
     */
    private CrossPromotionPlacement mCurrentPlacement;

    /**
     * When is the cross promotion shown? Defaults to startup, can be overridden clientside with this enum
     */
    public static enum CrossPromotionPlacement {
        PLACEMENT_SHOW_ON_STARTUP,
        PLACEMENT_SHOW_AFTER_FIRST_GAME,
        PLACEMENT_SHOW_AFTER_RECORD,
        PLACEMENT_SHOW_ON_CUSTOM_EVENT1,
        PLACEMENT_SHOW_ON_CUSTOM_EVENT2,
        PLACEMENT_SHOW_ON_CUSTOM_EVENT3,
        PLACEMENT_SHOW_ON_CUSTOM_EVENT4,
        PLACEMENT_SHOW_ON_CUSTOM_EVENT5
    }

    /**
     * Event type which causes the cross promotion to be shown. Only the event matching the current placement shows it.
     */
    public static enum CrossPromotionEvent {
        EVENT_GAME_COMPLETED,
        EVENT_RECORD_ACHIEVED,
        EVENT_CUSTOM_EVENT_1,
        EVENT_CUSTOM_EVENT_2,
        EVENT_CUSTOM_EVENT_3,
        EVENT_CUSTOM_EVENT_4,
        EVENT_CUSTOM_EVENT_5,
    }

    public CrossPromotionManager(AdManager adManager) {
        mAdManager = adManager;
        mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_ON_STARTUP;
    }

    public void setCrossPromotionPlacement(CrossPromotionPlacement placement) {
        // Override the current placement
        mCurrentPlacement = placement;
    }

    public void setCrossPromotionPlacementInt(int placement) {
        // Maps 1..8 to the placements in declaration order, other values are ignored
        if (placement == 1) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_ON_STARTUP;
        } else if (placement == 2) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_AFTER_FIRST_GAME;
        } else if (placement == 3) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_AFTER_RECORD;
        } else if (placement == 4) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT1;
        } else if (placement == 5) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT2;
        } else if (placement == 6) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT3;
        } else if (placement == 7) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT4;
        } else if (placement == 8) {
            mCurrentPlacement = CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT5;
        }
    }

    /**
     * Handle user defined event
     * 
     * @param crossPromotionEvent
     */
    public void onEvent(CrossPromotionEvent crossPromotionEvent) {

        // Each event matches exactly one placement and is ignored under any other. No event maps
        // to the startup placement, so that placement never shows from here.
        switch (crossPromotionEvent) {
        case EVENT_CUSTOM_EVENT_1:
            if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT1) {
                showCrossPromotion(false);
            }
            break;
        case EVENT_CUSTOM_EVENT_2:
            if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT2) {
                showCrossPromotion(false);
            }
            break;
        case EVENT_CUSTOM_EVENT_3:
            if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT3) {
                showCrossPromotion(false);
            }
            break;
        case EVENT_CUSTOM_EVENT_4:
            if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT4) {
                showCrossPromotion(false);
            }
            break;
        case EVENT_CUSTOM_EVENT_5:
            if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_ON_CUSTOM_EVENT5) {
                showCrossPromotion(false);
            }
            break;
        case EVENT_GAME_COMPLETED:
            if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_AFTER_FIRST_GAME) {
                showCrossPromotion(false);
            }
            break;
        case EVENT_RECORD_ACHIEVED:
            if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_AFTER_RECORD) {
                showCrossPromotion(false);
            }
            break;
        default:
            break;
        }
    }

    /** 
     * Load Cross promotion dialog
     * 
     * @return the dialog, which AdManager dismisses when other ads take the screen
     */
    public HtmlCrossPromotionDialog loadCrossPromotion(LinkListener linkListener) {
        if (mHtmlCrossPromotion != null) {
            mHtmlCrossPromotion = null;
        }
        mHtmlCrossPromotion = new HtmlCrossPromotionDialog(mAdManager, this, linkListener, this);
        // Passes 10000L and the stored startup_counter preference, which reads as 1 when nothing
        // is stored.
        mHtmlCrossPromotion.execute(10000L, AdManager.getPrefValueInt(mAdManager.getActivity(), "startup_counter", 1));
        return mHtmlCrossPromotion;
    }

    /**
     * Does nothing when no dialog has been loaded, so events arriving before loadCrossPromotion
     * are lost rather than queued.
     */
    private void showCrossPromotion(boolean checkIfCanBeShown) {
        if (mHtmlCrossPromotion != null) {
            mHtmlCrossPromotion.showPromotion(checkIfCanBeShown);
        }
    }

    public boolean checkIfReshowTimeHasPassed(String promotionGuid, int promotionReShowTimeInHours) {
        // A missing entry yields "0", meaning never shown. Long.parseLong throws
        // NumberFormatException if the stored text is not a number.
        String time = AdManager.getPrefValueString(mAdManager.getActivity(), getPromotionPreferenceName(promotionGuid), "0");
        long showTime = Long.parseLong(time);
        // The long cast comes before the multiplications so large hour counts do not overflow int.
        // For example, 24 hours gives 86,400,000 ms, and 1000 hours gives 3,600,000,000, which an
        // int could not hold.
        long reshowTimeMs = (long) promotionReShowTimeInHours * 60 * 60 * 1000;
        // Zero hours means show once: any stored time blocks forever, while a never-shown
        // promotion (showTime 0) falls to the next test, where now - 0 > 0 returns true. With 24
        // hours, a promotion shown 25 hours ago gives 90,000,000 > 86,400,000 and returns true;
        // one shown 23 hours ago returns false.
        if ((showTime > 0) && (promotionReShowTimeInHours == 0)) {
            // Show only once, promotion already shown!
            return false;
        } else if (System.currentTimeMillis() - showTime > reshowTimeMs) {
            return true;
        } else {
            return false;
        }
    }

    public void savePromotionShowTime(String promotionGuid) {
        // Stored as decimal millisecond text, matching the parse in checkIfReshowTimeHasPassed.
        String time = System.currentTimeMillis() + "";
        AdManager.setPrefValueString(mAdManager.getActivity(), getPromotionPreferenceName(promotionGuid), time);
    }

    private String getPromotionPreferenceName(String promotionGuid) {
        // Shared by the save and check methods, so both must build the key the same way for a
        // promotion id to find its own timestamp.
        return "PromotionLastShown_" + promotionGuid;
    }

    /** 
     * ICrossPromotionListener callback interface implementation
     */
    @Override
    public void onCrossPromotionLoaded() {
        // Show on startup?
        AdUtils.log("PROMO: on promo loaded, at placement " + mCurrentPlacement);
        // Only the startup placement shows on load, and it passes true here, whereas onEvent
        // passes false.
        if (mCurrentPlacement == CrossPromotionPlacement.PLACEMENT_SHOW_ON_STARTUP) {
            showCrossPromotion(true);
        }
    }
}
