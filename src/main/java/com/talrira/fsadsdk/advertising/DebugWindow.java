/*
 * Builds a floating, draggable debug popup over the host activity that shows the ad provider name
 * for a chosen ad type and forwards button presses to AdManager's debug hooks. The popup is held
 * in a static field, so while one exists a new DebugWindow skips building its view. dismiss clears
 * that field so a later instance can build again. Radio button ids reuse the ad type constants, so
 * the checked id goes straight into setCurrentAdType and then into each AdManager call. Actions
 * that can change the provider refresh the name label afterwards.
 */
package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fssdk.account.AccountManager;

/**
 *  Very simple debug window showing current ad provider etc info
 */
public class DebugWindow {
    /**
     * These values double as view ids for the radio buttons below, so changing one changes both.
     */
    public static final int AD_TYPE_BANNER = 100;
    public static final int AD_TYPE_INTERSTITIAL = 101;
    public static final int AD_TYPE_VIDEO = 102;

    private static final int RADIO_BANNER_ID = AD_TYPE_BANNER;
    private static final int RADIO_INTERSTITIAL_ID = AD_TYPE_INTERSTITIAL;
    private static final int RADIO_VIDEO_ID = AD_TYPE_VIDEO;
    
    /**
     * Starts as the view passed in, but createView replaces it with the activity's decor root
     * view, which all later size calculations use.
     */
    private View mParentView;
    
    private AdManager mAdManager;
    private Handler mMessageHandler;

    private TextView mProviderNameText;
    /**
     * The ad type passed to every AdManager debug call and to the provider name lookup.
     */
    private int mCurrentAdType = AD_TYPE_BANNER;
    
    
    /**
     * Static, so it is shared by all instances, and createView only builds a popup when this is
     * null.
     */
    private static PopupWindow mPopupWindow;

    private AccountManager mAccountManager;

    public DebugWindow(View parentView, AdManager adManager, Handler messageHandler) {
        mAdManager = adManager;
        mMessageHandler = messageHandler;
        mParentView = parentView;
        createView();
    }

    private void createView() {
        AdUtils.log("creating popup view");
        if (mPopupWindow != null) {
            AdUtils.log("Popup window already created!");
        } else {
            Context context = mAdManager.getActivity();
            TableLayout layout = new TableLayout(context);
            mProviderNameText = new TextView(context);
            layout.addView(mProviderNameText);

            // Runs before the popup exists. mCurrentAdType already holds banner from its
            // initializer, so the label starts with the banner provider.
            updateAdProviderName();

            Button nextProviderButton = new Button(context);
            nextProviderButton.setText("Next provider");
            nextProviderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nextProvider();
                }
            });
            
            layout.addView(nextProviderButton);
            
            Button requestAdButton = new Button(context);
            requestAdButton.setText("Request ad");
            requestAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestNextAd();
                }
            });

            final Button loadAdButton = new Button(context);
            loadAdButton.setText("Load ad");
            loadAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadInterstitialAd();
                }
            });
            // Used only for interstitials, so it stays hidden until the interstitial radio button
            // is checked.
            loadAdButton.setVisibility(View.GONE);
            
            layout.addView(requestAdButton);
            layout.addView(loadAdButton);
            
            CheckBox forceProviderCheckBox = new CheckBox(context);
            forceProviderCheckBox.setText("Force provider");
            forceProviderCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    forceCurrentProvider(isChecked);
                }
            });
            layout.addView(forceProviderCheckBox);

            RadioGroup radioGroup = new RadioGroup(context);
            radioGroup.setOrientation(RadioGroup.VERTICAL);
            RadioButton banner = new RadioButton(context);
            banner.setId(RADIO_BANNER_ID);
            banner.setText("Banner");
            RadioButton interstitial = new RadioButton(context);
            interstitial.setId(RADIO_INTERSTITIAL_ID);
            interstitial.setText("Interstitial");
            RadioButton video = new RadioButton(context);
            video.setId(RADIO_VIDEO_ID);
            video.setText("Video");
            
            mCurrentAdType = AD_TYPE_BANNER;
            
            // Resizes the popup as a fraction of the parent view. With a 1080 x 1920 parent, the
            // width is 302 and the height is 1920 for interstitial, which leaves room for the load
            // button, or 1632 otherwise.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    if (id == RADIO_INTERSTITIAL_ID) {
                        loadAdButton.setVisibility(View.VISIBLE);
                        // interstitial, make debug window taller to fit the load button
                        int screenWidth = (int) (mParentView.getWidth() * 0.28f);
                        int height = (int) (mParentView.getHeight() * 1.00f);
                        mPopupWindow.update(screenWidth, height);
                    } else {
                        loadAdButton.setVisibility(View.GONE);
                        int screenWidth = (int) (mParentView.getWidth() * 0.28f);
                        int height = (int) (mParentView.getHeight() * 0.85f);
                        mPopupWindow.update(screenWidth, height);
                    }
                    setCurrentAdType(id);
                }
            });
            radioGroup.addView(banner);
            radioGroup.addView(interstitial);
            radioGroup.addView(video);
            layout.addView(radioGroup);
            
            // Packs 144 into each of the alpha, red, green and blue bytes, giving a partly
            // transparent grey.
            layout.setBackgroundColor((144 << 24)|(144 << 16)|(144 << 8)|(144 << 0));
            
            /**
             * This makes the debug window draggable
             */
            layout.setOnTouchListener(new View.OnTouchListener() {
                // Kept between touch events: orgX and orgY hold where the finger went down inside
                // the layout.
                int orgX, orgY;
                int offsetX, offsetY;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are screen-based, so subtracting the grab point keeps
                        // the same spot under the finger. Grabbing at (40, 30) and moving to raw
                        // (500, 800) puts the popup at (460, 770). The -1 values keep the current
                        // size.
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;
                        mPopupWindow.update(offsetX, offsetY, -1, -1, true);
                        break;
                    }
                    // Consumes every touch so the drag keeps receiving move events.
                    return true;
                }
            });
            
            mPopupWindow = new PopupWindow();
            mPopupWindow.setContentView(layout);
            
            // From here on, sizing uses the whole window's root view rather than the view passed
            // to the constructor.
            mParentView = mAdManager.getActivity().getWindow().getDecorView().getRootView();
            mPopupWindow.setWidth((int) (mParentView.getWidth() * 0.28f));
            mPopupWindow.setHeight((int) (mParentView.getHeight() * 0.85f));
            mPopupWindow.update();
            // A vertical offset of minus the anchor's height moves the popup from below the anchor
            // up to its top.
            mPopupWindow.showAsDropDown(mParentView, 0, -mParentView.getHeight());
            
            // Checked only after mPopupWindow is assigned, because this fires the radio listener,
            // which calls mPopupWindow.update and sets the ad type.
            banner.setChecked(true);
        }
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            // Clearing the static field lets the next DebugWindow build a new popup.
            mPopupWindow = null;
        }
    }

    /**
     * Force the use of the next network in the list
     */
    public void nextProvider() {
        // Refreshes the label afterwards so it shows whichever provider AdManager now reports for
        // this type.
        mAdManager._debugChangeNextProvider(mCurrentAdType);
        updateAdProviderName();
    }

    public void forceCurrentProvider(boolean force) {

        mAdManager._debugForceAdProvider(mCurrentAdType, force);
    }

    public void requestNextAd() {
        // Refreshes the label after the request, as nextProvider does.
        mAdManager._debugRequestNextAd(mCurrentAdType);
        updateAdProviderName();
    }
    
    public void setCurrentAdType(int adType) {
        mCurrentAdType = adType;
        updateAdProviderName();
    }
    
    private void updateAdProviderName() {
        // Falls back to "unknown" when AdManager has no provider name for this type.
        String name = mAdManager.getCurrentAdProviderName(mCurrentAdType);
        if (name == null) {
            name = "unknown";
        }

        mProviderNameText.setText(name);
    }

    private void loadInterstitialAd() {
        mAdManager.loadInterstitial();
    }
}
