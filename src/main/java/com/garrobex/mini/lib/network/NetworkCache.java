/*
 * Loads images into views through the shared Volley loader owned by AOLImageLoader, and saves
 * remote images under the external storage folder Mini/Images. loadImage decodes inline data URIs
 * itself and hands real URLs to Volley, painting a white placeholder when no bitmap is available.
 * downloadAndShareImage fetches a bitmap through Volley, re-encodes it to a file and opens a share
 * chooser for it. downloadAndSaveImage runs a background task that streams the raw bytes into the
 * same folder and reports the saved path to a listener. AOLImageLoader.init must run before any
 * Volley path, or getImageLoader throws IllegalStateException. Both save paths skip writing when a
 * file of the same name is already present.
 */
package com.garrobex.mini.lib.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mini.lib.utils.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class NetworkCache {
	private static final String TAG = "NetworkCache";
	
	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	protected static NetworkCache instance;
	public static NetworkCache getInstance() {
		if (instance == null) {
			instance = new NetworkCache();
		}
		return instance;
	}
	
	/**
	 * Get request queue
	 * @return RequestQueue
	 */
	public RequestQueue getRequestQueue() {
		// Delegates to AOLImageLoader, which throws IllegalStateException until
		// AOLImageLoader.init has run.
		return AOLImageLoader.getRequestQueue();
	}
	
	/**
	 * Get the image loader from Volley
	 * @return ImageLoader
	 */
	public ImageLoader getImageLoader() {
		return AOLImageLoader.getImageLoader();
	}
	
    /**
     * Load the image into the provided imageview
     * @param url
     * @param imgView
     *
     */

    public void loadImage(String url, final ImageView imgView) {
        // A null or empty URL leaves the view unchanged.
        if(!TextUtils.isEmpty(url))
        {
            if(url.startsWith("data:image"))
            {
                Bitmap theImage = null;
                try {
                    // Decodes everything after the first comma as Base64, for example the data
                    // part of "data:image/png;base64,<data>". If there is no comma, indexOf
                    // returns -1 and the whole string is decoded. Flag 0 is Base64.DEFAULT.
                    byte[] decodedString = Base64.decode(url.substring(url.indexOf(",") + 1, url.length()),0);
                    theImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }
                catch(Exception e){

                }
                // A Base64 error or bytes that BitmapFactory cannot decode leave theImage null,
                // and the view then gets the white placeholder.
                if(null != theImage){
                    // 160 is Android's medium-density baseline, so the bitmap is scaled as if it
                    // had been made for a 160 dpi screen.
                    theImage.setDensity(160);
                    imgView.setImageBitmap(theImage);
                }else{
                    imgView.setImageDrawable(new ColorDrawable(Color.WHITE));
                }
            }
            else if(URLUtil.isValidUrl(url))
            {
                // URLs containing either CDN host are requested with a maximum of 300 by 300, so
                // Volley decodes them scaled down to fit. Every other URL loads at full size.
                if(url.indexOf("aolcdn.com") != -1 || url.indexOf("blogcdn.com") != -1)
                    getImageLoader().get(url, new ImageLoader.ImageListener() {
                        // Errors are ignored, so the view keeps whatever it was already showing.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response,
                                               boolean isImmediate) {
                            // Volley can call onResponse first with a null bitmap when the image
                            // is not cached. That call paints the white placeholder, and the later
                            // call with the bitmap replaces it.
                            Bitmap theImage = response.getBitmap();
                            if(null != theImage){
                                theImage.setDensity(160);
                                imgView.setImageBitmap(theImage);
                            }else{
                                imgView.setImageDrawable(new ColorDrawable(Color.WHITE));
                            }
                        }
                    }, 300,300);
                else
                    getImageLoader().get(url, new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response,
                                               boolean isImmediate) {
                            Bitmap theImage = response.getBitmap();
                            if(null != theImage){
                                theImage.setDensity(160);
                                imgView.setImageBitmap(theImage);
                            } else{
                                imgView.setImageDrawable(new ColorDrawable(Color.WHITE));
                            }
                        }
                    });
            }
            else
            {
                // A string that is neither a data URI nor a valid URL gets the white placeholder.
                imgView.setImageDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }

    /**
     * Download and Save Image to SDCard
     * @param ctx
     * @param downloadUrl
     *
     */
    public static boolean downloadAndSaveImage(final Context ctx, final String downloadUrl, final GIFImageListener listener) {
    	// The task writes into the external storage folder and reports through the listener. The
    	// context and listener are set before execute because doInBackground and onPostExecute use
    	// them.
    	FetchGIFImageTask task = new FetchGIFImageTask();
    	task.setContext(ctx);
    	task.setUpdateListener(listener);
    	task.execute(downloadUrl);
    	// True only means the task was started. The actual outcome reaches the listener as a path
    	// or null.
    	return true;
  
    }
    
    /**
     * Copies the input stream into the output stream
     * @param input
     * @param output
     * @return the number of bytes copied
     * @throws IOException
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Copies in 4 KiB chunks until read returns -1, then returns the total. For example, 10,000
     * bytes arrive as 4096, 4096 and 1808, giving 10,000. Neither stream is closed here, so the
     * caller owns both.
     */
    public static int copy(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		int count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

    /**
     * Download and Share Image
     * @param ctx
     * @param downloadUrl
     * @param title
     * @param link
     *
     */

    public boolean downloadAndShareImage(final Context ctx, final String downloadUrl, final String title, final String link) {
        final String path = Environment.getExternalStorageDirectory().toString();
        if(path == null)
            return false;
        else{
            // The file name is the text after the last slash, so ".../pics/cat.jpg" gives
            // "cat.jpg". A URL ending in a slash gives an empty name.
            final String filename = downloadUrl != null
                    ? downloadUrl.substring(downloadUrl.lastIndexOf("/")+1,downloadUrl.length()) : null;
            // The request runs asynchronously, and the method returns true as soon as it is
            // queued, before any file exists. On a Volley error nothing is saved or shared.
            getImageLoader().get(downloadUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response,
                                       boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley first reports a cache miss with no bitmap; wait for the real one
                    if (bitmap == null)
                        return;
                    try {
                        OutputStream fOut = null;
                        Uri uri = null;
                        // This is the same folder FetchGIFImageTask writes to, so a file saved by
                        // either path is found and reused by the other.
                        String relativePath = path+"/Mini/Images/";
                        File engadgetDirectory = new File(relativePath);
                        if(!engadgetDirectory.exists()){
                            engadgetDirectory.mkdirs();
                        }

                        File file = new File(relativePath, filename);
                        // An existing file with this name is shared as it is, without re-encoding.
                        if(!file.exists()){
                            try {
                                fOut = new FileOutputStream(file);

                                // JPEG is written at quality 75; any other image is written
                                // losslessly as PNG.
                                if (filename.endsWith(".jpg") || filename.endsWith(".jpeg"))
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
                                else
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                                fOut.flush();
                                fOut.close();

                              	uri = Uri.fromFile(file);
                                // Asks the media scanner to add the new file.
                                ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A file left half written is closed and removed, so a later share
                                // does not take it as saved.
                                if (uri == null && fOut != null) {
                                    try { fOut.close(); } catch (Exception ce) { }
                                    file.delete();
                                }
                            }
                        }
                        else {
                            uri = Uri.fromFile(file);
                        }
                        // ShareUtils builds the share intent from the title and link, and the
                        // saved image is then attached to it as its stream.
                        Intent shareIntent = ShareUtils.getShareIntent(ctx, title, link);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // uri stays null only when writing the file failed, and in that case no
                        // chooser opens.
                        if(uri != null)
                            ctx.startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
    }
    
	
    /**
     * Receives the saved file's path from FetchGIFImageTask.onPostExecute, or null when the
     * download failed.
     */
    public interface GIFImageListener{
    	void updateUI(String path);
    }
    
    
    /*
     * AsyncTask class definition of fetching a GIF image through URL
     */
    
    static class FetchGIFImageTask extends AsyncTask<String, Integer, Boolean> {
    	/**
    	 * relativePath and filename are set on the background thread in doInBackground and read in
    	 * onPostExecute on the main thread. AsyncTask makes those writes visible to the main
    	 * thread.
    	 */
    	String relativePath;
    	String filename;
    	GIFImageListener listener;
    	/**
    	 * Kept in a field so that the finally block can close it on every exit path.
    	 */
    	InputStream myInput = null;
    	Context ctx;
    	public void setContext(Context mctx){
    		ctx = mctx;
    	}
    	
    	public void setUpdateListener(GIFImageListener plistener){
    		listener = plistener;
    	}
    	
        @Override
        protected Boolean doInBackground(String... urlString) {
        	// Only the first URL passed to execute is used.
        	String downloadUrl = urlString[0];
        	String path = Environment.getExternalStorageDirectory().toString();
            filename = downloadUrl != null
                    ? downloadUrl.substring(downloadUrl.lastIndexOf("/")+1,downloadUrl.length()) : null;
        	try {
        		OutputStream fOut = null;
        		URL url = new URL(downloadUrl);
        	    // The connection is opened even when the file already exists. In that case nothing
        	    // is read from it, and finally closes it.
        	    myInput = url.openConnection().getInputStream();
        	    try {
        	    	relativePath = path+"/Mini/Images/";
                    File engadgetDirectory = new File(relativePath);
                    if(!engadgetDirectory.exists()){
                        engadgetDirectory.mkdirs();
                    }

                    File file = new File(relativePath, filename);
                    if(!file.exists()){
                        fOut = new FileOutputStream(file);
                        // Raw bytes are copied, so the file keeps the source's exact format.
                        // downloadAndShareImage instead re-encodes a decoded bitmap.
                        NetworkCache.copy(myInput, fOut);
                        fOut.flush();
                        fOut.close();
                        // fOut is nulled after closing, so if the media-scan broadcast then fails,
                        // the catch block does not delete a file that was written completely.
                        fOut = null;

                        Uri uri = Uri.fromFile(file);
                        // Asks the media scanner to add the new file.
                        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    // Also returns true when the file already existed and nothing was written.
                    return true;

                } catch (Exception e) {
                    // A failure while writing falls through to return false below. A file left
                    // half written is closed and removed, so a later call does not take it as saved.
                    e.printStackTrace();
                    if (fOut != null) {
                        try { fOut.close(); } catch (Exception ce) { }
                        new File(relativePath, filename).delete();
                    }
                }
        	}catch (Exception e) {
                // Reached when the URL is malformed or the connection cannot be opened, before any
                // file is touched.
                return false;
            } finally {
            	if(myInput != null){
            		try {
            			myInput.close();
            		}catch (Exception e) {
                        
            		}
            	}
            }
        	// Reached only after the inner catch has handled a failure while writing.
        	return false;
        }

        
        /**
         * Runs on the main thread. The listener gets the saved file's path built from the fields
         * set in doInBackground, or null when the download failed, so a listener must have been set.
         */
        protected void onPostExecute(final Boolean value) {
        	final String path = value ? "file://"+relativePath+filename : null;
        	listener.updateUI(path);            
        }
    }
    
    
}
