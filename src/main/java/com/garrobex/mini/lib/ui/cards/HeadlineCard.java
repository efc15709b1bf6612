/*
 * Binds the common headline card. On top of what the base card binds, it shows an editor comment
 * block with author name, handle, relative publish time, avatar and share button, and switches the
 * source-side time and share views the opposite way. newView finds the views that bindView later
 * shows or hides, so it must run first; subclasses call both through super and then add their own
 * content. bindView also stores the row's type string, which getCardTypeString reads to pick
 * between headline, comment and tweet labels.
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

/**
 * View class to display a Headline Card
 */
public class HeadlineCard extends BaseMiniCard {
    TextView textComment;
    View layoutAuthorComment;
    TextView textAuthor;
    TextView textAuthorScreenName;
    AvatarImageView imageAvatar;
    TextView published;
    ImageView frontShare;

    public HeadlineCard(boolean isFlipped) {
        super(isFlipped);
    }


    @Override
    public View getCardContent(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_headline, null);
    }

    @Override
    public View newView(Context context) {
        View v = super.newView(context);
        layoutAuthorComment = v.findViewById(R.id.card_layout_editor_comment);
        textComment = (TextView) v.findViewById(R.id.text_card_editor_comment);
        textAuthor = (TextView) v.findViewById(R.id.text_card_author);
        textAuthorScreenName = (TextView) v.findViewById(R.id.text_card_via);
        imageAvatar = (AvatarImageView) v.findViewById(R.id.image_card_author_avatar);
        published = (TextView) v.findViewById(R.id.text_card_published);
        frontShare = (ImageView) v.findViewById(R.id.front_share);
        return v;
    }

    /**
     * Each branch sets every view's visibility itself, so the outcome depends only on the current
     * row and not on what the views showed before.
     */
    @Override
    public void bindView(final Context context, Cursor c) {
        super.bindView(context, c);

        // Must be set before getCardTypeString; a null type gives the base label.
        mCardTypeString = c.getString(c.getColumnIndexOrThrow("type"));

        // Comment
        String comment = c.getString(c.getColumnIndexOrThrow("content_comment"));

        // Three layouts follow. With a comment and an author name, the author block shows and the
        // source-side publishedSource and frontShareSource hide. With a comment but no author
        // name, the comment text shows, the author views and layoutAuthorComment hide, and the
        // source-side views show. With no comment, the whole comment block hides and the
        // source-side views show.
        if (!TextUtils.isEmpty(comment)) {
            textComment.setText(comment);
            textComment.setVisibility(View.VISIBLE);
            // Author
            String screenName = c.getString(c.getColumnIndexOrThrow("author_display_name"));
            if (!TextUtils.isEmpty(screenName)) {
                textAuthor.setText(screenName);

                String displayName = c.getString(c.getColumnIndexOrThrow("author_screen_handle"));
                // The handle is shown after a space with an @ prefix, for example "news" reads "
                // @news"; without a handle the via_mini string resource is shown.
                if (!TextUtils.isEmpty(displayName)) {
                    textAuthorScreenName.setText(" @" + displayName);
                } else {
                    textAuthorScreenName.setText(R.string.via_mini);
                }
                // Publish Time
                long pubTime = c.getLong(c.getColumnIndexOrThrow("created_unix"));
                long currTime = System.currentTimeMillis();
                // The stored creation time and the current time in milliseconds are both given to
                // the formatter, which builds the short relative label from the two.
                published.setText(DateTimeUtil.getRelativeTimeShortFormatString(pubTime, currTime));

                // Comment author avatar
                if (imageAvatar != null) {
                    String avatarImageUrl = c.getString(c.getColumnIndexOrThrow("author_avatar"));
                    NetworkCache.getInstance().loadImage(avatarImageUrl, imageAvatar);
                }

                imageAvatar.setVisibility(View.VISIBLE);
                published.setVisibility(View.VISIBLE);
                frontShare.setVisibility(View.VISIBLE);
                textAuthor.setVisibility(View.VISIBLE);
                textAuthorScreenName.setVisibility(View.VISIBLE);
                layoutAuthorComment.setVisibility(View.VISIBLE);
                if(publishedSource != null){
                    publishedSource.setVisibility(View.GONE);
                }
                if(frontShareSource != null){
                    frontShareSource.setVisibility(View.GONE);
                }

            } else {
                imageAvatar.setVisibility(View.GONE);
                published.setVisibility(View.GONE);
                frontShare.setVisibility(View.GONE);
                textAuthor.setVisibility(View.GONE);
                textAuthorScreenName.setVisibility(View.GONE);
                layoutAuthorComment.setVisibility(View.GONE);
                if(publishedSource != null){
                    publishedSource.setVisibility(View.VISIBLE);
                }
                if(frontShareSource != null){
                    frontShareSource.setVisibility(View.VISIBLE);
                }
            }


            // This applies only to rows with a comment: an empty source_url hides mLayoutSource.
            String sourceUrl = c.getString(c.getColumnIndexOrThrow("source_url"));
            if(TextUtils.isEmpty(sourceUrl)){
                mLayoutSource.setVisibility(View.GONE);
            }

        } else {
            imageAvatar.setVisibility(View.GONE);
            published.setVisibility(View.GONE);
            frontShare.setVisibility(View.GONE);
            textComment.setVisibility(View.GONE);
            textAuthor.setVisibility(View.GONE);
            textAuthorScreenName.setVisibility(View.GONE);
            layoutAuthorComment.setVisibility(View.GONE);
            if(publishedSource != null){
                publishedSource.setVisibility(View.VISIBLE);
            }
            if(frontShareSource != null){
                frontShareSource.setVisibility(View.VISIBLE);
            }
        }

        // Flipped cards hide both share buttons whatever the row holds. This step has to stay
        // after the branches above, because it overrides the visibility they set.
        if (mIsFlipped) {
            if (frontShareSource != null) {
                frontShareSource.setVisibility(View.GONE);
            }
            if (frontShare != null) {
                frontShare.setVisibility(View.GONE);
            }
        }

        // A listener is attached only when the button ended up visible, and checking after the
        // flip step keeps hidden buttons from getting one. Every touch is consumed, but the share
        // box opens only on ACTION_DOWN, so one press opens it once rather than again on each move
        // or up event.
        if (frontShareSource != null && frontShareSource.getVisibility() == View.VISIBLE) {
            frontShareSource.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        openShareBox(context);
                    }
                    return true;
                }
            });
        }

        if (frontShare != null && frontShare.getVisibility() == View.VISIBLE) {
            frontShare.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        openShareBox(context);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public CardType getCardType() {
        return CardType.HEADLINE;
    }

    /**
     * A substring match on the stored type picks the family, and "comment" is tested before
     * "twitter", so a type containing both gets the comment label. The state then adds " -
     * Breaking" or " - Sponsored"; for example, type "twitter_post" with state "sponsored" gives
     * "Tweet card - Sponsored". A null type falls through to the headline labels.
     */
    @Override
    public String getCardTypeString() {
        String result = "Headline card";

        if (mCardTypeString != null && mCardTypeString.contains("comment")) {
            result = "Comment card";
            if (mCardTypeState != null)
                if (mCardTypeState.equals("breaking")) {
                    result = "Comment card - Breaking";
                } else if (mCardTypeState.equals("sponsored")) {
                    result = "Comment card - Sponsored";
                }
        } else if (mCardTypeString != null && mCardTypeString.contains("twitter")) {
            result = "Tweet card";
            if (mCardTypeState != null)
                if (mCardTypeState.equals("breaking")) {
                    result = "Tweet card - Breaking";
                } else if (mCardTypeState.equals("sponsored")) {
                    result = "Tweet card - Sponsored";
                }
        } else {
            if (mCardTypeState != null)
                if (mCardTypeState.equals("breaking")) {
                    result = "Headline card - Breaking";
                } else if (mCardTypeState.equals("sponsored")) {
                    result = "Headline card - Sponsored";
                }
        }

        return result;
    }
}
