/*
 * Shows a card whose thumbnail is an animated GIF, drawn by loading a small HTML page into a web
 * view rather than an image view. After the headline fields are bound, loadThumbnail looks up the
 * thumbnail URL and, when it ends in ".gif", posts it to mHandler, which builds the page and sets
 * up the web view. Because the web view takes the touches, a gesture detector fed from its touch
 * listener turns a single tap into a click on the card view. newView must run before bindView,
 * since it sets both the web view and the detector.
 */
package com.garrobex.mini.lib.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mini.lib.widget.EWebView;

/**
 * View class to display a GIF Image Card
 */
public class GIFCard extends HeadlineCard implements
        GestureDetector.OnGestureListener {
    private GestureDetectorCompat mDetector;
    private EWebView gifthumbnail;

    public GIFCard(boolean isFlipped) {
        super(isFlipped);
    }

    @Override
    public View getCardContent(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_gif, null);
    }

    @Override
    public View newView(Context context) {
        View v = super.newView(context);
        gifthumbnail = (EWebView) v.findViewById(R.id.gifimage_card_thumbnail);
        mDetector = new GestureDetectorCompat(context, this);
        return v;
    }

    @Override
    public void bindView(Context context, Cursor c) {
        super.bindView(context, c);
        loadThumbnail(context);
        gifthumbnail.refresh();

    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the card, and the page loads only after loadThumbnail has returned and the queued
     * message is handled. Only messages whose what is 200 are acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                String imgUrl = (String)msg.obj;
                // The URL is HTML-escaped before it goes into the src attribute, so quotes or
                // angle brackets in it cannot break the markup.
                String htmlData = "<html><body bgcolor=\"white\"><div align=\"center\"> <img src=\"" + TextUtils.htmlEncode(imgUrl)
                                + "\" style=\"height:100%\" ></div></body></html>";
                gifthumbnail.setVerticalScrollBarEnabled(false);
                gifthumbnail.setHorizontalScrollBarEnabled(false);
                gifthumbnail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                gifthumbnail.getSettings().setJavaScriptEnabled(true);
                gifthumbnail.setInitialScale(100);
                gifthumbnail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning the detector's result leaves the web view any event the
                        // detector does not consume: onDown returns false, so a press still
                        // reaches it, while a single tap ends in onSingleTapUp, which returns
                        // true.
                        return v.getId() == R.id.gifimage_card_thumbnail ? mDetector.onTouchEvent(event) : false;
                    }
                });

                gifthumbnail.getSettings().setSupportZoom(false);
                gifthumbnail.getSettings().setBuiltInZoomControls(true);
                gifthumbnail.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
            }
        }
    };


    protected void loadThumbnail(Context context) {
        String imgUrl = UtilityMethods.getCardThumbnailUrl(context, "" + getUuid());
        // The suffix check is case-sensitive, so ".GIF" posts nothing and leaves the web view as
        // it was.
        if (imgUrl != null && imgUrl.endsWith(".gif")) {
            Message msg = new Message();
            msg.what = 200;
            msg.obj = imgUrl;
            mHandler.sendMessage(msg);

        }
    }

    @Override
    public CardType getCardType() {
        return CardType.GIF_IMAGE;
    }

    @Override
    public String getCardTypeString() {
        // The else pairs with the inner equals check, so a null or other state keeps the base
        // label.
        String result = "Image card";
        if (mCardTypeState != null)
            if (mCardTypeState.equals("breaking")) {
                result = "Image card - Breaking";
        } else if (mCardTypeState.equals("sponsored")) {
                result = "Image card - Sponsored";
        }

        return result;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    //The web view takes the touch events, so a single tap is passed on to the card view as a click.
    public boolean onSingleTapUp(MotionEvent e) {
        mCardView.performClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }
}
