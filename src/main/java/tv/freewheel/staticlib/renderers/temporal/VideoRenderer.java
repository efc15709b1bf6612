/*
 * Plays a video ad inside an ad slot and reports its lifecycle to the renderer context as events.
 * load() reads the rendition size, a start timeout and the click-detection parameter, checks the
 * asset URL, and dispatches either a loaded or an error event. start() then posts creation of a
 * VideoAdView to the slot's main-thread looper. The view calls back into the on... methods:
 * onAdViewLoaded starts playback, and onAdViewStart starts a 500 ms timer whose ticks, on the
 * timer's own thread, either count toward the start timeout or dispatch quartile events. The
 * videoAdView field is shared by the UI thread, the timer thread and callers, so readers copy it
 * once before use.
 */
package tv.freewheel.staticlib.renderers.temporal;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.staticlib.renderers.interfaces.ICreativeRendition;
import tv.freewheel.staticlib.renderers.interfaces.IRenderer;
import tv.freewheel.staticlib.renderers.interfaces.IRendererContext;

public class VideoRenderer implements IRenderer {
	private static final String CLASSTAG = "VideoRenderer";
	/**
	 * Only the exact string "false" hands clicks to the player; any other value, or no value,
	 * leaves them to the ad view.
	 */
	private static final String PARAM_CLICK_DETECTION = "renderer.video.clickDetection"; // boolean, handle by ad or player

	protected IConstants constants;
	private ISlot slot;

	private VideoAdView videoAdView; // created on the UI thread, see preload()
	private Timer timer;
	private static final long QUARTILE_CHECK_INTERVAL = 500; // in ms
	/**
	 * Highest quartile step already dispatched, from 0 to 4, where 4 means complete. It only
	 * grows, so each quartile event goes out at most once.
	 */
	private int quartilesSent = 0;

	private String assetUrl;
	private int renditionWidth;
	private int renditionHeight;
	
	/**
	 * Set by pause() only when a view exists. While it is true, a click on the ad view resumes
	 * playback instead of being reported as a click.
	 */
	private boolean isPaused = false;
	
	/**
	 * Consecutive timer ticks seen with no playhead progress; reset to 0 as soon as the playhead
	 * moves.
	 */
	private int impressionCountBeforeStart = 0;
    private double timeoutMillisecondsBeforeStart = 5000;
    private int timeoutCountBeforeStart = 0; // number of timer ticks before the timeout fires
    private boolean clickHandledByPlayer = false;

	private IRendererContext rendererContext;

	public VideoRenderer() {
		Log.i(CLASSTAG, "4.9.2-r8770-1208010656");
	}
	
	@Override
	public void load(IRendererContext c) {
		Log.d(CLASSTAG, "init");
		rendererContext = c;
		constants = rendererContext.getConstants();
		slot = rendererContext.getAdInstance().getSlot();

		ICreativeRendition rendition = rendererContext.getAdInstance().getActiveCreativeRendition();
		renditionWidth = rendition.getWidth();
		renditionHeight = rendition.getHeight();

		// A non-positive rendition size counts as unset, so the slot's size is used instead.
		if (renditionWidth <= 0) {
			renditionWidth = slot.getWidth();
		}

		if (renditionHeight <= 0) {
			renditionHeight = slot.getHeight();
		}
        
        Object timeoutParam = rendererContext.getParameter("timeoutMillisecondsBeforeStart");
        if (timeoutParam != null) {
            String timeoutStr = timeoutParam.toString();
            double val = 0;
            try {
                val = Double.parseDouble(timeoutStr);
            } catch (NumberFormatException e) {
            }
            // Non-positive values, and values that are not numbers, keep the 5000 ms default.
            if (val > 0) {
                timeoutMillisecondsBeforeStart = val;
            }
        }

        // With the default, 5000 / 500 gives 10 ticks; a value of 1200 gives (int)2.4 = 2. Any
        // value below 500 gives 0, so the first tick without playhead progress fails the ad.
        timeoutCountBeforeStart = (int)(timeoutMillisecondsBeforeStart / QUARTILE_CHECK_INTERVAL);
        
        Object clickParam = rendererContext.getParameter(PARAM_CLICK_DETECTION);
        if (clickParam != null) {
            String tmp = clickParam.toString();
            if (tmp.equals("false")) {
                clickHandledByPlayer = true;
            }
        }

		// Declares to the context that this renderer dispatches the quartile events itself.
		rendererContext.setRendererCapability(constants.EVENT_AD_QUARTILE(), constants.CAPABILITY_STATUS_ON());
		if (rendition.getPrimaryCreativRenditionAsset() != null) {
		    assetUrl = rendition.getPrimaryCreativRenditionAsset().getURL();
		} else {
		    assetUrl = "";
		}
		
		// fail the ad if the asset url is not a valid URL
		try {
		    // An empty URL, which is used when there is no primary asset, has no protocol and
		    // throws MalformedURLException, so a missing asset also ends in an error event instead
		    // of a loaded event.
		    new URL(assetUrl);
            rendererContext.dispatchEvent(constants.EVENT_AD_LOADED());	
        } catch (MalformedURLException e) {
            Bundle info = new Bundle();
            info.putString(constants.INFO_KEY_ERROR_CODE(), constants.ERROR_NULL_ASSET());
            info.putString(constants.INFO_KEY_ERROR_INFO(), e.getMessage());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(constants.INFO_KEY_EXTRA_INFO(), info);
            rendererContext.dispatchEvent(constants.EVENT_ERROR(), map);
        }
	}

	/**
	 * Any RuntimeException thrown here, including the one for a missing slot base, is dispatched
	 * as an unknown-error event instead of propagating. Work inside the posted runnable runs later
	 * on the main thread and is not covered by this catch.
	 */
	private void preload() {
	    try {
		    final SurfaceView videoView = rendererContext.getVideoDisplay();
		    
		    // Note: 
		    // the view creation must run on the UI thread, so it is posted to a handler
            final ViewGroup slotBase = slot.getBase();
            if (slotBase == null) {
                // NOTE: slotBase should NOT be null, if registerVideoDisplay() is implemented.
                throw new RuntimeException("video display base is null, maybe forget to call registerVideoDisplay()?");
            }

            Log.d(CLASSTAG, "slotBase: " + slotBase + ", type: " + videoView.getLayoutParams().getClass().getName());

            Handler handler = new Handler(slotBase.getContext().getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The ad view receives the layout params of the context's video display and is
                    // brought in front of the slot's other children.
                    videoAdView = new VideoAdView(slotBase.getContext(), VideoRenderer.this, videoView.getLayoutParams(), clickHandledByPlayer);
                    videoAdView.setId(2011120714);
                    videoAdView.setAdUrl(assetUrl);
                    slotBase.addView(videoAdView);
                    videoAdView.bringToFront();
                }
            };
            handler.post(runnable);
	    } 
	    catch (RuntimeException e) {
            Bundle info = new Bundle();
            info.putString(constants.INFO_KEY_ERROR_CODE(), constants.ERROR_UNKNOWN());
            info.putString(constants.INFO_KEY_ERROR_INFO(), e.getMessage());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(constants.INFO_KEY_EXTRA_INFO(), info);
            rendererContext.dispatchEvent(constants.EVENT_ERROR(), map);
            e.printStackTrace();
	    }
	}

	@Override
	public void start() {
		Log.d(CLASSTAG, "start");
		preload();
	}

	public void onAdVideoViewComplete() {
		Log.d(CLASSTAG, "onAdVideoViewComplete");

		// Stopped first so that no further ticks run once playback has ended.
		stopQuartileTimer();

		// we cannot rely on onImprTimer to send all quartiles, e.g. onImprTimer may never be called
		// if player cannot get playhead time correctly
		// so we explicitly send missing quartiles in this state
		sendMissingQuartiles();

		rendererContext.dispatchEvent(constants.EVENT_AD_STOPPED());
	}

	public void onAdVideoViewError(Bundle info) {
		Log.d(CLASSTAG, "onAdVideoViewError: " + info.getString(constants.INFO_KEY_ERROR_INFO()));
		stopQuartileTimer();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(constants.INFO_KEY_EXTRA_INFO(), info);
		rendererContext.dispatchEvent(constants.EVENT_ERROR(), map);
	}

	public void onAdViewClicked() {
		Log.d(CLASSTAG, "onAdViewClicked");
		
	    // A click on a paused ad resumes it; only clicks during playback reach the context as
	    // click events.
	    if(isPaused)
	    {
	        _resume();
	    }
	    else
	    {
    		rendererContext.dispatchEvent(constants.EVENT_AD_CLICK());
	    }
	}

	public void onAdViewStart() {
		Log.d(CLASSTAG, "onAdViewStart");
		// The timer starts when playback actually begins, so the start timeout counts from this
		// point.
		startQuartileTimer();
		rendererContext.dispatchEvent(constants.EVENT_AD_STARTED());
	}
	
    public void onAdPaused() {
        Log.d(CLASSTAG, "onAdPaused");
        rendererContext.dispatchEvent(constants.EVENT_AD_PAUSE());
    }
    
    public void onAdResumed() {
        Log.d(CLASSTAG, "onAdResumed");
        rendererContext.dispatchEvent(constants.EVENT_AD_RESUME());
    }
    
    public void onAdRewind() {
        Log.d(CLASSTAG, "onAdRewind");
        rendererContext.dispatchEvent(constants.EVENT_AD_REWIND());
    } 
    
    public void onAdMuted() {
        Log.d(CLASSTAG, "onAdMuted");
        rendererContext.dispatchEvent(constants.EVENT_AD_MUTE());
    }
    
    public void onAdUnMuted() {
        Log.d(CLASSTAG, "onAdUnMuted");
        rendererContext.dispatchEvent(constants.EVENT_AD_UNMUTE());
    }
	
    public void onAdViewLoaded() {
        // called when ad player is fully ready
        Log.d(CLASSTAG, "onAdViewLoaded");
        
        // If the view has not been created yet, or has already been disposed, nothing starts.
        if (videoAdView != null) {
        	isPaused = false;
        	videoAdView.startPlayback();
        }
    }
	
	/**
	 * Runs on the Timer's background thread every 500 ms, not on the UI thread.
	 */
	private void onImprTimer() {
	    Log.d(CLASSTAG, "onImprTimer");

	    // ads may not start immediately; until the playhead moves, only count towards the start timeout
	    double playhead = getPlayheadTime();
        if(playhead <= 0)
        {
            Log.d(CLASSTAG, "playhead <= 0");
            checkAndFailIfTimeout();
        }
        else
        {
            impressionCountBeforeStart = 0;
    		// Example: a playhead of 16 s with a duration of 30 s gives 0.533, so the first
    		// quartile and the midpoint both go out in this tick. Without a view the duration is
    		// -1, the percent is negative, and nothing is sent.
    		double percent = playhead / getDuration();
    		if (percent > 0) {
    			sendQuartiles(percent);
    		} else {
    		    Log.d(CLASSTAG, "duration < 0");
    		}
    		
    		// dispose clears the field on the UI thread, so the tick reads it once.
    		VideoAdView view = videoAdView;
    		if (view != null) {
    		    view.onImprTimer();
    		}
        }
	}

	/**
	 * Thresholds are checked in ascending order, so a single call can catch up several steps. With
	 * quartilesSent at 0 and percent 0.8, the first quartile, midpoint and third quartile go out
	 * in that order. Complete needs only 0.99, so 29.8 s of 30 s already sends it.
	 */
	private void sendQuartiles(double percent) {
	    Log.d(CLASSTAG, "sendQuartiles " + percent);
	    if (percent >= 0.25 && quartilesSent < 1) {
            rendererContext.dispatchEvent(constants.EVENT_AD_FIRST_QUARTILE());
            quartilesSent = 1;
        }
        if (percent >= 0.5 && quartilesSent < 2) {
            rendererContext.dispatchEvent(constants.EVENT_AD_MIDPOINT());
            quartilesSent = 2;
        }
        if (percent >= 0.75 && quartilesSent < 3) {
            rendererContext.dispatchEvent(constants.EVENT_AD_THIRD_QUARTILE());
            quartilesSent = 3;
        }
        if (percent >= 0.99 && quartilesSent < 4) {
            rendererContext.dispatchEvent(constants.EVENT_AD_COMPLETE());
            quartilesSent = 4;
        }
	}

	private void sendMissingQuartiles() {
	    Log.d(CLASSTAG, "sendMissingQuartiles");
		// A value of 1.0 passes every threshold, so any unsent quartiles go out in order, complete
		// included. If all four were already sent, nothing happens.
		sendQuartiles(1.0);
	}
	
	@Override
	public void stop() {
		Log.d(CLASSTAG, "stop");
		stopQuartileTimer();
		if (videoAdView != null) {
			videoAdView.stop();
		}
		// Stopped is dispatched even when no view was ever created.
		rendererContext.dispatchEvent(constants.EVENT_AD_STOPPED());
	}

	@Override
	public void pause() {
		Log.d(CLASSTAG, "pause");
		// The timer stops in every case. A click that arrives before the view exists is still
		// reported as a click, because isPaused stays false.
		stopQuartileTimer();
		if (videoAdView != null) {
			isPaused = true;
			videoAdView.pause();
		}
	}
	
	//optional RESUME method
	@Override
	public void resume() {
	    // Does nothing. Playback resumes only through a click on the paused ad view, which calls
	    // _resume().
	    Log.d(CLASSTAG, "resume");
	}
	
	private void _resume() {
	    Log.d(CLASSTAG, "_resume");
	    
	    if(videoAdView != null) {
			isPaused = false;
			videoAdView.start();
		}
	    // Runs even when the view is null; startQuartileTimer does nothing if a timer is already
	    // running.
	    startQuartileTimer();
	}

    @Override
	public HashMap<String, String> getModuleInfo() {
        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put("moduleType", "renderer");
        ret.put("requiredAPIVersion", "4.9.2-r8770-1208010656");
		return ret;
	}

	protected int getHeight() {
		return renditionHeight;
	}

	protected int getWidth() {
		return renditionWidth;
	}

	@Override
	public double getDuration() {
        VideoAdView view = videoAdView;
        // The view reports milliseconds, converted here to seconds. -1 stands for "no view", which
        // onImprTimer treats as no playhead progress.
        return view != null ? (view.getDuration() / 1000.0) : -1.0;
	}

	@Override
	public double getPlayheadTime() {
		VideoAdView view = videoAdView;
		return view != null ? (view.getPlayheadTime() / 1000.0) : -1.0;
	}


	@Override
	public void dispose() {
		// The view's own dispose() runs at once on the calling thread. Removal from the slot and
		// clearing of the field are posted to the main thread, so until that runnable runs, other
		// threads can still see the old view.
		if (videoAdView != null) {
		    final ViewGroup slotBase = slot.getBase();
		    Handler handler = new Handler(slotBase.getContext().getMainLooper());
		    videoAdView.dispose();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    videoAdView.setVisibility(View.GONE);
                    slotBase.removeView(videoAdView);
                    videoAdView = null;
                }
            };
            handler.post(runnable);
		}
	}

	private void startQuartileTimer() {
		if (timer == null) {
			// A cancelled Timer cannot be scheduled again, so stopQuartileTimer drops it and a new
			// one is created here. The null check stops a second start from adding a second timer.
			// A delay of 0 makes the first tick run immediately.
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					onImprTimer();
				}
			}, 0, QUARTILE_CHECK_INTERVAL);
		}
	}

	private void stopQuartileTimer() {
	    Log.d(CLASSTAG, "stopQuartileTimer");
		if (timer != null) {
			timer.cancel();
			// Removes the cancelled task from the queue before the timer is dropped.
			timer.purge();
			timer = null;
		}
	}
	
	public void onAdViewSurfaceDestroyed() {
        // Only the timer stops here; no event is dispatched and the view stays in place.
        stopQuartileTimer();
    }
	
	/**
     * For ads which can not start immediately, we should fail the ad content if timeout.
     */
    private void checkAndFailIfTimeout() {
        // With 10 allowed ticks, ticks 1 to 10 raise the count from 0 to 10. The 11th consecutive
        // tick without progress, about 5000 ms after the timer starts, fails the ad and stops the
        // timer.
        if (impressionCountBeforeStart >= timeoutCountBeforeStart) {
            Log.w(CLASSTAG, "ad content can not start in " + timeoutMillisecondsBeforeStart + "ms, just fail!");
            stopQuartileTimer();
            Bundle info = new Bundle();
            info.putString(constants.INFO_KEY_ERROR_CODE(), constants.ERROR_TIMEOUT());
            info.putString(constants.INFO_KEY_ERROR_INFO(), "ad content can not start in 5s");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(constants.INFO_KEY_EXTRA_INFO(), info);
            rendererContext.dispatchEvent(constants.EVENT_ERROR(), map);
        } else {
            ++impressionCountBeforeStart;
        }
    }
}
