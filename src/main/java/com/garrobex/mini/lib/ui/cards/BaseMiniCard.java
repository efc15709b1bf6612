/*
 * Abstract card that fills the parts a card shows on top of Card: a headline whose links can be
 * tapped, a source row with name, favicon and relative publish time, a breaking or sponsored state
 * label, and, on flipped cards only, a row of share icons. newView must run before bindView,
 * because newView looks up the child views in the layout that Card.newView inflated and keeps them
 * in fields. bindView then reads the uuid, source URL, card URL and display columns from the
 * current cursor row and fills those views. The stored card URL feeds every share method, while
 * the source URL drives the source row and openSource. Which share icons appear depends on the
 * application-wide MiniApplication.shareIntents flags, read again at each bind.
 */
package com.garrobex.mini.lib.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.network.NetworkCache;
import com.garrobex.mini.lib.ui.CardReaderActivity;
import com.garrobex.mini.lib.ui.MiniMainActivity;
import com.garrobex.mini.lib.utils.DateTimeUtil;
import com.garrobex.mini.lib.utils.ShareUtils;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mini.lib.widget.AvatarImageView;
import com.garrobex.mini.lib.widget.CustomIntentChooser;

public abstract class BaseMiniCard extends Card {

    /**
     * Taken from the card_url column at bind time and used only by the share methods, never by the
     * source button.
     */
    private String mCardUrl;

    // Google+, Hangouts, Pinterest, Reddit, email
    private ImageView mImageShareGPlus; // gplus, Google Plus
    private ImageView mImageSourceHangouts; // Hangouts
    private ImageView mImageSourcePinterest; // Pinterest
    private ImageView mImageShareReddit; // Reddit
    private ImageView mImageShareEmail; // email

    protected ViewGroup mLayoutSource;
    protected TextView  mTextSource;
    /**
     * From the source_url column; a non-empty value is what makes the source name row visible and
     * lets openSource act.
     */
    private String mSourceUrl;

    /**
     * Card id from the uuid column, returned by getUuid and sent along with the webview metric in
     * openSource.
     */
    private String mUuid;

    /**
     * Label above the card for the state column; shown only for the breaking and sponsored states.
     */
    private TextView mTextState;

    /**
     * Fixed at construction; true shows the share row in initShareLayout and false hides it.
     * CardCursorAdapter builds its cards through CardUtil with false.
     */
    protected final boolean mIsFlipped;
    protected TextView textHeadline;

    protected ImageView sourceArrow;
    /**
     * Hidden whenever the share row is shown on a flipped card.
     */
    protected ImageView frontShareSource;

    private RelativeLayout mLayoutShare;
    private ImageView mImageSourceTwitter;
    private ImageView mImageSourceFacebook;
    protected TextView publishedSource;

    private AvatarImageView mImageSourceFavicon;

    public BaseMiniCard(boolean isFlipped) {
        mIsFlipped = isFlipped;
    }

    @Override
    public View newView(Context context) {
        // Card.newView inflates card_layout into mCardView and returns it, so view and mCardView
        // are the same root here and every lookup below must come after this call.
        View view = super.newView(context);

        mLayoutSource = (ViewGroup) mCardView.findViewById(R.id.card_layout_source);
        textHeadline = (TextView) view.findViewById(R.id.text_card_headline);
        mTextState = (TextView) mCardView.findViewById(R.id.text_card_state);
        mTextSource = (TextView) mCardView.findViewById(R.id.text_card_source);
        mImageSourceFavicon = (AvatarImageView) mCardView.findViewById(R.id.image_card_source);
        mLayoutShare = (RelativeLayout) mCardView.findViewById(R.id.card_layout_share);
        publishedSource = (TextView) mCardView.findViewById(R.id.text_card_published_source);
        frontShareSource = (ImageView) mCardView.findViewById(R.id.front_share_source);
        sourceArrow = (ImageView) mCardView.findViewById(R.id.frame_source_arrow);

        // The share icons are looked up inside the share row rather than the whole card.
        mImageSourceTwitter = (ImageView) mLayoutShare.findViewById(R.id.image_card_share_twitter);
        mImageSourceFacebook = (ImageView) mLayoutShare.findViewById(R.id.image_card_share_facebook);
        mImageShareGPlus = (ImageView) mLayoutShare.findViewById(R.id.image_card_share_gplus);
        mImageSourceHangouts = (ImageView) mLayoutShare.findViewById(R.id.image_card_share_hangout);
        mImageSourcePinterest = (ImageView) mLayoutShare.findViewById(R.id.image_card_share_pinterest);
        mImageShareReddit = (ImageView) mLayoutShare.findViewById(R.id.image_card_share_reddit);
        mImageShareEmail = (ImageView) mLayoutShare.findViewById(R.id.image_card_share_email);

        return view;
    }

    @Override
    public void bindView(final Context context, Cursor cursor) {
        super.bindView(context, cursor);

        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the
        // cursor must carry these and the display columns read below; CardUtil.PROJECTION_CARDS
        // lists all of them.
        mUuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        mSourceUrl = cursor.getString(cursor.getColumnIndexOrThrow("source_url"));  //use this url for source button.
        mCardUrl = cursor.getString(cursor.getColumnIndexOrThrow("card_url"));          //this url is used for sharing.

        // Layouts without a headline view skip this block; a null or empty content_text hides the
        // headline.
        if (textHeadline != null) {
            String headlineTxt = cursor.getString(cursor.getColumnIndexOrThrow("content_text"));

            if (!TextUtils.isEmpty(headlineTxt)) {
                textHeadline.setText(headlineTxt);

                // Points out all URLs and links
                if (headlineTxt.indexOf("://") != -1 || headlineTxt.indexOf("www.") != -1) {

                    // So we can link correctly but still have card clickable
                    textHeadline.setClickable(false);
                    textHeadline.setLinksClickable(true);
                    textHeadline.setMovementMethod(new UtilityMethods.MovementCheck());

                    Spanned text = (Spanned) textHeadline.getText();

                    // Taps on plain text outside a link call performClick on the card root, so the
                    // headline still opens the card like the rest of it.
                    UtilityMethods.updateURLLinkColor(context, (Spannable)text, new UtilityMethods.NONURLSpanClickListener() {
                        @Override
                        public void onClick() {
                            mCardView.performClick();
                        }
                    });

                } else {
                    // Plain text: link handling is cleared because a recycled view may still carry
                    // the movement method from an earlier row with links.
                    textHeadline.setClickable(false);
                    textHeadline.setLinksClickable(false);
                    textHeadline.setMovementMethod(null);
                }


                textHeadline.setVisibility(View.VISIBLE);
            }
            else {
                textHeadline.setVisibility(View.GONE);
            }
        }

        if (mLayoutSource != null) {
            mLayoutSource.setVisibility(View.VISIBLE);

            // The stored creation time and the current clock are handed to DateTimeUtil, which
            // turns them into the short relative string shown beside the source.
            long createdTimeSecs = cursor.getLong(cursor.getColumnIndexOrThrow("created_unix"));
            long nowTimeSecs = System.currentTimeMillis();

            publishedSource.setText(DateTimeUtil.getRelativeTimeShortFormatString(createdTimeSecs, nowTimeSecs));
            publishedSource.setVisibility(View.VISIBLE);

            // The source name and arrow show only when both source_url and source_name are
            // non-empty; either one missing hides both.
            if (!TextUtils.isEmpty(mSourceUrl)) {
                String src = cursor.getString(cursor.getColumnIndexOrThrow("source_name"));

                if(src == null || src.length() == 0) {
                    mTextSource.setVisibility(View.GONE);
                    sourceArrow.setVisibility(View.GONE);
                }
                else {
                    mTextSource.setText(cursor.getString(cursor.getColumnIndexOrThrow("source_name")));

                    if (mImageSourceFavicon != null) {
                        String sourceIconURL = cursor.getString(cursor.getColumnIndexOrThrow("source_favicon"));

                        // A non-empty favicon URL is handed to NetworkCache to fill the view; an
                        // empty one hides the favicon.
                        if (!TextUtils.isEmpty(sourceIconURL)) {
                            mImageSourceFavicon.setVisibility(View.VISIBLE);
                            NetworkCache.getInstance().loadImage(sourceIconURL,mImageSourceFavicon);
                        } else {
                            mImageSourceFavicon.setVisibility(View.GONE);
                        }
                    }

                    mTextSource.setVisibility(View.VISIBLE);
                    sourceArrow.setVisibility(View.VISIBLE);
                }
            }
            else {
                mTextSource.setVisibility(View.GONE);
                sourceArrow.setVisibility(View.GONE);
            }
        }

        // The share row is rebuilt on each bind, so a recycled view picks up the current share
        // flags, and its touch listeners capture this bind's context.
        initShareLayout(context);

        // The value is also kept in the public mCardTypeState field. "breaking" and "sponsored"
        // each get their own underline, text, colour and left padding; any other value, including
        // null, hides the label, since equals on the literal handles null.
        mCardTypeState = cursor.getString(cursor.getColumnIndexOrThrow("states"));
        if ("breaking".equals(mCardTypeState)) {
            mTextState.setBackgroundResource(R.drawable.underline_breaking);
            mTextState.setText(R.string.card_state_breaking);
            mTextState.setTextColor(context.getResources().getColor(R.color.breaking));
            mTextState.setPadding(context.getResources().getDimensionPixelSize(R.dimen.card_state_padding_left),0,0,0);
            mTextState.setVisibility(View.VISIBLE);
        }
        else if ("sponsored".equals(mCardTypeState)) {
            mTextState.setBackgroundResource(R.drawable.underline_sponsored);
            mTextState.setText(R.string.card_state_sponsored);
            mTextState.setTextColor(context.getResources().getColor(R.color.sponsored));
            mTextState.setPadding(context.getResources().getDimensionPixelSize(R.dimen.card_state_padding_left),0,0,0);
            mTextState.setVisibility(View.VISIBLE);
        }
        else {
            mTextState.setVisibility(View.GONE);
        }
    }

    public String getUuid() {
        return mUuid;
    }

    public String getHeadline() {
        // Gives an empty string when the layout has no headline view; otherwise the text currently
        // in the view.
        return textHeadline != null ? textHeadline.getText().toString() : "";
    }

    public String getSource() {
        // Returns the source URL, not the source name.
        return mSourceUrl;
    }

    /**
     * Re-runs the share row setup with the current shareIntents flags without needing a cursor;
     * does nothing when the layout has no share row.
     */
    public void updateShareLayout(Context ctx) {
        if (mLayoutShare != null)
            initShareLayout(ctx);
    }

    public void openSource(Context context) {
        // Nothing happens for an empty source URL. The check looks for any app that can view the
        // URL, but when one exists the card opens its own CardReaderActivity instead; otherwise a
        // toast is shown.
        if (!TextUtils.isEmpty(mSourceUrl)) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);

            viewIntent.setData(Uri.parse(mSourceUrl));
            if (UtilityMethods.isIntentAvailable(context, viewIntent)) {
                // The uuid goes with the event so the metric can be tied to this card.
                MetricHelper.trackEvent("click link to webview", getUuid()); //user has clicked on the link title to go to the webview. Track.

                Intent webIntent = new Intent(context, CardReaderActivity.class);

                // The URL travels as the intent's action rather than its data.
                webIntent.setAction(mSourceUrl);
                // The context is cast to Activity right after this for the slide-in transition, so
                // openSource needs an Activity context.
                context.startActivity(webIntent);
                ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
            } else {
                Toast.makeText(context, R.string.toast_no_app_installed_source, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds a share row of at most four icons. Twitter, Facebook and Google+ follow
     * shareIntents[0] to [2] and email is always shown, so counter is 1 to 4 after the first pass.
     * Hangouts, Pinterest and Reddit (flags 3 to 5) are first hidden, then used in that order to
     * fill the free slots up to four.
     */
    private void initShareLayout(final Context context) {
        if (mLayoutShare != null) {
            if (mIsFlipped) {

                if (frontShareSource != null) {
                    frontShareSource.setVisibility(View.GONE);
                }

                mLayoutShare.setVisibility(View.VISIBLE);

                int counter = 0;
                //now we read the available share targets and build the share row.
                if (MiniApplication.shareIntents[0]) {
                    mImageSourceTwitter.setVisibility(View.VISIBLE);
                    counter++;
                }
                else {
                    mImageSourceTwitter.setVisibility(View.GONE);
                }

                if (MiniApplication.shareIntents[1]) {
                    mImageSourceFacebook.setVisibility(View.VISIBLE);
                    counter++;
                }
                else {
                    mImageSourceFacebook.setVisibility(View.GONE);
                }

                if (MiniApplication.shareIntents[2]) {
                    mImageShareGPlus.setVisibility(View.VISIBLE);
                    counter++;
                }
                else {
                    mImageShareGPlus.setVisibility(View.GONE);
                }

                // Email is counted unconditionally, so counter is never 0 in the branches below.
                mImageShareEmail.setVisibility(View.VISIBLE);
                counter++;

                mImageSourceHangouts.setVisibility(View.GONE);
                mImageSourcePinterest.setVisibility(View.GONE);
                mImageShareReddit.setVisibility(View.GONE);

                // A count of 4 means all three main targets plus email, so no extra icon fits.
                // Example: with only Twitter and email, counter is 2; if flags 3 and 5 are set and
                // flag 4 is clear, Hangouts makes it 3, Pinterest stays hidden and Reddit makes it
                // 4.
                if (counter > 3) {
                    //do nothing

                } else if (counter == 1) {

                    // With only email counted, all three extras fit within four icons, so no limit
                    // is checked in this branch.
                    if (MiniApplication.shareIntents[3]) {
                        mImageSourceHangouts.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageSourceHangouts.setVisibility(View.GONE);
                    }

                    if (MiniApplication.shareIntents[4]) {
                        mImageSourcePinterest.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageSourcePinterest.setVisibility(View.GONE);
                    }

                    if (MiniApplication.shareIntents[5]) {
                        mImageShareReddit.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageShareReddit.setVisibility(View.GONE);
                    }

                } else if (counter == 2) {

                    // With two counted, Hangouts always fits; the limit checks keep the Pinterest
                    // and Reddit tests from passing four.
                    if (MiniApplication.shareIntents[3]) {
                        mImageSourceHangouts.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageSourceHangouts.setVisibility(View.GONE);
                    }

                    if (counter < 4 && MiniApplication.shareIntents[4]) {
                        mImageSourcePinterest.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageSourcePinterest.setVisibility(View.GONE);
                    }

                    if (counter < 4 && MiniApplication.shareIntents[5]) {
                        mImageShareReddit.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageShareReddit.setVisibility(View.GONE);
                    }

                } else if (counter == 3) {

                    // One slot is left: the first set flag among 3, 4 and 5 takes it. Example:
                    // Hangouts clear with Pinterest and Reddit set shows only Pinterest.
                    if (counter < 4 && MiniApplication.shareIntents[3]) {
                        mImageSourceHangouts.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageSourceHangouts.setVisibility(View.GONE);
                    }

                    if (counter < 4 && MiniApplication.shareIntents[4]) {
                        mImageSourcePinterest.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageSourcePinterest.setVisibility(View.GONE);
                    }

                    if (counter < 4 && MiniApplication.shareIntents[5]) {
                        mImageShareReddit.setVisibility(View.VISIBLE);
                        counter++;
                    } else {
                        mImageShareReddit.setVisibility(View.GONE);
                    }
                }

                //now to set up the touch listener for each sharing icon,

                //twitter touch listener
                mImageSourceTwitter.setOnTouchListener(new View.OnTouchListener() {
                    // Each icon shares on ACTION_DOWN instead of on release. Returning true for
                    // every event consumes the whole gesture, so the tap does not also reach the
                    // card's own click listener. The view id passed to shareCard tells ShareUtils
                    // which target was tapped. Each bind replaces the previous listener.
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                MetricHelper.trackEvent("share by Twitter selected");
                                shareCard(context, view.getId());
                            } break;
                        }
                        return true;
                    }
                });
                //facebook touch listener
                mImageSourceFacebook.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                MetricHelper.trackEvent("share by Facebook selected");
                                shareCard(context, view.getId());
                            } break;
                        }
                        return true;
                    }
                });
                //gplus touch listener
                mImageShareGPlus.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                MetricHelper.trackEvent("share by Google Plus selected");
                                shareCard(context, view.getId());
                            } break;
                        }
                        return true;
                    }
                });

                //Hangouts touch listener
                mImageSourceHangouts.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                MetricHelper.trackEvent("share by Hangouts"); //user has clicked on share via hangouts
                                shareCard(context, view.getId());
                            } break;
                        }
                        return true;
                    }
                });

                //pinterest touchlistener
                mImageSourcePinterest.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                MetricHelper.trackEvent("share by Pinterest"); //user has clicked on share via pinterest
                                shareCard(context, view.getId());
                            } break;
                        }
                        return true;
                    }
                });

                //reddit touchlistener
                mImageShareReddit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                MetricHelper.trackEvent("share by Reddit");
                                shareCard(context, view.getId());
                            } break;
                        }
                        return true;
                    }
                });

                //email touchlistener
                mImageShareEmail.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch(motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                MetricHelper.trackEvent("share by email selected");
                                shareCard(context, view.getId());
                            } break;
                        }
                        return true;
                    }
                });

            } else {
                // Unflipped cards hide the whole share row.
                mLayoutShare.setVisibility(View.GONE);
            }
        }
    }

    protected void shareCard(Context context, int resId) {
        // Shares the headline text now shown together with the card_url value, not the source URL;
        // resId is the tapped icon's view id.
        ShareUtils.shareCard(context, resId, textHeadline.getText().toString(), mCardUrl);
    }

    public Intent getShareIntent(Context context){
        // Builds the share intent from the same headline and card URL as shareCard and returns it
        // for the caller to start.
        return ShareUtils.getShareIntent(context, textHeadline.getText().toString(), mCardUrl);
    }

    public void openShareBox(Context context) {
        // Only a MiniMainActivity context opens its share chooser in send mode; any other context
        // does nothing.
        if(context instanceof MiniMainActivity){
            ((MiniMainActivity) context).shareCard(textHeadline.getText().toString(), mCardUrl, CustomIntentChooser.INTENT_SEND);
        }
    }
}
