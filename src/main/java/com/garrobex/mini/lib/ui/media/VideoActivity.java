/*
 * Plays a video from the "video_url" intent extra full-screen in a VideoView, or hands the URL to
 * another activity. onCreate sets up the window and orientation, then initVideo picks a path by
 * testing the URL for substrings. One kind of URL is played directly. Three others are first
 * resolved to a stream URL by an AsyncTask that downloads a JSON document or HTML page off the
 * main thread and returns the result through onPostExecute; YouTube and every other URL start
 * another activity and finish this one. setUpVideo attaches the prepared, error and completion
 * listeners, and onPrepared calls playMainVideo at mCurrentPosition, which onPause,
 * onRetainCustomNonConfigurationInstance and onCreate carry across pauses and rotations.
 */
package com.garrobex.mini.lib.ui.media;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.model.ViddlerVideo;
import com.garrobex.mini.lib.ui.CardReaderActivity;
import com.garrobex.mini.lib.utils.Connectivity;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.fiveminlibrary.model.FiveMinVideo;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class VideoActivity.
 */
public class VideoActivity extends ActionBarActivity {
    private static final String TAG = "Engaget - VideoActivity";

    /**
     * From API level 9 the sensor variant is used, which lets the device turn to either portrait
     * direction; older releases get fixed portrait.
     */
    @SuppressLint ("InlinedApi")
    private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < 9
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Same choice as above for landscape: sensor landscape from API level 9, fixed landscape below
     * it.
     */
    @SuppressLint ("InlinedApi")
    private static final int LANDSCAPE_ORIENTATION = Build.VERSION.SDK_INT < 9
            ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    /**
     * Duration in seconds; 0 means unknown, and onPrepared then replaces it with the player's real
     * duration.
     */
    private double mVideoDuration = 0;

    /**
     * Playback position in milliseconds as VideoView reports it; onPause saves it, onCreate
     * restores it after rotation, and onRestart and onPrepared seek to it.
     */
    private int mCurrentPosition = 0;

    private VideoView mVideoView;

    private String mVideoUrl;

    /**
     * Holds whichever of the two model types was built for the current video, so it is typed
     * Object and cast where it is used.
     */
    private Object mCurrentVideo;

    /**
     * Taken from the VideoView in onPrepared and read by onPreparedListenerStartImmediately to
     * attach the player's display.
     */
    private SurfaceHolder mSurfaceHolder;

    private View mProgressLoading;

    /**
     * Raw URL from the intent; initVideo reads this field rather than its parameter in its last
     * two branches, so it must be set before initVideo is called.
     */
    private String currentVideoURL;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any value other than 0, 1 or 2 falls to the default branch and leaves the orientation
        // unchanged.
        final int orientation = ((MiniApplication)getApplication()).getVideoOrientation();
        // 0 = landscape, 1 = portrait, 2 = unspecified
        switch (orientation) {
            case 0:
                setRequestedOrientation(LANDSCAPE_ORIENTATION);
                break;
            case 1:
                setRequestedOrientation(PORTRAIT_ORIENTATION);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            default:
                break;
        }
        Log.d(TAG, "Enter onCreate");
        setContentView(R.layout.video_view);
        mProgressLoading = findViewById(R.id.progressVideoLoadingLayout);
        mVideoView = (VideoView) findViewById(R.id.surface_view);

        currentVideoURL = getIntent().getStringExtra("video_url");

        // finish() only schedules closing, so the steps after this branch still run when the extra
        // is missing.
        if (currentVideoURL == null) {
            tellUserOfError();
            finish();
        } else {
            initVideo(currentVideoURL);
        }

        // After a rotation, the position returned by onRetainCustomNonConfigurationInstance comes
        // back here as an Integer. Player preparation reports back later through a listener, so
        // this value is in place before onPrepared reads it.
        if (getLastCustomNonConfigurationInstance() != null) {
            mCurrentPosition = (Integer) getLastCustomNonConfigurationInstance();
        }

        // Any exception while getting or hiding the action bar is swallowed, so the video still
        // loads.
        try {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        } catch (Exception e) {
            //Do nothing
        }
    }

    /*
     * Determines the type of the video URL and sets up the video.
     */
    private void initVideo(String videoUri) {
        if (videoUri.startsWith("http://www.viddler.com")) {
            // viddler
            ViddlerVideo viddler = new ViddlerVideo();
            viddler.setUploadTime(System.currentTimeMillis() / 1000);
            viddler.setPublishTime(System.currentTimeMillis() / 1000);
            viddler.setVideoSource(videoUri);
            // A non-zero length means onPrepared keeps 100 rather than reading the real duration.
            viddler.setLength(100);
            mCurrentVideo = viddler;
            setUpViddlerVideo((ViddlerVideo)mCurrentVideo);
        } else if (videoUri.indexOf("on.garrobex.com/video") != -1 || videoUri.indexOf("/5min/") != -1) {
            // The loading overlay stays up until playMainVideo hides it; a failed lookup shows the
            // error dialog over it instead.
            showLoading();
            String fiveMinVideoId = UtilityMethods.extractFiveMinVideoId(videoUri);
            // TextUtils.isEmpty is true for null as well as "", so a URL with no usable id goes
            // straight to the error dialog.
            if (TextUtils.isEmpty(fiveMinVideoId)) {
                // invalid id
                tellUserOfError();
            } else {
                // get the url for the video on 5min
                String fiveMinUrl = "http://api.5min.com/video/" + fiveMinVideoId
                        + "/info.json?sid=FIVE_MIN_SID&skey=FIVE_MIN_SKEY";
                // An AsyncTask can execute only once, so a new one is made for each lookup; its
                // onPostExecute continues on the main thread.
                FetchFiveMinVideoURL fetchFiveMinVideoURL = new FetchFiveMinVideoURL();
                fetchFiveMinVideoURL.execute(fiveMinUrl);
            }
        } else if (videoUri.indexOf("instagram.com") != -1) {
            // Parse Instagram video url
            showLoading();
            // The page HTML is fetched and searched for a video meta tag in the background.
            ParseInstagram15MinVideoURL ParseInstagram15MinVideoURL = new ParseInstagram15MinVideoURL();
            ParseInstagram15MinVideoURL.execute(videoUri);
        } else if (videoUri.indexOf("vine.co") != -1) {
            showLoading();
            String vineEmbedPrefix = "/embed";
            int vineEmbedStart = videoUri.indexOf(vineEmbedPrefix);
            String currentVineVideoUri = videoUri;
            if (vineEmbedStart != -1) {
                currentVineVideoUri = videoUri.substring(0, vineEmbedStart);
            }
            ParseVineVideoURL ParseVineVideoURL = new ParseVineVideoURL();
            ParseVineVideoURL.execute(currentVineVideoUri);
        } else if (currentVideoURL.indexOf("youtube.com") != -1 || currentVideoURL.indexOf("youtu.be") != -1) {
            // Either resource flag sends the URL out through the generic intent from
            // UtilityMethods; otherwise the in-app YouTube player gets the extracted id as
            // "video_id".
            boolean isBB10 = getResources().getBoolean(R.bool.bool_bb10_settings);
            boolean isKindle = getResources().getBoolean(R.bool.bool_amazon);
            if (isBB10 || isKindle) {
                startActivity(UtilityMethods.getVideoViewIntent(this, currentVideoURL));
            } else {
                Intent intent = new Intent(this, YouTubePlayerActivity.class);
                String vid = YouTubePlayerActivity.getYouTubeVideoId(currentVideoURL);
                intent.putExtra("video_id", vid);
                startActivity(intent);
            }
            // This activity shows nothing for these URLs, so it closes once the other activity is
            // started.
            finish();//Destroy this activity;
        } else {
            // Any URL not matched above is passed as intent data to CardReaderActivity.
            Intent webViewIntent = new Intent(this, CardReaderActivity.class);
            webViewIntent.setData(Uri.parse(currentVideoURL));
            startActivity(webViewIntent);
            finish();//Destroy this activity;
        }
    }

    private String extractVimeoVideoId(String videoUrl) {
        String vimeoVideoId = null;
        int startIndex = videoUrl.lastIndexOf("=");
        if (startIndex == -1) {
            startIndex = videoUrl.lastIndexOf("/");
        }
        if (startIndex == -1) {
            Toast.makeText(this, "Sorry! Video cannot be played.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            vimeoVideoId = videoUrl.substring(startIndex + 1);
        }
        return vimeoVideoId;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Rotation pauses first, so the place onPause recorded is kept; a video still playing
        // here is paused and its place taken now.
        int currentPosition = mCurrentPosition;
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            currentPosition = mVideoView.getCurrentPosition();
        }
        // The int is boxed to an Integer, which onCreate unboxes.
        return currentPosition;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing on every onPause records the place that onRestart and a rotation resume from.
        if (mVideoView != null) {
            mVideoView.pause();
            mCurrentPosition = mVideoView.getCurrentPosition();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs when a stopped activity comes back; a video that is not playing is moved
        // back to the saved place and resumed.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.seekTo(mCurrentPosition);
            mVideoView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
        // Clearing the view lets each AsyncTask's onPostExecute and the posted start Runnable see
        // that the activity is gone and do nothing.
        mVideoView = null;
    }

    private void setUpViddlerVideo(ViddlerVideo video) {
        String videoUrl = video.getVideoSource();
        // Both callers set this length to 100, so the real duration is not read for these paths.
        double videoDuration = video.getLength();
        setUpVideo(videoUrl, videoDuration);
    }
    
    private void setUpFiveMinVideo(FiveMinVideo video) {
        String videoUrl = video.getVideoUrl();
        double videoDuration = video.getDuration();
        setUpVideo(videoUrl, videoDuration);
    }

    /**
     * Shared end point of all playback paths. setVideoURI starts preparing the stream; the
     * listeners attached here then start playback, show errors, or finish the activity at the end.
     * A new MediaController is attached on each call.
     */
    private void setUpVideo(String videoUrl, double videoDuration) {
        Log.d(TAG, "Enter set up video " + videoUrl);
        showLoading();
        mVideoUrl = videoUrl;
        mVideoDuration = videoDuration;
        Log.d(TAG, "Got video duration " + mVideoDuration);
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(onPreparedListener);
        mVideoView.setOnErrorListener(onErrorListener);
        mVideoView.setOnCompletionListener(onCompletionListener);
    }

    /**
     * The MediaPlayer calls onPrepared() when it's ready. When it's done, the video
     * starts playing.
     */
    private OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "Video " + mVideoUrl + " ready");
            // Only the paths that pass 0 get here; getDuration is in milliseconds and integer
            // division drops the rest, so 95500 ms becomes 95.
            if (mVideoDuration == 0) {
                mVideoDuration = mp.getDuration() / 1000;
                Log.d(TAG, "Got real video duration " + mVideoDuration);
            }
            mSurfaceHolder = mVideoView.getHolder();
            // Starts at 0 on first launch, or at the place restored from a rotation.
            playMainVideo(mCurrentPosition);
        }
    };

    /**
     * Starts the prepared player on the current surface right away, then plays the main video.
     */
    private OnPreparedListener onPreparedListenerStartImmediately = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts the given player on the saved surface, then playMainVideo starts the view
            // from position 0.
            if (mp != null) {
                mp.setDisplay(mSurfaceHolder);
                mp.start();
            }
            playMainVideo();
        }
    };

    /**
     * Convenience form that starts from the beginning.
     */
    public void playMainVideo() {
        playMainVideo(0);
    }

    /**
     * Hides the loading overlay and, if Connectivity reports the phone offline, finishes instead
     * of playing. Start is posted to the main looper so it runs after the current callback
     * returns; the Runnable then checks that the view was not released and is not already playing.
     */
    public void playMainVideo(final int finalPosition) {
        Log.d(TAG, "Starting main video");
        hideLoading();
        if (Connectivity.isPhoneOnlineToast(this)) {
            Handler handler = new Handler(getMainLooper());
            Runnable r = new Runnable() {
                public void run() {
                    if (mVideoView != null && !mVideoView.isPlaying()) {
                        mVideoView.setVisibility(View.VISIBLE);
                        mVideoView.start();
                        // The position is in milliseconds; seeking right after start resumes from
                        // a saved place.
                        mVideoView.seekTo(finalPosition);
                    }
                }
            };
            handler.post(r);
        } else {
            finish();
        }
    }

    /**
     * The MediaPlayer calls onCompletion() when it's finished playing
     */
    private OnCompletionListener onCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "Video finished");
            // Playback reaching its end closes the player screen.
            finish();
        }
    };

    /**
     * The media player has an error. Log it and tell the user the video cannot be played.
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Every error kind ends the same way: the overlay is hidden and the dialog is shown;
            // only the log line differs.
            hideLoading();
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                Log.e(TAG, "Error with video playback. Unspecified media player error.");
            } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                Log.e(TAG, "Error with video playback. Media server died.");
            } else {
                Log.e(TAG, "Error with video playback.");
            }
            tellUserOfError();
            // Returning true marks the error as handled, so the VideoView does not show its own
            // error dialog and the completion listener is not called.
            return true;
        }
    };

    /**
     * Phones get fixed landscape; other devices get all four sensor orientations.
     */
    public void setScreenOrientation(boolean isPhone) {
        if (isPhone) {
            // make activity landscape only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            // reset to 4-way, in case activity not destroyed on navigating back
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void tellUserOfError() {
        Log.d(TAG, "Entering  tellUserOfError");
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
        builder.setTitle(R.string.toast_video_cannot_play_dialog_title);
        builder.setMessage(getString(R.string.toast_video_cannot_play));
        // With cancel turned off, only the OK button can close the dialog, and it finishes the
        // activity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                VideoActivity.this.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void showLoading() {
        // Overlay shown while a URL is resolved or the stream is prepared.
        mProgressLoading.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        mProgressLoading.setVisibility(View.GONE);
    }

    class FetchFiveMinVideoURL extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... args) {
            InputStream myInput = null;
            try {
                URL url = new URL(args[0]);
                URLConnection urlConnection = url.openConnection();
                myInput = urlConnection.getInputStream();
                String vidUrl = UtilityMethods.convertStreamToString(myInput);
                if (vidUrl != null) {
                    // Parse the result and get the video URL.
                    try {
                        JSONObject mainObj = new JSONObject(vidUrl);
                        if (mainObj != null) {
                            JSONArray arrObj = mainObj.optJSONArray("items");
                            if (arrObj != null) {
                                int count = arrObj.length();
                                if (count > 0) {
                                    // If the first item is not an object, itemObj is null, and the
                                    // NullPointerException that follows is caught below and gives
                                    // null.
                                    JSONObject itemObj = arrObj.optJSONObject(0);
                                    String videoUrl = itemObj.optString("videoUrl");
                                    return videoUrl;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Logger.e("JSONException 4:" + e);
                    }
                }
            } catch (Exception e) {
                Logger.e("Exception:" + e.getMessage());
            } finally {
                // Runs on every exit, including the early return, so the stream is always closed;
                // close errors are ignored.
                if (myInput != null) {
                    try {
                        myInput.close();
                    } catch (Exception e) {}
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String fiveMinUrl) {
            // Nothing is left to show once onDestroy has let the video view go; a null result
            // shows the error, whose OK finishes the activity.
            if (mVideoView == null) {
                return;
            }
            if (fiveMinUrl != null) {
                FiveMinVideo video = new FiveMinVideo();
                video.setVideoUrl(fiveMinUrl);
                // A non-zero duration keeps onPrepared from reading the real one.
                video.setDuration(100);// assume to be 100 sec
                mCurrentVideo = video;
                setUpFiveMinVideo((FiveMinVideo) mCurrentVideo);
            } else {
                tellUserOfError();
            }
        }
    }
    
    /************* Parse Vine video url ******************/
     class ParseVineVideoURL extends AsyncTask<String, Integer, String> {

         /**
          * Tries two ways to find the stream. First the src value inside the first video element;
          * if the page has no video tag, the content value of the player-stream meta tag, cut at
          * the first '?'. Any missing end marker makes substring throw, and the catch turns that
          * into null.
          */
         @Override
         protected String doInBackground(String... args) {
             InputStream myInput = null;
             try {
                 URL url = new URL(args[0]);
                 URLConnection urlConnection = url.openConnection();
                 myInput = urlConnection.getInputStream();
                 String vineHtml = UtilityMethods.convertStreamToString(myInput);

                 if (vineHtml != null) {
                     String vinetag = "<video";
                     int startindex = vineHtml.indexOf(vinetag);
                     String tempString = null;
                     if(startindex != -1){//Use the first way to get video Directly 
                             int endindex = vineHtml.indexOf("/video>", startindex);
                             // Takes the text between "<video" and the next "/video>", which the
                             // closing "</video>" supplies; e.g. src="cdn.host/a.mp4" yields
                             // "cdn.host/a.mp4".
                             tempString = vineHtml.substring(startindex + vinetag.length(), endindex);
                             String vinetag1 = "src=\"";
                             startindex = tempString.indexOf(vinetag1);
                             startindex += vinetag1.length();
                             endindex = tempString.indexOf("\"", startindex);
                             tempString = tempString.substring(startindex, endindex);
                             if (!tempString.startsWith("http")) {
                                 tempString = "https://" + tempString;
                             }
                            return tempString;
                     }
                     else{
                         String vinetag2 = "\"twitter:player:stream\"";
                         int startindex1 = vineHtml.indexOf(vinetag2);
                         if(startindex1 != -1){
                             int endindex = vineHtml.indexOf(">", startindex1);
                             tempString = vineHtml.substring(startindex1 + vinetag2.length(), endindex);
                             String vinetag3 = "content=\"";
                             startindex1 = tempString.indexOf(vinetag3);
                             startindex1 += vinetag3.length();
                             endindex = tempString.indexOf("?", startindex1);
                             tempString = tempString.substring(startindex1, endindex);
                             if (!tempString.startsWith("http")) {
                                 tempString = "https://" + tempString;
                             }
                             return tempString;
                         }
                     }
                 }
             } catch (Exception e) {
                 Logger.e("Exception:" + e.getMessage());
             } finally {
                 if (myInput != null) {
                     try {
                         myInput.close();
                     } catch (Exception e) {}
                 }
             }
             // Reached when the page has neither tag or an exception was caught.
             return null;
         }

         @Override
         protected void onPostExecute(String videoUrl) {
             if (mVideoView == null) {
                 return;
             }
             if (videoUrl != null) {
                 // Duration 0 tells onPrepared to use the player's real duration.
                 setUpVideo(videoUrl, 0);
             } else {
                 tellUserOfError();
             }
         }
     }

    /************* Parse Instagram video url ******************/
    class ParseInstagram15MinVideoURL extends AsyncTask<String, Integer, String> {

        /**
         * Finds the og:video meta tag and returns its first quoted value; a page without the tag
         * gives null, which shows the error dialog.
         */
        @Override
        protected String doInBackground(String... args) {
            InputStream myInput = null;
            try {
                URL url = new URL(args[0]);
                URLConnection urlConnection = url.openConnection();
                myInput = urlConnection.getInputStream();
                String instagramHtml = UtilityMethods.convertStreamToString(myInput);
                if (instagramHtml != null) {
                    String instagramtag = "<meta property=\"og:video\"";
                    int startindex = instagramHtml.indexOf(instagramtag);
                    if (startindex == -1) {
                        // The Html does not have the tag.
                        return null;
                    }
                    int endindex = instagramHtml.indexOf("/>", startindex);
                    String tempString = instagramHtml.substring(
                            startindex + instagramtag.length(), endindex);
                    startindex = tempString.indexOf("\"") + 1;
                    endindex = tempString.indexOf("\"", startindex);
                    tempString = tempString.substring(startindex, endindex);

                    if (!tempString.startsWith("http")) {
                        tempString = "https://" + tempString;
                    }
                    return tempString;
                }
            } catch (Exception e) {
                Logger.e("Exception:" + e.getMessage());
            } finally {
                if (myInput != null) {
                    try {
                        myInput.close();
                    } catch (Exception e) {}
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String videoUrl) {
            if (mVideoView == null) {
                return;
            }
            if (videoUrl != null) {
                // As with the other page lookup, duration 0 lets onPrepared read the real length.
                setUpVideo(videoUrl, 0);
            } else {
                tellUserOfError();
            }

        }
    }
}
