/*
 * Runs pre-roll ads from the ad SDK before a subclass's main video. The subclass first stores its
 * ad settings with setUpFreewheelVariables, then calls loadAdManager. That loads the ad manager
 * through a Handler callback, builds an ad context in submitAdRequest and waits for the
 * request-complete event. On success, preroll slots are played one at a time, each slot-ended
 * event starting the next. Once the list is empty, or when loading or the request fails,
 * playMainVideo is called. Subclasses supply the video view, duration, owning activity and
 * optional listeners for ad progress events.
 */
package com.garrobex.mobile.freewheel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.freewheel.widget.FWVideoView;

import java.util.List;

import tv.freewheel.ad.factories.AdManagerLoaderFactory;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IAdManagerLoader;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public abstract class FWVideoActivity extends Activity {

	private static final String TAG = "FWVideoActivity";
	/**
	 * Static, so one instance is shared by every activity of this type; it is bound to the main
	 * looper of whichever activity first reaches handleAdSubmissionRequestComplete.
	 */
	private static Handler handler;
	protected int freewheelNetworkId = 0;
	protected String freewheelAdManagerURL = "";
	protected String freewheelAdServerURL = "";
	protected String freewheelProfile = "";
	protected String freewheelSiteSectionId = "";
	protected String freewheelVideoAssetId = "";
	/**
	 * Filled from the ad context after a successful request; playNextPreroll removes slots from
	 * the front until the list is empty.
	 */
	protected List<ISlot> freewheelPrerollSlots;
	/**
	 * Set by loadAdManager; AdManagerLoadHandler only builds a manager when this is non-null.
	 */
	protected IAdManagerLoader freewheelAdManagerLoader = null;
	protected IAdManager freewheelAdManager = null;
	/**
	 * Both are replaced on each submitAdRequest call, so listeners read the context and constants
	 * of the latest request.
	 */
	protected IAdContext freewheelAdContext = null;
	protected IConstants freewheelConstants = null;

	/**
	 * Must run before loadAdManager and submitAdRequest, which read these fields at call time; the
	 * values are stored without any checks.
	 */
	public void setUpFreewheelVariables(int networkId, String adManagerURL,
			String adServerURL, String profile, String siteSectionId,
								String videoAssetId) {

		freewheelNetworkId = networkId;
		freewheelAdManagerURL = adManagerURL;
		freewheelAdServerURL = adServerURL;
		freewheelProfile = profile;
		freewheelSiteSectionId = siteSectionId;
		freewheelVideoAssetId = videoAssetId;

	}

	/**
	 * Receives the loader's result and either carries on to the ad request or falls back to the
	 * main video.
	 */
	protected Handler AdManagerLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message whose data lacks the "success" key reads as false and so leads to
			// playMainVideo.
			boolean success = msg.getData().getBoolean("success");

			Logger.d(TAG, "Enter AdManagerLoadHandler, success: " + success);

			if (success) {
				Logger.d(TAG, "AdManager successfully loaded from: "
						+ freewheelAdManagerURL);
				if (freewheelAdManagerLoader != null) {
					IAdManager adManager = freewheelAdManagerLoader
							.newAdManager();

					// Server and network must be set on the new manager before submitAdRequest
					// creates a context from it.
					adManager.setServer(freewheelAdServerURL);
					adManager.setNetwork(freewheelNetworkId);

					setFreewheelAdManager(adManager);
					submitAdRequest();
				}
			} else {
				Logger.d(TAG, "AdManager failed to load from: "
						+ freewheelAdManagerURL);
				playMainVideo();
			}
		}
	};
	
	/**
	 * Registered on each new context by submitAdRequest; the main video plays unless the event is
	 * the request-complete type and its success value parses as true.
	 */
	protected IEventListener eventRequestComplete = new IEventListener() {
		public void run(IEvent e) {
			Logger.d(TAG,"Enter eventRequestComplete");
			String eType = e.getType();
			String eData = e.getData().get(freewheelConstants.INFO_KEY_SUCCESS()).toString();

			if ((freewheelConstants != null)) {

				if(freewheelConstants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eData)){
					Logger.d(TAG, "Request completed successfully");
					handleAdSubmissionRequestComplete();
				} else {
					Logger.d(TAG, "Request failed. Playing main content.");
					playMainVideo();
				}

			} else {
				playMainVideo();
			}
		}
	};

	@SuppressWarnings("unchecked")
	public void loadAdManager(Context applicationContext) {
		// Uses the built-in AdManagerLoadHandler; the two-argument overload lets a caller supply
		// its own Handler instead.
		loadAdManager(applicationContext, AdManagerLoadHandler);
	}

	@SuppressWarnings("unchecked")
	public void loadAdManager(Context applicationContext,
			Handler adManagerLoadHandler) {
		Logger.d(TAG, "Enter loadAdManager");
		// A manager kept from an earlier load is reused, so the loader is skipped and the request
		// is sent straight away.
		if (getFreewheelAdManager() == null) {
			Logger.d(TAG, "Loading AdManager");
			freewheelAdManagerLoader = AdManagerLoaderFactory
					.getInstance(applicationContext);
			freewheelAdManagerLoader.loadAdManager(freewheelAdManagerURL,
					adManagerLoadHandler);
		} else {
			submitAdRequest();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void submitAdRequest() {
		Logger.d(TAG, "Enter submitAdRequest");
		if (getFreewheelAdManager() != null) {
			// A fresh context is made per call, and the request-complete listener is attached to
			// it before submitRequest.
			freewheelAdContext = freewheelAdManager.newContext();
			freewheelConstants = freewheelAdContext.getConstants();
			
			freewheelAdContext.setProfile(freewheelProfile, null, null, null);

			// The site section and the video asset below each get a separate random number from
			// random().
			freewheelAdContext.setSiteSection(freewheelSiteSectionId, random(), 0, freewheelConstants.ID_TYPE_CUSTOM(), 0);

			freewheelAdContext.setVideoAsset(freewheelVideoAssetId, getVideoDurationInSecs(),
						   null, freewheelConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0,
						   freewheelConstants.ID_TYPE_CUSTOM(), 0, freewheelConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());

			// The context needs the activity and the FWVideoView registered before the request is
			// submitted.
			freewheelAdContext.setActivity(getVideoActivity());
			freewheelAdContext.registerVideoDisplay(getVideoView());
			freewheelAdContext.addEventListener(freewheelConstants.EVENT_REQUEST_COMPLETE(), eventRequestComplete);
			freewheelAdContext.submitRequest(3.0);
		}
	}
	
	protected void handleAdSubmissionRequestComplete() {
		Logger.d(TAG, "Enter handleAdManagerRequestComplete");
		Logger.d(TAG, "Playing preroll slots");
		
	    // If the view or context is null, nothing is scheduled, so neither an ad nor the main
	    // video starts from here.
	    if ( ( getVideoView() != null ) && (freewheelAdContext != null)) {
    		getVideoView().setFWContext(freewheelAdContext);
			freewheelPrerollSlots = freewheelAdContext.getSlotsByTimePositionClass(freewheelConstants.TIME_POSITION_CLASS_PREROLL());
				
			// Each listener a subclass returns as null is simply not registered for its event.
			if (getEventSlotEndedListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_SLOT_ENDED(), getEventSlotEndedListener());
			if (getEventAdStartedListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_IMPRESSION(), getEventAdStartedListener());
			if (getEventAd25PercentListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_FIRST_QUARTILE(), getEventAd25PercentListener());
			if (getEventAd50PercentListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_MIDPOINT(), getEventAd50PercentListener());
			if (getEventAd75PercentListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_THIRD_QUARTILE(), getEventAd75PercentListener());
			if (getEventAdCompleteListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_COMPLETE(), getEventAdCompleteListener());
			if (getEventAdPauseListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_PAUSE(), getEventAdPauseListener());
			if (getEventAdResumeListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_RESUME(), getEventAdResumeListener());
			if (getEventAdMuteListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_MUTE(), getEventAdMuteListener());
			if (getEventAdUnmuteListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_UNMUTE(), getEventAdUnmuteListener());
			if (getEventAdRewindListener() != null)
				freewheelAdContext.addEventListener(freewheelConstants.EVENT_AD_REWIND(), getEventAdRewindListener());

            if ( handler == null ) {
                handler = new Handler (getVideoActivity().getMainLooper());
            }

            // Hiding the view and starting the first slot are posted to the main looper because
            // they touch the UI.
            handler.post (new Runnable() {
                public void run() {
            	    getVideoView().setVisibility(View.GONE);
                    playNextPreroll();
                }
            });
    	}
	}
	
	/**
	 * Called once to start and then again from eventSlotEnded after each preroll ends, so the
	 * slots play in order.
	 */
	protected void playNextPreroll() {
		Logger.d(TAG, "Enter playNextPreroll");
		if (freewheelPrerollSlots != null) {
			if (freewheelPrerollSlots.size() > 0) {
				Logger.d(TAG, "Playing Advertisement");
				// Removing index 0 consumes the list: with 2 slots, the first call plays slot A
				// and leaves 1, the next plays B and leaves 0, and the third calls playMainVideo.
				ISlot nextSlot = freewheelPrerollSlots.remove(0);
				Logger.d(TAG, "Playing preroll slot: " + nextSlot.getCustomId());
				nextSlot.play();
				
			} else {
				Logger.d(TAG, "Finished all prerolls. Starting main content.");
				playMainVideo();
			}
		} else {
			playMainVideo();
		}
	}
	
	public IEventListener getEventSlotEndedListener() {
		return eventSlotEnded;
	}

	/**
	 * Registered for slot-ended events only when handleAdSubmissionRequestComplete runs; the slot
	 * is looked up by the custom id carried in the event data.
	 */
	private IEventListener eventSlotEnded = new IEventListener() {
		public void run(IEvent e) {
			String slotCustomId = (String) e.getData().get(
					freewheelConstants.INFO_KEY_CUSTOM_ID());
			ISlot slot = freewheelAdContext.getSlotByCustomId(slotCustomId);
			Logger.d(TAG, "Completed playing slot: " + slotCustomId);
			
			// The chain only advances for preroll slots; slots of other time position classes end
			// without starting anything.
			if (slot.getTimePositionClass() == freewheelConstants
					.TIME_POSITION_CLASS_PREROLL()) {
				playNextPreroll();
			}
		}
	};

	/**
	 * Returns an int from 0 up to Integer.MAX_VALUE minus 1; for example, 0.5 gives
	 * floor(1073741823.5) = 1073741823.
	 */
	private int random() {
		return (int) Math.floor(Math.random() * Integer.MAX_VALUE);
	}

	public IAdManager getFreewheelAdManager() {
		return freewheelAdManager;
	}

	/**
	 * A manager set here before loadAdManager makes that call go straight to submitAdRequest.
	 */
	public void setFreewheelAdManager(IAdManager adManager) {
		freewheelAdManager = adManager;
	}

	public abstract FWVideoView getVideoView();

	public abstract double getVideoDurationInSecs();

	/**
	 * Can be reached from the load handler, the request listener or the end of the preroll chain,
	 * so implementations should expect to be called from those callbacks.
	 */
	public abstract void playMainVideo();

	public abstract IEventListener getEventAdStartedListener();

	public abstract IEventListener getEventAdCompleteListener();

	public abstract IEventListener getEventAd25PercentListener();

	public abstract IEventListener getEventAd50PercentListener();

	public abstract IEventListener getEventAd75PercentListener();

	public abstract IEventListener getEventAdResumeListener();

	public abstract IEventListener getEventAdPauseListener();

	public abstract IEventListener getEventAdMuteListener();

	public abstract IEventListener getEventAdUnmuteListener();

	public abstract IEventListener getEventAdRewindListener();

	public abstract Activity getVideoActivity();

}
