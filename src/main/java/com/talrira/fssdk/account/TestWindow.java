/*
 * Builds a draggable popup panel with four radio options, an ok button, data and slot fields and a
 * public-slot checkbox; pressing ok runs the AccountManager calls for the chosen option. The popup
 * is static, so createView builds it only when none exists, and dismiss clears it so a later
 * instance builds it again. The radio group's listener keeps mCurrentAction current and the
 * checkbox keeps mPublicSlot, both read by the ok handler. The panel is sized from the activity's
 * decor root view and shown over its top.
 */
package com.talrira.fssdk.account;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class TestWindow
{
	private View mParentView;
	
	/**
	 * Starts as register, matching the button checked at the end of createView.
	 */
	private int mCurrentAction = RADIO_REGISTER_ID;

	private AdManager mAdManager;
	/**
	 * Shared across instances; non-null while the panel exists.
	 */
	private static PopupWindow mPopupWindow;
	private AccountManager mAccountManager;
	
	private EditText mDataText;
	private EditText mSlotText;
	private CheckBox mSlotBox;
	private boolean mPublicSlot = false;
	
	public TestWindow(final View _parentView, AdManager _adManager, AccountManager _accountManager, Handler _messageHandler)
	{
		mAdManager = _adManager;
		mParentView = _parentView;
		mAccountManager = _accountManager;
		createView();
	}
	
	private void createView()
	{
		AdUtils.log("creating popup view");
		// A second instance built while the panel exists creates nothing, so its own text fields
		// stay null.
		if (mPopupWindow != null)
		{
			AdUtils.log("Popup window already created!");
		}
		else
		{
			// Views are built with the AdManager's activity, not with the passed parent view's
			// context.
			Context context = mAdManager.getActivity();
			TableLayout tl = new TableLayout(context);
			RadioGroup cmdGroup = new RadioGroup(context);
			cmdGroup.setOrientation(RadioGroup.VERTICAL);

			RadioButton cmdRegister = new RadioButton(context);
			// Each button's id is a RADIO_ constant, so checkedId from the group listener matches
			// the switch cases directly.
			cmdRegister.setId(RADIO_REGISTER_ID);
			cmdRegister.setText("Register");

			RadioButton cmdValidate = new RadioButton(context);
			cmdValidate.setId(RADIO_VALIDATE_ID);
			cmdValidate.setText("Validate");

			RadioButton cmdRead = new RadioButton(context);
			cmdRead.setId(RADIO_READ_ID);
			cmdRead.setText("Read");

			RadioButton cmdWrite = new RadioButton(context);
			cmdWrite.setId(RADIO_WRITE_ID);
			cmdWrite.setText("Write");
			
			cmdGroup.addView(cmdRegister);
			cmdGroup.addView(cmdValidate);
			cmdGroup.addView(cmdRead);
			cmdGroup.addView(cmdWrite);
		
			tl.addView(cmdGroup);
					
			Button ok = new Button(context);
			ok.setText("ok");
			ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AccountManager.log("Current action "+mCurrentAction);
					switch (mCurrentAction)
					{
						case RADIO_REGISTER_ID:
							mAccountManager.loginToFacebook();
							break;
							
						case RADIO_VALIDATE_ID:
							AccountManager.log("validating device");
							// The data field's text is sent as the email, then friend data is
							// requested with argument 0.
							String emailString = mDataText.getText().toString();
							mAccountManager.validateDevice(emailString);
							mAccountManager.getFriendData(0);
							break;
							
						case RADIO_READ_ID:
							mAccountManager.refreshFacebookFriends();
							break;
							
						case RADIO_WRITE_ID:
							String writeVal = mDataText.getText().toString();
							int dataSlot;
							try
							{
								// Empty or non-numeric slot text logs and leaves the switch, so
								// nothing is written or committed.
								dataSlot = Integer.parseInt(mSlotText.getText().toString());
							}
							catch (NumberFormatException e)
							{
								AccountManager.log("Slot is not a number: "+mSlotText.getText());
								break;
							}
							// The checkbox picks the public or private slot; commitData follows
							// either update.
							if (mPublicSlot)
							{
								mAccountManager.updatePublicData(dataSlot, writeVal);
							}
							else
							{
								mAccountManager.updatePrivateData(dataSlot, writeVal);
							}
							mAccountManager.commitData();
							break;
							
					}
				}
			});
			
			tl.addView(ok);
			
			TextView dataLabel = new TextView(context);
			dataLabel.setText("Data");
			mDataText = new EditText(context);
			TextView slotLabel = new TextView(context);
			slotLabel.setText("Slot");
			TableRow row = new TableRow(context);
			row.addView(dataLabel);
			row.addView(slotLabel);
			// Half of 58% of the parent width, minus 20: a parent 1000 wide gives (int)580 / 2 -
			// 20 = 270.
			dataLabel.setWidth((int)(mParentView.getWidth()*0.58f)/2-20);
			slotLabel.setWidth((int)(mParentView.getWidth()*0.58f)/2-20);
		
			// Second row, holding the two edit fields under their labels.
			TableRow row2 = new TableRow(context);
			row.setMinimumWidth((int)(mParentView.getWidth()*0.58f));
			tl.addView(row);
			
			mSlotText = new EditText(context);
			mDataText.setWidth((int)(mParentView.getWidth()*0.58f)/2-20);
			mSlotText.setWidth((int)(mParentView.getWidth()*0.58f)/2-20);
			row2.addView(mDataText);
			row2.addView(mSlotText);
			tl.addView(row2);
			
			mSlotBox = new CheckBox(context);
			mSlotBox.setText("public slot");
			mSlotBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			    {
			    	mPublicSlot = isChecked;
			    }
			});
			
			tl.addView(mSlotBox);
			
			cmdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					mCurrentAction = checkedId;
			    }
			});
			
			// Semi-transparent gray, alpha 0x90 of 0xFF.
			tl.setBackgroundColor(0x90909090);
			tl.setOnTouchListener(new View.OnTouchListener()
			{
				// Touch point inside the panel, taken at ACTION_DOWN, so dragging keeps the same
				// grab point.
				int _xDelta = 0;
				int _yDelta = 0;

				public boolean onTouch(View view,MotionEvent event) 
				{
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						_xDelta = (int) event.getX();
						_yDelta = (int) event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Raw screen position minus the grab offset is the panel's new corner:
						// grabbing at (30,40) with the finger at (500,600) moves it to (470,560);
						// -1 keeps the current size.
						int offsetX = (int) event.getRawX() - _xDelta;
						int offsetY = (int) event.getRawY() - _yDelta;
						mPopupWindow.update(offsetX, offsetY, -1, -1, true);
						break;
					default:
						break;
					}
					// Returning true for every event claims the DOWN, so the MOVE events that
					// follow reach this listener.
					return true;
				}
			});
			
			mPopupWindow = new PopupWindow();
	        mPopupWindow.setContentView(tl);
	        // The parent is swapped for the decor root view before sizing, so the popup uses the
	        // whole window while the widths above used the passed view.
	        mParentView = mAdManager.getActivity().getWindow().getDecorView().getRootView();
	        mPopupWindow.setWidth((int)(mParentView.getWidth()*0.58f));
	        mPopupWindow.setHeight((int)(mParentView.getHeight()*1.0f));
	        mPopupWindow.setFocusable(true);
	        mPopupWindow.update();
	        // Offsetting by minus the root's height puts the panel's top at the window's top.
	        mPopupWindow.showAsDropDown(mParentView, 0, -mParentView.getHeight());
	        // Checked after the group listener is attached, so the listener sets mCurrentAction
	        // and the button shows as selected.
	        cmdRegister.setChecked(true);
		}
	}
	
	public void dismiss()
	{
		// Nulling the static popup lets the next instance build a fresh panel; a repeat call does
		// nothing.
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	
	/**
	 * Used both as view ids and as switch cases, so each must be distinct.
	 */
	private static final int RADIO_REGISTER_ID = 100;
	private static final int RADIO_VALIDATE_ID = 101;
	private static final int RADIO_READ_ID = 102;
	private static final int RADIO_WRITE_ID = 103;
}
