/*
 * Builds a modal terms dialog in code whose Agree button stays disabled until the checkbox is
 * ticked, then reports the choice to a listener. show stores the listener and calls create, which
 * reuses the cached dialog when it was built for the same context and otherwise builds a new one.
 * Both buttons dismiss the dialog, call the listener if it is set, and clear the cache, so the
 * next show builds fresh views. The dialog and listener are static, so one of each is shared by
 * every caller.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.talrira.fsadsdk.R;

/**
 *  EULA (End User License Agreement / Terms and conditions) dialog handler
 */
public class EULADialog {

    private static final String EULA_TEXT =
    "Acmeplay may assign or delegate its rights and obligations under the Terms and/or the Acmeplay "+
    "Privacy Policy, in whole or in part, to any person or entity at any time without your consent. You may not "+
    "assign or delegate rights or obligations under the Terms or Privacy Policy without Acmeplay’s prior "+
    "written consent.\n\n "+
    "\n\n"+
    "Acmeplay may publish additional policies related to specific games. Your right to use such game is subject "+
    "to those specific policies and terms. These Terms, any supplemental policies of Acmeplay and any "+
    "documents expressly incorporated by reference herein (including the Acmeplay Privacy Policy), contain the "+
    "entire understanding of You and Acmeplay, and supersede all prior understanding between You and "+
    "Acmeplay.\n"+
    "\n\n"+
    "Please read the complete EULA:\n"+
    "http://acmeplay.example/eula/";
    
    /**
     * The text actually shown; its web addresses become tappable links through Linkify in create.
     */
    private static final String EULA_TEXT2 =
    "End User License Agreement\n"+
    "\n"+
    "- You must be at least 13 years old to use this service.\n"+
    "- If you are under 18, you represent that your parent/guardian/legal representative has reviewed and agreed these terms and you have permission to use this service.\n"+
    "- You are responsible for all costs incurred while using the service.\n"+
    "- Service may update automatically.\n"+
    "- Service may be limited or discontinued at any time.\n"+
    "- You are responsible for your behavior in the Service.\n"+
    "- Hacking or modifying the service is not allowed.\n"+
    "- You can buy virtual money with real money if you are at least 18 years old (or of other legal age under applicable laws). All purchases are final and non-refundable.\n"+
    "- You may freely upload captions (such as audio, video and screenshots) to online services such as Facebook or YouTube for non-commercial use.\n" +
    "- Acmeplay or the ad networks we use may collect data about your use of the service to improve the service and give you more relevant ads. Type of data collected typically includes: Operating system, phone model, country, and advertiser id. \n" +
    "\n" +
    "Full EULA at http://acmeplay.example/eula/\n"+
    "Full Privacy Policy at http://acmeplay.example/privacy/\n"+
    "\n";
    
    private static final String DIALOG_TITLE = "Acmeplay EULA";
    private static final String CHECKBOX_TEXT = "Agree terms and conditions";
    private static final String OK_BUTTON_TEXT = "Agree";
    private static final String CANCEL_BUTTON_TEXT = "Cancel";
    /**
     * Cached across calls. create returns it as is while it exists for the same context, and the
     * button handlers set it back to null.
     */
    private static Dialog mDialog;
    /**
     * Replaced on every show, so the buttons report to the most recent caller's listener even on a
     * reused dialog.
     */
    private static EULAListener mEulaListener;

    private static Dialog create(Context context) {
        // The cast relies on the dialog's context being a ContextWrapper around the context it was
        // built with, whose base is compared with the one passed in. A different context leads to
        // a new dialog being built and stored in the field.
        if (mDialog != null && ((ContextWrapper) mDialog.getContext()).getBaseContext() == context) {
            return mDialog;
        }
        
        mDialog = new Dialog(context);
        // Neither a touch outside nor the back key closes the dialog, so the two buttons are the
        // only way out.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        
        TableLayout tableMain = new TableLayout(context);
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setPadding(-7, 0, -7, -7);

        //Header
        LinearLayout tableHeader = new LinearLayout(context);
        tableHeader.setPadding(0, 0, 0, 0);
        
        ImageView tableHeaderLogo = new ImageView(context);
        tableHeaderLogo.setBackgroundResource(R.drawable.icon_fingersoftheader);
        
        TextView tableHeaderTitle = new TextView(context);
        tableHeaderTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        tableHeaderTitle.setText(DIALOG_TITLE);
        tableHeaderTitle.setPadding(50, 20, 0, 0);
        // The size is in density-independent pixels, so it scales with screen density, while the
        // padding values in this method are raw pixels.
        tableHeaderTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        
        tableHeader.addView(tableHeaderLogo);
        tableHeader.addView(tableHeaderTitle);
        tableHeader.setBackgroundResource(R.drawable.headerbox);

        tableMain.setBackgroundResource(R.drawable.backgroundbox02);
        tableMain.setPadding(50, 50, 50, 50);
        TextView eulaTextContent = new TextView(context);
        SpannableString spans = new SpannableString(EULA_TEXT2);
        // Turns web addresses in the text into link spans; the setMovementMethod call below is
        // needed for taps on them to open.
        Linkify.addLinks(spans, Linkify.WEB_URLS);
        eulaTextContent.setText(spans);
        eulaTextContent.setMovementMethod(LinkMovementMethod.getInstance());
        tableMain.addView(eulaTextContent);
        
        // Declared final because the checkbox and click listeners capture them.
        final Button okButton  = new Button(context);
        final Button cancelButton = new Button(context);
        // Agree starts grey and disabled to match the unticked checkbox, and the checkbox listener
        // switches it to green when it is enabled.
        okButton.setBackgroundResource(R.drawable.button_grey);
        cancelButton.setBackgroundResource(R.drawable.button_green);
        
        final CheckBox checkbox = new CheckBox(context);
        checkbox.setText(CHECKBOX_TEXT);
        LinearLayout checkboxLayout = new LinearLayout(context);
        checkboxLayout.addView(checkbox);
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking enables Agree and colours it green, and unticking disables it and turns
                // it grey again, so Agree can only be pressed while the box is ticked.
                okButton.setEnabled(isChecked);
                if (isChecked)
                    okButton.setBackgroundResource(R.drawable.button_green);
                else
                    okButton.setBackgroundResource(R.drawable.button_grey);
            }
        });
        //Buttons
        okButton.setScaleX(0.8f);
        // Both buttons are drawn at 80% size.
        okButton.setScaleY(0.8f);
        cancelButton.setScaleX(0.8f);
        cancelButton.setScaleY(0.8f);
        
        okButton.setText(OK_BUTTON_TEXT);
        okButton.setEnabled(false);
        cancelButton.setText(CANCEL_BUTTON_TEXT);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before calling the listener, and clears the cache last, after the
                // listener returns.
                mDialog.dismiss();
                if (mEulaListener != null) {
                    mEulaListener.onEULAAccepted();
                }
                // Drop the cached dialog so the next show creates a new one
                mDialog = null;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (mEulaListener != null) {
                    mEulaListener.onEULACanceled();
                }
                // Drop the cached dialog so the next show creates a new one
                mDialog = null;
            }
        });
        
        LinearLayout buttonLayout = new LinearLayout(context);
        TableLayout dialogFooter = new TableLayout(context);
        buttonLayout.addView(okButton);
        buttonLayout.addView(cancelButton);
        buttonLayout.setBackgroundResource(R.drawable.backgroundbox_footer);
        
        dialogFooter.addView(checkboxLayout);
        dialogFooter.addView(buttonLayout);
        // Only the text scrolls; the header and footer sit outside the ScrollView. The minimum
        // height is 300 pixels.
        ScrollView sv = new ScrollView(context);
        sv.setFillViewport(false);
        sv.addView(tableMain);
        sv.setMinimumHeight(300);

        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tableLayout.addView(tableHeader);
        tableLayout.addView(sv);
        tableLayout.addView(dialogFooter);

        // Android requires window features to be requested before content is added, so this must
        // stay ahead of addContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.addContentView(tableLayout, layoutParam);
        
        return mDialog;
    }
    
    public static void show(Context context, EULAListener eulaListener) {
        // Set before create so the buttons of a reused dialog report to this listener.
        mEulaListener = eulaListener;
        // Reuses the cached dialog if one still exists for this context.
        create(context);
        // Shows the dialog that create just stored in the field or found there.
        mDialog.show();
    }
}
