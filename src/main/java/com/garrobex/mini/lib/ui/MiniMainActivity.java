/*
 * Hosts the main screen: a river of cards in one container and a flipped card-detail fragment in
 * an overlay that is shown over the river and hidden again. A card tap (onItemSelected with a
 * view) commits the detail fragment, then animates a captured image of the card in a 3D flip
 * before revealing the overlay. Back, a tap on the tablet mask, or the first drawer entry runs
 * hideflippedCardFragment, which slides the overlay out and pops the detail entry off the back
 * stack. Deep links, notifications and Kik messages enter through processIntent and open a card by
 * uuid when it is already stored. Sharing goes through a chooser dialog whose headline, URL and
 * open state are saved across recreation.
 */
package com.garrobex.mini.lib.ui;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrobex.earlyaccesssdk.EarlyAccess;
import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.anim.Rotate3DAnimation;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.prefs.MainPreferenceActivity;
import com.garrobex.mini.lib.provider.CardMediaTableColumns;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.ui.cards.StaggeredCardFragment;
import com.garrobex.mini.lib.ui.navigation.LeftNavMenuFragment;
import com.garrobex.mini.lib.utils.ShareUtils;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mini.lib.utils.ViewCaptureHelper;
import com.garrobex.mini.lib.widget.CustomIntentChooser;
import com.kik.platform.KikClient;
import com.kik.platform.KikData;
import com.kik.platform.KikMessage;
import com.mobileapptracker.MobileAppTracker;

public class MiniMainActivity extends BaseActivity implements
        LeftNavMenuFragment.Callbacks, StaggeredCardFragment.Callbacks, ActionBar.OnNavigationListener,
        CardFlippedFragment.Callbacks, CustomIntentChooser.IChooser {
    private static final String TAG = "MiniMainActivity";
    /**
     * Fragment container for the detail card; it is the container used by showCardFragment,
     * createFlippedFragment and onResume, and it is one of the views shown or hidden with the
     * detail card.
     */
    private static final int FLIPPED_CARD_HOLDER_ID = R.id.container_card_flipped;
    /**
     * Every detail-card transaction is added under this name, so one inclusive pop by name in
     * hideflippedCardFragment clears all of them at once.
     */
    private static final String FLIPPED_CARD_FRAG_BACK_STACK = "FLIPPED_CARD_FRAG_BACK_STACK";
    /**
     * Tag given to the river fragment when it is placed, so updateUI can find it by tag.
     */
    private static final String FRAGMENT_TAG_RIVER = "river";
    /**
     * Length in milliseconds of the card flip animation.
     */
    private static final int ANIMATION_DURATION = 400;
    private ActionBarHelper mActionBar;
    private Menu mMenu;
    protected View mDrawerNavigation;

    protected DrawerLayout mDrawerLayoutNavigation;
    protected FrameLayout mContainerCardRiver;
    protected FrameLayout mContainerCardRiverAlias;
    protected FrameLayout mFrameCardFlipped;

    private ActionBarDrawerToggle mDrawerToggleNavigation;
    private boolean mIsTablet = false;
    public MobileAppTracker mobileAppTracker = null;
    /**
     * True while a card flip is running; onItemSelected ignores further taps until the flip ends
     * or the card capture fails.
     */
    private boolean isLoadAnim;
    /**
     * Screen x and y of the tapped card, used to lay the captured image exactly over it.
     */
    private int[] originalPos;
    private StaggeredCardFragment mStaggeredCardFragment = null;
    /**
     * Set by initKik from the current intent and read through isKikPick.
     */
    private boolean isKickPick = false;
    private String shareHeadline;
    private String shareURL;
    /**
     * Kept together with shareHeadline and shareURL in the saved state so the share dialog can be
     * reopened after recreation.
     */
    private boolean isDialogOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets follow the sensor and user settings.
        if (!UtilityMethods.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        initPreferences();
        setContentView(R.layout.activity_mini);
        String[] orientaion=null;
        String rotation=null;
        // A fresh start reports the launch orientation, while a recreation reports the rotation
        // that caused it. Only one of orientaion and rotation is non-null, and
        // trackOmnitureEventsHome picks its events from that.
        if(savedInstanceState == null){
        	orientaion=trackOrientationEvents(false, null);
        }else {
			// These keys are the ones written in onSaveInstanceState; a missing key reads as 0 or
			// false.
			int orientation= savedInstanceState.getInt("orientationRotation");
			boolean iSflip=savedInstanceState.getBoolean("isFlipped");
			rotation= trackRotationEvents(iSflip, orientation);
			isDialogOpen=savedInstanceState.getBoolean("isDialogOpen");
			// The chooser dialog does not survive recreation, so it is reopened here with the
			// share text restored first, because resultCall builds the message from these fields.
			if(isDialogOpen){
				shareHeadline=savedInstanceState.getString("shareHeadline");
				shareURL=savedInstanceState.getString("shareURL");
				CustomIntentChooser.getInstance().showDialog(this,this,CustomIntentChooser.INTENT_SEND);
			}
		}
        trackOmnitureEventsHome(orientaion, rotation);
        
        // The action bar must be set up before the drawer toggle is created in
        // setUpNavigationDrawer.
        createActionBarHelper();

        setupCardRiver();
        
        setUpNavigationDrawer();

        mIsTablet = UtilityMethods.isTablet(this);

        // May be null for layouts without this view; later code checks it before use.
        mFrameCardFlipped = (FrameLayout) findViewById(R.id.frame_card_flipped);
        if (mFrameCardFlipped != null) {
            mFrameCardFlipped.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only tablets close the card on a tap outside it, where the frame acts as a
                    // dimmed mask.
                    if (mIsTablet) {
                        hideflippedCardFragment();
                    }
                }
            });
        }

        mobileAppTracker = new MobileAppTracker(this, "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
        mobileAppTracker.trackInstall();
        // Runs after the views above are found, because restoring a detail card touches
        // mFrameCardFlipped.
        showFragmentsIfExistsOrNot();
        
        String earlyAccessSDKUDID = getString(R.string.early_access_sdk_udid);
		 // The resource holds the literal text "null" when the SDK is not configured; in that case
		 // init is skipped.
		 if (!earlyAccessSDKUDID.equals("null")) {
		  EarlyAccess.init(this, earlyAccessSDKUDID,
		    UtilityMethods.getAppVersion(this), 2);
	    }
		 
        // Handled last, so a card opened from the launch intent is placed after the river
        // fragment.
        processIntent(getIntent());
    }

    private void processIntent(Intent intent) {
        if(intent != null){
        	boolean isNotificationExist=false;
            // -1 means the intent did not come from a notification. A positive count clears
            // notifications, starts a sync and shows progress instead of opening a card. The extra
            // is removed so the same intent, processed again, does not trigger another sync.
            int notificationCount = intent.getIntExtra("notificationsCount", -1);
            if (notificationCount > 0) {
                ((MiniApplication) getApplication()).clearNotifications();
                setSupportProgressBarIndeterminateVisibility(true);
                MiniApplication.requestSync();
                isNotificationExist=true;
                intent.removeExtra("notificationsCount");
            }

            // A count of 0 still logs the card id, and since isNotificationExist stays false the
            // card URL is also opened.
            if (notificationCount != -1) {
                String cardId = intent.getStringExtra("card_id");
                MetricHelper.trackEvent("notification card id", cardId);
            }
        	
            String url=intent.getDataString();
        	// Recorded before showCardFragment, which clears it when the card is found locally and
        	// keeps it otherwise.
        	MiniApplication.loadingCardURL=url;
            
			if(!isNotificationExist){
			   showCardFragment(url);
			}
			//initializing the kik
			initKik(intent);
			
		}
	}

	/**
	 * After recreation the river fragment already exists and is reused; only a first start creates
	 * one. Either way it is re-placed with FRAGMENT_TAG_RIVER so the tag lookup in updateUI works.
	 */
	private void showFragmentsIfExistsOrNot(){
		FragmentManager fm = getSupportFragmentManager();
        if(fm.findFragmentById(R.id.container_card_river)==null){
        	mStaggeredCardFragment = StaggeredCardFragment.newInstance();
        }else{
        	mStaggeredCardFragment =(StaggeredCardFragment) fm.findFragmentById(R.id.container_card_river);
        }
        
        if(mStaggeredCardFragment!=null){
        	fm.beginTransaction().replace(R.id.container_card_river, mStaggeredCardFragment, FRAGMENT_TAG_RIVER).commit();
        }

        CardFlippedFragment cardFrag = null;
        // A detail card restored by the fragment manager gets its container, overlay and mask
        // shown again, because those views start hidden after recreation.
        if(fm.findFragmentById(FLIPPED_CARD_HOLDER_ID)!=null){
        	cardFrag= (CardFlippedFragment) fm.findFragmentById(FLIPPED_CARD_HOLDER_ID);
        }
        
        if (cardFrag != null) {
            fm.beginTransaction().replace(FLIPPED_CARD_HOLDER_ID, cardFrag).addToBackStack(FLIPPED_CARD_FRAG_BACK_STACK).commit();
            showFragmentHolderView(FLIPPED_CARD_HOLDER_ID);
            mFrameCardFlipped.setVisibility(View.VISIBLE);

            if (mIsTablet) {
            	// Support pre-api 11 to set opacity for flipped card mask.
            	mFrameCardFlipped.setBackgroundDrawable(new ColorDrawable(0xc0000000));
            }        
        }
	}
	
    /**
     * Opens a stored card named in a URL. The uuid is everything after "/card/" (6 characters), so
     * a URL ending in "/card/abc" gives "abc". A URL without that segment, or a null URL, opens
     * nothing.
     */
    public void showCardFragment(String udidUrl){
		FragmentManager fm = getSupportFragmentManager();
        CardFlippedFragment cardFrag=null;
        if (udidUrl != null) {
	    	   boolean isCardExist=false;
	    	   String uuid=null;
	    	   int index = udidUrl.indexOf("/card/");
	    	   if(index!=-1){
	    		   uuid= udidUrl.substring(index+6);
	    	   }
        	   if(uuid!=null){
        		   isCardExist= UtilityMethods.isCardExist(MiniMainActivity.this, uuid);
        		   // A found card clears the pending URL and the intent data, so a later
        		   // processIntent does not open it twice. A missing card keeps the URL in
        		   // loadingCardURL for code outside this class.
        		   if(isCardExist){
        			   cardFrag = CardFlippedFragment.newInstance(uuid);
        			   MiniApplication.loadingCardURL=null;
        			   getIntent().setData(null);
        		   }else{
        			   MiniApplication.loadingCardURL=udidUrl;
        		   }
        	   }
            
        }
        
        if (cardFrag != null) {
            fm.beginTransaction().replace(FLIPPED_CARD_HOLDER_ID, cardFrag).addToBackStack(FLIPPED_CARD_FRAG_BACK_STACK).commit();
            showFragmentHolderView(FLIPPED_CARD_HOLDER_ID);
            mFrameCardFlipped.setVisibility(View.VISIBLE);

            if (mIsTablet) {
            	// Support pre-api 11 to set opacity for flipped card mask.
            	mFrameCardFlipped.setBackgroundDrawable(new ColorDrawable(0xc0000000));
            }        
        }
	}

	/**
	 * Reports whether the current intent is a Kik pick request, as set by initKik.
	 */
	public boolean isKikPick(){
	   return isKickPick;
	}
	
	/**
	 * Only acts when the current intent is a Kik pick request. It sends the card title, its URL as
	 * text and fallback, and an image captured from the given view into the conversation that
	 * asked for the pick.
	 */
	public void sendKikPick(View view, String title, String fallUri) {
		KikData data = KikClient.getDataFromIntent(getIntent());
	    // type 1: pick request from Kik
	    if(data != null && data.getType() == KikData.TYPE_PICK) {  
	    	String convoId = data.getConvoId();
	        KikMessage message = new KikMessage(getPackageName());
	        message.setAllowForwarding(true);
	        message.setTitle(title);
	        message.setText(fallUri);
	        message.setImage(ViewCaptureHelper.captureCard(this, view));
	        message.setFallbackUri(fallUri);
	        message.setAndroidDownloadUri(getString(R.string.app_market_url));
	        KikClient.sendMessage(this, message, convoId);
	    }
	}
	
	// init Kik: type 1 is a pick request, type 2 an incoming message
	private void initKik(Intent intent) {
		// Called from processIntent for every intent. It refreshes the pick flag and, for an
		// incoming Kik message, treats the message text as a card URL for showCardFragment.
		KikData data = KikClient.getDataFromIntent(intent);
		 isKickPick = data.getType() == KikData.TYPE_PICK;
		 if( data.getType() == KikData.TYPE_MESSAGE){
		 	    KikMessage message = data.getMessage();
		 	    String cardurl=message.getText();
		 	    showCardFragment(cardurl);
		 }
	}

	@Override
	protected void onRestart() {
        super.onRestart();
    }
	
    @Override
	protected void onStart() {
		super.onStart();
    }   

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Brings the drawer indicator in line with the drawer state restored by the layout.
        if (mDrawerToggleNavigation != null) {
            mDrawerToggleNavigation.syncState();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

		MiniApplication.setAppStatusForeGround();
		// The share target list is rebuilt on every resume, and an open detail card is told to
		// refresh its share area from it, so apps installed or removed meanwhile are picked up.
		MiniApplication.shareIntents = ShareUtils.getAppSpecificIntents(this);
		FragmentManager fm = getSupportFragmentManager();
		Fragment frag = fm.findFragmentById(FLIPPED_CARD_HOLDER_ID);
        if (frag != null) {
            CardFlippedFragment cardFrag = (CardFlippedFragment) frag;
            if (cardFrag != null) {
                cardFrag.updateShareLayout();
            }
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later calls to getIntent, such as sendKikPick and
		// showCardFragment clearing its data, see the new one.
		setIntent(intent);
		if(intent != null){
            processIntent(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
 	   MiniApplication.setAppStatusBackGround();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the state that onCreate reads back: orientation and flipped flag for the rotation
		// metric, and the share dialog fields.
		int orientation=getResources().getConfiguration().orientation;
	    boolean isFlipped=isFragmentHolderViewVisible();
		outState.putBoolean("isDialogOpen", isDialogOpen);
		outState.putString("shareHeadline", shareHeadline);
		outState.putString("shareURL", shareURL);
	    outState.putInt("orientationRotation", orientation);
	    outState.putBoolean("isFlipped", isFlipped);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onDestroy() {
		// Closes the shared chooser dialog so it is not left attached to this activity after it is
		// destroyed.
		CustomIntentChooser.getInstance().closeDialog();
        super.onDestroy();
    }

    protected Fragment getFragment(int fragmentId) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(fragmentId);
    }

    /**
     * The next two methods toggle a container by id and do nothing when the layout lacks it.
     */
    protected void showFragmentHolderView(int viewId) {
        FrameLayout holder = (FrameLayout) findViewById(viewId);
        if (holder != null) {
            holder.setVisibility(View.VISIBLE);
        }
    }

    protected void hideFragmentHolderView(int viewId) {
        FrameLayout holder = (FrameLayout) findViewById(viewId);
        if (holder != null) {
            holder.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the overlay frame; when that is missing it falls back to the detail container's own
     * visibility. onBackPressed, hideMenuItems and onSaveInstanceState all use this as the test
     * for whether a card is open.
     */
    protected boolean isFragmentHolderViewVisible() {
        boolean isFlipped = false;
        if (mFrameCardFlipped != null) {
            isFlipped = (mFrameCardFlipped.getVisibility() == View.VISIBLE);
        } else {
            FrameLayout holder = (FrameLayout) findViewById(FLIPPED_CARD_HOLDER_ID);
            if (holder != null) {
                isFlipped = (holder.getVisibility() == View.VISIBLE);
            }
        }
        return isFlipped;
    }
    
    /**
     * The river is made visible before the overlay slides out so it shows underneath. The fragment
     * is popped and the views hidden only when the animation ends, so the card stays drawn while
     * it moves.
     */
    private void hideflippedCardFragment() {
    	hideMenuItems();
    	MetricHelper.trackEvent("Back Button Tapped to go back to homepage");
        if (mFrameCardFlipped != null) {
        	 mFrameCardFlipped.setBackgroundResource(android.R.color.transparent);
        	 mContainerCardRiver.setVisibility(View.VISIBLE);
        	 
             Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
             anim1.setAnimationListener(new Animation.AnimationListener() {
                 @Override
                 public void onAnimationStart(Animation animation) {   
                 }

                 @Override
                 public void onAnimationRepeat(Animation animation) {
                 }

                 @Override
                 public void onAnimationEnd(Animation animation) {
                	 // The inclusive pop by name removes every detail-card entry, including ones
                	 // added by showCardFragment or on restore.
                	 getSupportFragmentManager().popBackStack(FLIPPED_CARD_FRAG_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                	 hideFragmentHolderView(FLIPPED_CARD_HOLDER_ID);
                     if (mFrameCardFlipped != null) {
                         mFrameCardFlipped.setVisibility(View.GONE);
                         // Restores the refresh item that onItemSelected hid when the card opened,
                         // and rebuilds the menu.
                         if(mStaggeredCardFragment != null){
                        	 mStaggeredCardFragment.showRefreshMenuItem();
                        	 supportInvalidateOptionsMenu();
                         }                       
                     }
                 }
             });
             mFrameCardFlipped.startAnimation(anim1);
        }
    }

	@Override
	public void onBackPressed() {
		// An open card is closed first; only with no card showing does back finish the activity.
		if (isFragmentHolderViewVisible()) {
	            hideflippedCardFragment();
	    } 
	    else {	    	
	           finish();
	    }
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggleNavigation != null) {
            mDrawerToggleNavigation.onConfigurationChanged(newConfig);
        }
    }
    
    /**
     * Maps the saved orientation and flipped flag to a rotation event name. Orientations other
     * than portrait or landscape give null, which trackOmnitureEventsHome treats as a fresh home
     * view.
     */
    private String trackRotationEvents(boolean isCardFlipped, int orientation) {
    	String result=null;
    	if(orientation == Configuration.ORIENTATION_PORTRAIT){
			if(isCardFlipped){
				result="Card Selected - Rotate to portrait";
			}else{
				result="HomeScreen Rotate to Portrait";
			}
		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(isCardFlipped){
				result="Card Selected - Rotate to Landscape";
			}else{
				result="HomeScreen Rotate to Landscape";
			}
		}
    	return result;
    }
    
    /**
     * Returns the event name in slot 0 and the card uuid in slot 1 (null on the home screen), both
     * read from the current configuration. For other orientations both slots stay null.
     */
    private String[] trackOrientationEvents(boolean isCardFlipped, String uuid) {
    	String[] result = new String[2];
    	int orientation=getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			if(isCardFlipped){
				result[0]="Card Selected - Portrait";
				result[1]=uuid;
			}else{
				result[0]="HomeScreenView Portrait in first launch";
				result[1]=null;
			}
		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			if(isCardFlipped){
				result[0]="Card Selected - Landscape";
				result[1]=uuid;
			}else{
				result[0]="HomeScreenView Landscape in first launch";
				result[1]=null;
			}
		}
		return result;
    }
    
    /**
     * A null rotation means a first launch, so a home page view is logged; otherwise only the
     * rotation event is logged.
     */
    private void trackOmnitureEventsHome(String[] orientation, String rotation) {
    	if(rotation == null){
    		MetricHelper.trackPageView("Home Page");
    	}else{
    		MetricHelper.trackEvent(rotation);
    	}
    	if(orientation != null){
    		MetricHelper.trackEvent(orientation[0]);
    	}
	}
    
    /**
     * Logs the card view, its orientation with the uuid, the selection event and the card type, in
     * that order.
     */
    private void trackOmnitureEventsCard(String uuid, String cardType) {
    	MetricHelper.trackPageView("Card View");
		String[]orientation= trackOrientationEvents(true, uuid);
		MetricHelper.trackEvent(orientation[0], uuid);
		MetricHelper.trackEvent("Home River Article Selected");
		MetricHelper.trackEvent("card type", cardType);
    }

    @Override
    public void onItemSelected(final View mViewFront, final String cardTypeString, final String id) {
        // Taps during a running flip are ignored.
        if (!isLoadAnim) 
        {
            isLoadAnim=true;
			// The detail fragment is committed before the animation so it can load while the flip
			// plays; its container stays hidden until onAnimationEnd.
			createFlippedFragment(id);
			trackOmnitureEventsCard(id, cardTypeString);
            originalPos = new int[2];
            mViewFront.getLocationOnScreen(originalPos);

            final ImageView clippedView = ViewCaptureHelper.captureView(this, mViewFront);
            // When the card cannot be captured, the flip is skipped and the flag is reset so later
            // taps still work.
            if(clippedView==null){
            	isLoadAnim=false;
            	return;
            }
            if(mStaggeredCardFragment != null){
           	 mStaggeredCardFragment.hideRefreshMenuItem();
           	 supportInvalidateOptionsMenu();
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mViewFront.getWidth(), mViewFront.getHeight());
          	Rect rectgle = new Rect();
          	Window window= getWindow();
        	window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        	// The top of the visible frame is the status bar height, used because
        	// getLocationOnScreen is in screen coordinates while the alias container is laid out
        	// below the status bar.
        	int statusBarHeight= rectgle.top;
            // The alias container holds only this captured image while the flip runs, which is why
            // onAnimationEnd can remove child 0.
            mContainerCardRiverAlias.setVisibility(View.VISIBLE);
            mContainerCardRiverAlias.addView(clippedView, params);

            final ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) clippedView.getLayoutParams();
            // The top offset subtracts the status bar height plus a fixed per-device adjustment,
            // so the image lands over the card.
            margin.leftMargin = originalPos[0];
            if(mIsTablet){
            	margin.topMargin = originalPos[1]-statusBarHeight-65;
            }else{
            	margin.topMargin = originalPos[1]-statusBarHeight+5;
            }
            /**
             * Position the clone exactly over the original card
             */
            clippedView.setLayoutParams(margin);
            // The real card is hidden so only the animated image is seen; it is made visible again
            // when the flip ends.
            mViewFront.setVisibility(View.INVISIBLE);

            final float centerX = mViewFront.getWidth() / 2.0f;
            final float centerY = mViewFront.getHeight() / 2.0f;
            // Create a 3D rotation with the reverse interpolator and 400 ms duration
            final Rotate3DAnimation anim1 = new Rotate3DAnimation(0.0f, 180.0f, centerX, centerY, margin.topMargin, statusBarHeight);
            anim1.setDuration(ANIMATION_DURATION);
            // The reverse interpolator makes the animation run from its end state back to its
            // start.
            anim1.setInterpolator(new ReverseInterpolator());
            anim1.setFillAfter(false);
            anim1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
					
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ends the flip: the detail container and overlay are shown, the image is
                    // removed, the card is restored and taps are accepted again.
                    showFragmentHolderView(FLIPPED_CARD_HOLDER_ID);
                    mContainerCardRiverAlias.removeViewAt(0);
                    mViewFront.setVisibility(View.VISIBLE);
                    mFrameCardFlipped.setVisibility(View.VISIBLE);
                    isLoadAnim = false;
                    if (mIsTablet) {
                    	// Support pre-api 11 to set opacity for flipped card mask.
                    	mFrameCardFlipped.setBackgroundDrawable(new ColorDrawable(0xc0000000));
                    }
                }
            });
            clippedView.startAnimation(anim1);
            
            // On phones the river fades and is then removed from layout, leaving only the detail
            // card. Tablets keep the river visible behind the dimmed mask.
            if (!mIsTablet && mContainerCardRiver!=null) {
				Animation anim4 = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
				mContainerCardRiver.startAnimation(anim4);
				anim4.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						 mContainerCardRiver.setVisibility(View.GONE);
					}
				});
			  }   
              
        }
    }
     
    /**
     * Commits a new detail fragment for the uuid, replacing any current one, under the shared back
     * stack name.
     */
    private void createFlippedFragment(String uuid) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Bundle arguments = new Bundle();
        arguments.putString("uuid", uuid);

        CardFlippedFragment fragment = new CardFlippedFragment();
        fragment.setArguments(arguments);
        
        ft.replace(FLIPPED_CARD_HOLDER_ID, fragment);
        ft.addToBackStack(FLIPPED_CARD_FRAG_BACK_STACK);
        ft.commit();
    }
    
    private void initPreferences() {
        // With readAgain true the defaults are applied again on every start, but they only fill
        // preferences that have no value yet.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_general, true);
    }
    
    private void setupCardRiver() {
        mContainerCardRiver = (FrameLayout) findViewById(R.id.container_card_river);
        mContainerCardRiverAlias = (FrameLayout) findViewById(R.id.container_card_river_alias);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu; //save off the menu so we can add it to the action bar
        return true;
    }

    /**
     * A menu item is removed only when the menu is known and no card is open.
     */
    protected void hideMenuItems() {
        // Cannot use show or hide method, but remove. It showed half share,
        // refresh, starred icon when open navigation drawer
        boolean canChange = mMenu != null & !isFragmentHolderViewVisible();
        if (canChange) {
            mMenu.removeItem(R.id.menu_share);
            mMenu.removeItem(R.id.menu_starred);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the drawer toggle handles menu items here; anything else is reported as not
        // handled.
        return (mDrawerToggleNavigation != null && mDrawerToggleNavigation.onOptionsItemSelected(item));
    }
    
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
    	super.onActivityResult(reqCode, resCode, data);
    	// 100: preferences screen requested a reset of the stored cards
    	if(resCode == 100 && reqCode == 100){
    		// Deletes all cards and all card media through the content provider, then closes the
    		// activity.
    		ContentResolver cr = this.getContentResolver();
    		cr.delete(CardTableColumns.CONTENT_URI, null, null);
    		cr.delete(CardMediaTableColumns.CONTENT_URI, null, null);
    		this.finish();
    	}
    }
	
    /**Navigation Drawer**/
    
    protected DrawerLayout getDrawerLayoutNavigation() {
        mDrawerLayoutNavigation = (DrawerLayout) findViewById(R.id.drawer_layout_navigation);
        return mDrawerLayoutNavigation;
    }

    protected void setUpNavigationDrawer() {
        mDrawerNavigation = findViewById(R.id.drawer_navigation);
        DrawerLayout mDrawer = getDrawerLayoutNavigation();
        // On layouts without a drawer no toggle is created, so the toggle calls elsewhere are
        // skipped by their null checks.
        if (mDrawer != null) {
            mDrawerLayoutNavigation.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);   // set a custom shadow
            mDrawerLayoutNavigation.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            mDrawerToggleNavigation = new ActionBarDrawerToggle(
                    this,  /* host Activity */
                    mDrawerLayoutNavigation,         /* DrawerLayout object */
                    R.drawable.ic_action_left_navigation,  /* nav drawer image to replace 'Up' caret */
                    R.string.drawer_open_navigation,  /* "open drawer" description for accessibility */
                    R.string.drawer_close_navigation  /* "close drawer" description for accessibility */
                    ) {
                @Override
                public void onDrawerClosed(View view) {
                    // Both drawer callbacks prune the card menu items, which keeps partial icons
                    // from showing while the drawer moves.
                    hideMenuItems();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    hideMenuItems();
                }

				@Override
				public void onDrawerStateChanged(int newState) {
				
				}
            };
            mDrawerLayoutNavigation.setDrawerListener(mDrawerToggleNavigation);
        }
    }

    protected void closeNavigationDrawer() {
        // These two methods check the drawer content view and its current state, so closing a
        // closed drawer or opening an open one does nothing.
        if ((mDrawerNavigation != null) && (mDrawerLayoutNavigation.isDrawerOpen(mDrawerNavigation))) {
            mDrawerLayoutNavigation.closeDrawer(mDrawerNavigation);
        }
    }

    protected void openNavigationDrawer() {
        if ((mDrawerNavigation != null) && (!mDrawerLayoutNavigation.isDrawerOpen(mDrawerNavigation))) {
            mDrawerLayoutNavigation.openDrawer(mDrawerNavigation);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setAlpha(float alpha, final View view) {
        // Before API 11 views have no setAlpha, so a zero-length AlphaAnimation with fill-after
        // holds the requested alpha instead.
        if (Build.VERSION.SDK_INT < 11) {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);    //to make instant change
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else {
            view.setAlpha(alpha);
        }
    }
    
    /**
     * Wraps the support action bar taken when it is constructed; init must run before setLogo, as
     * createActionBarHelper does.
     */
    private class ActionBarHelper {
        private final ActionBar mActionBar;

        ActionBarHelper() {
            mActionBar = getSupportActionBar();
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void init() {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // The title is hidden and the home icon shown only from Ice Cream Sandwich on.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(true);
            }
        }
        
        public void setLogo() {
            if (mActionBar != null) {
                mActionBar.setLogo(R.drawable.ic_action_egdt_logofull);
            }
        }
    }
    
    private void createActionBarHelper() {
        mActionBar = new ActionBarHelper();
        mActionBar.init();
        mActionBar.setLogo();
    }
    
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        return true;
    }
	
    @Override
    public void onItemSelected(int pos) {
    	closeNavigationDrawer();
    	switch (pos) {
	    	case 0:
	    		 if (isFragmentHolderViewVisible()) {
	    			 hideflippedCardFragment();
	 	         }
	    		 break;
	    	case 1: {
	    		Intent i = new Intent(this, MainPreferenceActivity.class);
				// Request code 100 is the one onActivityResult checks before deleting stored
				// cards.
				startActivityForResult(i, 100);
				overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
			}
	    	default:
	    		break;
    	}
    }
	    
	@Override
	public void updateUI() {
		FragmentManager fm = getSupportFragmentManager();
		// Found by the tag given when the river was placed; this passes the update on to the river
		// fragment.
		Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_RIVER);
		if(fragment != null && fragment instanceof StaggeredCardFragment){
			StaggeredCardFragment f = ((StaggeredCardFragment)fragment);
			f.updateUI();
		}
	}

    /**
     * Maps an input t to |t - 1|, so 0 gives 1, 0.25 gives 0.75 and 1 gives 0; the animation is
     * played backwards over its duration.
     */
    public class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float paramFloat) {
            return Math.abs(paramFloat -1f);
        }
    }
    
    /**
     * The share fields and the open flag are set before the dialog appears, so both resultCall and
     * onSaveInstanceState see the current card.
     */
    public void shareCard(String cardHeadline, String cardUrl,int type) {
    	shareHeadline=cardHeadline;
    	shareURL=cardUrl;
    	isDialogOpen=true;
    	CustomIntentChooser.getInstance().showDialog(this,this, type);
    }
  
	/**
	 * Social Interface callback
	 * 
	 * @param data
	 */
	@Override
	public void resultCall(Intent data) {
		// The flag is cleared for any result, so a null result, where nothing was chosen, also
		// counts as closed.
		isDialogOpen=false;
		if (data != null) {
			String appName = data.getExtras().getString("appName");
			String pkgName = data.getExtras().getString("pkgName");
			String targetName = data.getExtras().getString("targetName");
			MetricHelper.trackEvent("share icon selected",
					appName);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// An explicit intent to the package and class the user picked, so no second system
			// chooser appears.
			sendIntent.setClassName(pkgName, targetName);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(R.string.share_subject));
			// The text is the headline and then the URL, each followed by a blank line, for
			// example "Title\n\nurl\n\n".
			StringBuffer sb = new StringBuffer();
			sb.append(shareHeadline + "\n\n");
			sb.append(shareURL + "\n\n");
			sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			startActivity(sendIntent);
		}
	}
}
