/*
 * Shows a tweet card. newView points the inherited textHeadline at the tweet text view and finds
 * the tweeter, avatar, time and share views. bindView runs HeadlineCard's binding first, then
 * shows the tweet's own time and share button when the row has no comment, sets the lowercased
 * handle and the source favicon, and shows the source layout only on flipped cards. Its share
 * button is hidden for flipped cards at the very end, after the comment branch may have shown it.
 */
package com.garrobex.mini.lib.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.network.NetworkCache;
import com.garrobex.mini.lib.utils.DateTimeUtil;
import com.garrobex.mini.lib.widget.AvatarImageView;

import java.util.Locale;

/**
 * View class to display a Twitter Card
 */
public class TwitterCard extends HeadlineCard {
    TextView textTweeter;
    TextView publishedTweet;
    AvatarImageView twitterAvatar;
    ImageView frontShareTweet;
    /**
     * This field hides HeadlineCard's field of the same name; both are looked up by the same id,
     * so both refer to the same view.
     */
    View layoutAuthorComment;

    public TwitterCard(boolean isFlipped) {
        super(isFlipped);
    }

    @Override
    public View getCardContent(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_twitter, null);
    }

    @Override
    public View newView(Context context) {
        View v = super.newView(context);
        layoutAuthorComment = v.findViewById(R.id.card_layout_editor_comment);
        // After this, any later write through textHeadline, including the one in the base classes'
        // bindView, goes to the tweet text view.
        textHeadline = (TextView) v.findViewById(R.id.text_card_tweet);
        textTweeter = (TextView) v.findViewById(R.id.text_card_tweeter);
        twitterAvatar = (AvatarImageView) v.findViewById(R.id.image_card_twitter_avatar);
        publishedTweet = (TextView) v.findViewById(R.id.text_card_published_tweet);
        frontShareTweet = (ImageView) v.findViewById(R.id.front_share_tweet);
        return v;
    }

    @Override
    public void bindView(final Context context, Cursor c) {
        super.bindView(context, c);

        mCardTypeString = c.getString(c.getColumnIndexOrThrow("type"));
        // Comment
        String comment = c.getString(c.getColumnIndexOrThrow("content_comment"));
        // This is the reverse of HeadlineCard: a tweet with no comment shows its own time and
        // share button, while a tweet with a comment hides them and shows the comment block, whose
        // own time and share views HeadlineCard has already set.
        if (TextUtils.isEmpty(comment)) {
            layoutAuthorComment.setVisibility(View.GONE);
            //Publish Time
            long pubTime = c.getLong(c.getColumnIndexOrThrow("created_unix"));
            long currTime = System.currentTimeMillis();
            publishedTweet.setText(DateTimeUtil.getRelativeTimeShortFormatString(pubTime, currTime));
            publishedTweet.setVisibility(View.VISIBLE);
            frontShareTweet.setVisibility(View.VISIBLE);
            // Opens the share box on ACTION_DOWN only, and returns true for every event so the
            // whole gesture stays with this button.
            frontShareTweet.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        openShareBox(context);
                    }
                    return true;
                }
            });
        } else {
            layoutAuthorComment.setVisibility(View.VISIBLE);
            publishedTweet.setVisibility(View.GONE);
            frontShareTweet.setVisibility(View.GONE);

        }
        //Twitter user screen name
        String screenName = c.getString(c.getColumnIndexOrThrow("source_name"));
        // An empty source_name clears the handle left by a recycled view. The handle is lowercased
        // in the root locale, so it reads as the account name on any device.
        if (!TextUtils.isEmpty(screenName)) {
            textTweeter.setText("@" + screenName.toLowerCase(Locale.ROOT));
        } else {
            textTweeter.setText("");
        }

        // publish source
        if (twitterAvatar != null) {
            String avatarImageUrl = c.getString(c
                    .getColumnIndexOrThrow("source_favicon"));
            NetworkCache.getInstance().loadImage(avatarImageUrl, twitterAvatar);
        }

        // Unlike HeadlineCard, which hides the source layout only when source_url is empty, a
        // tweet shows it exactly when the card is flipped.
        if (mLayoutSource != null) {
            if (mIsFlipped) {
                mLayoutSource.setVisibility(View.VISIBLE);
            } else {
                mLayoutSource.setVisibility(View.GONE);

            }
        }
        // This comes last so it overrides the visibility set in the branch without a comment; the
        // listener stays attached, but a hidden button receives no touches.
        if(mIsFlipped){
            if(frontShareTweet != null){
                frontShareTweet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public CardType getCardType() {
        return CardType.TWITTER;
    }

    @Override
    public String getCardTypeString() {
        // The label depends only on the state, never on the stored type string; a null or unknown
        // state keeps "Tweet card".
        String result = "Tweet card";
        if (mCardTypeState != null)
            if (mCardTypeState.equals("breaking")) {
                result = "Tweet card - Breaking";
        } else if (mCardTypeState.equals("sponsored")) {
                result = "Tweet card - Sponsored";
        }

        return result;
    }
}
