/*
 * Shows a native Android dialog offering one cross-promotion from the AdManager's container, with
 * Yes, No and Never buttons. execute creates an AppInfo whose show method picks the first eligible
 * promotion via getCrossPromotion, builds the layout in code, starts DownloadImageTask to fetch
 * the icon and wires the button handlers. The chosen promotion is kept in the static showingPromo,
 * which the handlers read when clicked. Yes and Never append the promotion identifier to a
 * comma-separated ignore list persisted in the ignored_appreleases preferences. Yes may also queue
 * a pending reward and opens the click URL, and every choice is tracked as a page view.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrira.fsadsdk.advertising.json.CrossPromotionCollection;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.utils.HttpUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class CrossPromotionDialog {
    /**
     * Comma-separated identifiers of promotions answered Yes or Never. It is reloaded from the
     * "ignore" preference at each show, then appended to and written back by the button handlers.
     */
    String mIgnoreList = "";
	/**
	 * Promotion of the most recently built dialog. It is static, so one value is shared by all
	 * instances, and the button handlers read it at click time.
	 */
	private static CrossPromotionCollection.CrossPromotion showingPromo; 
	  class AppInfo {
		  String mTitle = null;
		  String mAppname = null;
		  String mDesc = null;
		  String mPackageId = null;
		  String mIconURL = null;
		  Drawable mIcon = null;


		  /**
		   * Returns true only when a dialog was shown. It returns false when no promotion
		   * qualifies, when a reward promotion already has a pending install reward, or when any
		   * step throws.
		   */
		  boolean show() {
		    try {
			      mIgnoreList = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE).getString ("ignore", "");
			      
			      CrossPromotionCollection.CrossPromotion c = getCrossPromotion();
			      
			      if(c==null){
			    	  return false;
			      }
			      
			      // A reward promotion whose install reward is still pending is not offered again
			      // while that reward waits.
			      if(c.getPromotionType().equals(CrossPromotionCollection.PromotionType.REWARD)){
			    	  final Reward pending = Reward.getPendingInstallReward(mAdManager.getActivity(), c.getIdentifier());
			    	  if(pending!=null){
			    		  return false;
			    	  }
			      }
			      
			      Context context = mAdManager.getActivity();
			      mAppDlg = new Dialog(context);
			      // Taps outside the dialog do not dismiss it.
			      mAppDlg.setCanceledOnTouchOutside(false);

			      // Show application dialog
			      LinearLayout bl = new LinearLayout(context);
			      // Vertical root holding, in order, a header row of icon and title, the
			      // description, and the button row.
			      bl.setOrientation(LinearLayout.VERTICAL);
			      ViewPager.LayoutParams pp = new ViewPager.LayoutParams();
			      pp.width = LayoutParams.MATCH_PARENT;
			      pp.height = LayoutParams.WRAP_CONTENT;

			      bl.setLayoutParams(pp);

			      LinearLayout hl = new LinearLayout(context);
			      hl.setOrientation(LinearLayout.HORIZONTAL);
			      ViewPager.LayoutParams pp2 = new ViewPager.LayoutParams();
			      pp2.width = LayoutParams.MATCH_PARENT;
			      pp2.height = LayoutParams.WRAP_CONTENT;

			      hl.setLayoutParams(pp2);

			      ImageView v = new ImageView(context);
			      LayoutParams p = new LayoutParams();
			      p.gravity = Gravity.LEFT;
			      // The icon is a 72 dp square, converted to pixels for the screen density by
			      // dipToPx.
			      p.width = dipToPx(72);
			      p.height = dipToPx(72);
			      v.setPadding(dipToPx(10), 0, 0, 0);
			      v.setLayoutParams(p);

			      TextView tv = new TextView(context);
			      
			      tv.setPadding(dipToPx(10),0,dipToPx(10),0);
			      tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
			      p = new LayoutParams();
			      p.width = LayoutParams.WRAP_CONTENT;
			      p.height = LayoutParams.MATCH_PARENT;
			      p.gravity = Gravity.CENTER;
			      tv.setLayoutParams(p);

			      hl.addView(v);
			      hl.addView(tv);

			      bl.addView(hl);

			      TextView m = new TextView(context);
			      m.setPadding(dipToPx(20), dipToPx(5), dipToPx(20), 0);
			      m.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
			      p = new LayoutParams();
			      p.width = LayoutParams.WRAP_CONTENT;
			      p.height = LayoutParams.WRAP_CONTENT;
			      p.gravity = Gravity.LEFT;
			      m.setLayoutParams(p);
			      bl.addView(m);

			      LinearLayout bb = new LinearLayout(context);
			      bb.setOrientation(LinearLayout.HORIZONTAL);
			      bb.setPadding(0, dipToPx(10), 0, dipToPx(5));
			      LayoutParams bp = new LayoutParams();
			      bp.width = LayoutParams.MATCH_PARENT;
			      bp.height = LayoutParams.WRAP_CONTENT;
			      bb.setLayoutParams(bp);

			      Button ya = new Button(context);
			      ya.setGravity(Gravity.CENTER);
			      p = new LayoutParams();
			      p.width = dipToPx(100);
			      p.height = LayoutParams.WRAP_CONTENT;
			      p.gravity = Gravity.CENTER;
			      ya.setLayoutParams(p);
			      ya.setText("Yes");

			      Button na = new Button(context);
			      na.setGravity(Gravity.CENTER);
			      // The No and Never buttons reuse the Yes button's LayoutParams object, so all
			      // three share one 100 dp width and centre gravity.
			      na.setLayoutParams(p);
			      na.setText("No");

			      Button xa = new Button(context);
			      xa.setGravity(Gravity.CENTER);
			      xa.setLayoutParams(p);
			      xa.setText("Never");

			      bb.addView(ya);
			      bb.addView(na);
			      bb.addView(xa);

			      bl.addView(bb);

			      // The icon loads asynchronously. The dialog is shown without waiting, and the
			      // image fills in when the download finishes.
			      new DownloadImageTask(v).execute(c);

			      mAppDlg.setTitle(c.getDialogTitle());
			      tv.setText(c.getTitle());  
			      m.setText(c.getDescription());  
			      mAppDlg.addContentView(bl, pp);
			      
			      // Must be set before any button can be clicked, since every handler reads the
			      // promotion from here.
			      showingPromo = c;
			      

			      // Yes queues a pending reward when it applies, adds the promotion to the ignore
			      // list, opens its link and reports the click. The dismiss comes after both try
			      // blocks, so it runs even if they throw.
			      ya.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			          // Add reward
			          if(showingPromo.getPromotionType().equals(CrossPromotionCollection.PromotionType.REWARD)){
			        	  final String id = showingPromo.getIdentifier();
			        	  final int amount = showingPromo.getRewardAmount(); 

			        	  // A reward is queued only for a non-empty identifier, a positive amount
			        	  // and a target package not yet installed. For example, amount 50 for an
			        	  // uninstalled app queues 50, while amount 0 queues nothing.
			        	  if(id!=null && !id.equals("") && amount > 0){
			        		  if(!mAdManager.isPackageInstalled(showingPromo.getTargetPackageName())){
			        			  Reward.addPendingReward(id, amount, mAdManager.getActivity());
			        		  }
			        	  }
			          }
			          
			          try {
			              // Uses a comma separator for every entry but the first: "" becomes "a",
			              // then "a,b".
			              if (mIgnoreList.length() > 0)
			                  mIgnoreList += "," + showingPromo.getIdentifier();
			              else
			                  mIgnoreList += showingPromo.getIdentifier();

			              SharedPreferences prefs = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
			              SharedPreferences.Editor editor = prefs.edit();
			              editor.putString("ignore", mIgnoreList);
			              // commit writes synchronously, so the updated list is stored before the
			              // link is opened.
			              editor.commit();
			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
			          
			          try {
			                mAdManager.trackPageView("apprelease/" + showingPromo.getIdentifier() + "/yes");
			                
			                // A listener that returns true has handled the click URL itself.
			                // Otherwise, or with no listener, the URL is opened through an
			                // ACTION_VIEW intent.
			                if(mLinkListener != null && mLinkListener.clickAdWithLink(showingPromo.getClickUrl())) {
			                	// Link handled by the listener
			                }
			                else {
			                	// Open browser in default mode
					  			Intent myIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( showingPromo.getClickUrl() ) );
					  			mAdManager.getActivity().startActivity( myIntent );
			                }
			                
			                
		            		// Next, the increment URL that ApiHelper builds from the promotion
		            		// GUID, the locale's country code and the platform name is called.
		            		Locale current = mAdManager.getActivity().getResources().getConfiguration().locale;
		            	    String country = current.getCountry();
		            	    String platform = mAdManager.getPlatformName();
		            	    HttpUtils.callUrl(ApiHelper.getPromoIncrementUrl(mAdManager.getBaseAddress(), showingPromo.getGuid(), country, platform, mAdManager.getAdditionalParameters()));

			            } catch (Exception e) {
			            	e.printStackTrace();
			            }
			          mAppDlg.dismiss();
			        }
			      });
			      
			      // No marks the promotion with setNotNow, so getCrossPromotion skips it while
			      // notNow() holds. It leaves the ignore list unchanged.
			      na.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			              showingPromo.setNotNow();
			        	  mAdManager.trackPageView("apprelease/" + showingPromo.getIdentifier() + "/no");
			              mAppDlg.dismiss();
			            }
			          });
			      
			      // Never tracks the choice and appends the identifier to the ignore list like
			      // Yes, but queues no reward and opens nothing. Failures are swallowed, so the
			      // dialog still closes.
			      xa.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			              try {
			            	  mAdManager.trackPageView("apprelease/" + showingPromo.getIdentifier() + "/never");
				              if (mIgnoreList.length() > 0)
				                  mIgnoreList += "," + showingPromo.getIdentifier();
				              else
				                  mIgnoreList += showingPromo.getIdentifier();

			                  SharedPreferences prefs = mAdManager.getActivity().getSharedPreferences(APPRELEASE_DATAFILE, Context.MODE_PRIVATE);
				              SharedPreferences.Editor editor = prefs.edit();
				              editor.putString("ignore", mIgnoreList);
				              editor.commit();			            	  
			            } catch (Exception e) { }
			            
			              mAppDlg.dismiss();
			            }
			          });
			      
			      Log.e("","showing promo");

                  // The "show" page view is tracked only after all handlers are wired, just before
                  // the dialog appears.
                  mAdManager.trackPageView("apprelease/" + showingPromo.getIdentifier() + "/show");
				  mAppDlg.show();
				  return true;
			  } catch (Exception e) {
				  Log.e("","showing promo failed: " + e);
				  AdUtils.log("Error showing cross promotion: " + e.getMessage());
			      return false;
			  }
		  }
		  
		  /**
		   * Downloads the promotion's image on a worker thread and puts it into the given
		   * ImageView. The promotion is kept so onPostExecute can report which image was
		   * displayed.
		   */
		  private class DownloadImageTask extends AsyncTask<CrossPromotionCollection.CrossPromotion, Void, Bitmap> {
			    ImageView bmImage;
			    CrossPromotionCollection.CrossPromotion promotion = null;
			    
			    public DownloadImageTask(ImageView bmImage) {
			        this.bmImage = bmImage;
			    }

			    protected Bitmap doInBackground(CrossPromotionCollection.CrossPromotion... promotions) {
			        Bitmap bmp = null;
			        try {
				        AdUtils.log("Streaming promotion icon");
			        	// Only the first argument is used, and show passes exactly one promotion.
			        	promotion = promotions[0];
						String url = promotions[0].getImage();
						InputStream in = new URL(url).openConnection().getInputStream();
						try {
							bmp = BitmapFactory.decodeStream(in);
						} finally {
							// The stream is closed even if decoding throws. Any failure yields a
							// null bitmap.
							in.close();
						}
			        } catch (Exception e) {
				        AdUtils.log("Error getting image: " + e.getMessage());
			        }
			        return bmp;
			    }
			    
			    protected void onPostExecute(Bitmap result) {
			    	// A null bitmap means the download failed, so the view stays empty and no
			    	// image URL is called.
			    	if(result != null) {
			    		bmImage.setImageBitmap(result);
		            	Locale current = mAdManager.getActivity().getResources().getConfiguration().locale;
		            	    String country = current.getCountry();
		            	    String platform = mAdManager.getPlatformName();
		            	try {
		    				HttpUtils.callUrl(ApiHelper.getPromotionsImageUrl(mAdManager.getBaseAddress(), promotion.getGuid(), promotion.getImage(), country, platform, mAdManager.getAdditionalParameters()));
		    			} catch (Exception e) {
		    				AdUtils.log("Could not increment promotion count");
		    			}
			    	}
			    	
			    }
			}
	  }

	 

	  /**
	   * Preferences file that holds the "ignore" list, opened in private mode.
	   */
	  static final String APPRELEASE_DATAFILE = "ignored_appreleases";

	  static final String APPRELEASE_TITLE_ID = "app_title";
	  static final String APPRELEASE_APPNAME_ID = "app_name";
	  static final String APPRELEASE_DESCRIPTION_ID = "app_desc";
	  static final String APPRELEASE_PACKAGE_ID = "app_package_id";
	  AppInfo   appInfo;
	  boolean   mCanShowDialog = true;
	  /**
	   * Absolute deadline in epoch milliseconds set by setTimeout, with 0 meaning none. It is
	   * volatile, so a write is visible to other threads.
	   */
	  volatile long      mTimeout = 0;
	  int       mStartupCount = 0;
	  /**
	   * Dialog built by the latest show call. Destroy dismisses and clears it.
	   */
	  Dialog    mAppDlg = null;
	  AdManager mAdManager;
	  LinkListener mLinkListener;

	  public CrossPromotionDialog(AdManager adManager, LinkListener linkListener) {
		  mAdManager = adManager;
		  mLinkListener = linkListener;
	  }
	  
	  /**
	   * Returns the first promotion in collection order that meets three tests: the link listener
	   * accepts it (any promotion passes with no listener), its start count lies between 0 and the
	   * AdManager's versioned start count inclusive, and it is not marked not-now. It returns null
	   * with no container, no collection or no match. For example, with a versioned count of 2,
	   * start counts 0, 1 and 2 pass while 3 and -1 are skipped.
	   */
	  CrossPromotionCollection.CrossPromotion getCrossPromotion(){
		  AdUtils.log("Getting crosspromotion");
		  
		  if(mAdManager.getContainer()==null || mAdManager.getContainer().getPromotions()==null){
			  return null;
		  }
		  
		  CrossPromotionCollection cl = mAdManager.getContainer().getPromotions();
		  
		  for (CrossPromotionCollection.CrossPromotion crossPromotion : cl.getCrossPromotions()){
			  Log.e("","promo");
			  AdUtils.log("Crosspromotion target package not found, ok");
			  
			  if(mLinkListener!=null && !mLinkListener.canShowAdWithLink(crossPromotion.getClickUrl())){
				  continue;
			  }
			  
			  AdUtils.log("Crosspromotion can show ads, ok " + crossPromotion.getStartCount() + " " + mAdManager.getStartCountWithVersion());
			  
			  if (crossPromotion.getStartCount() < 0 || crossPromotion.getStartCount() > mAdManager.getStartCountWithVersion()){
				  continue;
			  }
			  AdUtils.log("Crosspromotion startcount, ok");
			  
			  if(crossPromotion.notNow()){
				  AdUtils.log("No ads clicked for this promo, not showing.");
				  continue;
			  }
			  
			  return crossPromotion;
			  
		  }
		  
		  return null;
	  }
	  
	  private boolean isInstalled(String appUri) {
		  return mAdManager.isPackageInstalled(appUri);
	  }
	  
	  /**
	   * Dismisses and drops any built dialog. A second call finds it null and does nothing.
	   */
	  public void Destroy() {
		  if(mAppDlg != null) {
			  mAppDlg.dismiss();
			  mAppDlg = null;
		  }
	  }

	  /**
	   * Zero clears the timeout. Any other value becomes an absolute deadline, so 5000 gives the
	   * current time plus 5000 ms.
	   */
	  public void setTimeout(long timeInMilliseconds) {
		  if (timeInMilliseconds == 0) {
			  mTimeout = 0;
		  } else {
			  mTimeout = System.currentTimeMillis() + timeInMilliseconds; 
		  }
	  }

	  /**
	   * Builds a fresh AppInfo and tries to show one promotion. Exceptions from construction or
	   * show are dropped, so the caller gets no result back.
	   */
	  @SuppressWarnings("unused")
	  public void execute (long timeInMilliseconds, int startupCount) {
 		  try {
 		 	  new AppInfo().show();
 		  } catch (Exception e) {}
	  } 
	  
      /**
       * Converts dp to pixels by the display density, rounding to nearest. For example, 72 dp at
       * density 2.0 gives 72*2+0.5 = 144.5, truncated to 144, and 10 dp at 1.5 gives 15.5,
       * truncated to 15.
       */
      private int dipToPx(int dip) {
    	    DisplayMetrics displayMetrics = new DisplayMetrics();
    	    mAdManager.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    	   
    	    float scale = displayMetrics.density;
        	Log.e("","scale " + scale);
    	    return (int) ((dip * scale) + 0.5f);
      }
}
