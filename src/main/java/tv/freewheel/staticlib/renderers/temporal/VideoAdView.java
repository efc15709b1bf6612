/*
 * Plays an ad URL in a VideoView and reports each playback stage and viewer action to its
 * VideoRenderer. The media player's prepared, completion and error callbacks arrive through the
 * listeners set in the constructor. Surface loss arrives through the holder callback. Rewind and
 * mute changes are found only by polling in onImprTimer, which the renderer must call while the ad
 * plays. dispose stops playback and ends surface reports.
 */
package tv.freewheel.staticlib.renderers.temporal;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The ad's video view, laid over the content video: plays the ad URL and reports its progress and
 * the viewer's actions back to its VideoRenderer. Times are in ms.
 */
public class VideoAdView extends VideoView implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

	private final VideoRenderer renderer;
	private final boolean clickHandledByPlayer;
	private final AudioManager audioManager;
	/**
	 * Last mute state reported, compared with the current volume on each tick.
	 */
	private boolean muted;
	/**
	 * Playhead at the previous tick, used to spot a jump backwards.
	 */
	private int lastPosition = 0;

	public VideoAdView(Context context, VideoRenderer renderer, ViewGroup.LayoutParams params,
			boolean clickHandledByPlayer) {
		super(context);
		this.renderer = renderer;
		this.clickHandledByPlayer = clickHandledByPlayer;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Starts from the current state, so the first tick reports a change only if the volume
		// changes after construction.
		muted = isMuted();
		setLayoutParams(params);
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
		// Listens for surface events; the view keeps this callback until dispose removes it.
		getHolder().addCallback(this);
	}

	public void setAdUrl(String url) {
		setVideoURI(Uri.parse(url));
	}

	/** Starts the loaded ad. */
	public void startPlayback() {
		// Calls super.start directly and so bypasses this class's start override: the first start
		// reports onAdViewStart and never onAdResumed.
		super.start();
		renderer.onAdViewStart();
	}

	/** Resumes the paused ad. */
	@Override
	public void start() {
		super.start();
		// Any start after the first goes through here, so the renderer hears a resume rather than
		// a new start.
		renderer.onAdResumed();
	}

	@Override
	public void pause() {
		super.pause();
		renderer.onAdPaused();
	}

	public void stop() {
		stopPlayback();
	}

	public void dispose() {
		// Removed before stopping, so a surface destroyed after dispose no longer reaches
		// onAdViewSurfaceDestroyed.
		getHolder().removeCallback(this);
		stopPlayback();
	}

	public int getPlayheadTime() {
		return getCurrentPosition();
	}

	/** Called on each tick of the renderer's timer while the ad plays: reports rewinds and mute changes. */
	public void onImprTimer() {
		int position = getCurrentPosition();
		// Example: 5000 at the last tick and 3000 now means a rewind; a position that stays the
		// same or grows reports nothing.
		if (position < lastPosition) {
			renderer.onAdRewind();
		}
		lastPosition = position;

		if (isMuted() != muted) {
			// Flips the stored state so each change is reported once, not on every tick it lasts.
			// A volume of 0 counts as muted and any other value as unmuted.
			muted = !muted;
			if (muted) {
				renderer.onAdMuted();
			} else {
				renderer.onAdUnMuted();
			}
		}
	}

	private boolean isMuted() {
		// Only the music stream's volume is checked; the device's mute state as such is not.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickHandledByPlayer) {
			// Returning false leaves the touch unhandled, so views under this one can take it.
			return false;
		}
		// Only the finger lifting counts, so one tap reports one click; returning true claims the
		// gesture so the lift arrives here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			renderer.onAdViewClicked();
		}
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		renderer.onAdViewLoaded();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		renderer.onAdVideoViewComplete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Bundle info = new Bundle();
		info.putString(renderer.constants.INFO_KEY_ERROR_CODE(), renderer.constants.ERROR_UNKNOWN());
		info.putString(renderer.constants.INFO_KEY_ERROR_INFO(), "media player error " + what + ", " + extra);
		renderer.onAdVideoViewError(info);
		// Returning true tells VideoView the error was handled: it shows no error dialog of its
		// own and does not go on to report completion.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The ad cannot go on drawing once its surface is gone, so the renderer is told.
		renderer.onAdViewSurfaceDestroyed();
	}
}
