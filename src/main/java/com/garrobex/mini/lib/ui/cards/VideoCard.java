/*
 * Shows a video card. ImageCard's binding loads the thumbnail, then bindView wires a play button
 * whose click looks up the card's video URL, records a "play video" metric and starts
 * VideoActivity with the URL in the "video_url" extra. The URL is looked up when the button is
 * clicked, not when the card is bound, using the card's uuid at that moment.
 */
package com.garrobex.mini.lib.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.ui.media.VideoActivity;
import com.garrobex.mini.lib.utils.UtilityMethods;

/**
 * View class to display a Video Card
 */
public class VideoCard extends ImageCard {
    private View btnVideoPlay;

    public VideoCard(boolean isFlipped) {
        super(isFlipped);
    }

    @Override
    public View getCardContent(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_video, null);
    }

    @Override
    public View newView(Context context) {
        View v = super.newView(context);
        btnVideoPlay = v.findViewById(R.id.btn_card_video_play);
        return v;
    }

    @Override
    public void bindView(final Context context, Cursor c) {
        super.bindView(context, c);

        // A new listener is set on every bind and replaces the previous one, so only the latest
        // context is captured.
        btnVideoPlay.setClickable(true);
        btnVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String videoUri = UtilityMethods.getCardVideoSourcelUrl(context,getUuid());
                // With no video URL the click does nothing and no metric is recorded.
                if (videoUri != null) {
                    MetricHelper.trackEvent("play video");
                    Intent detailIntent = new Intent(context, VideoActivity.class);
                    detailIntent.putExtra("video_url", videoUri);
                    context.startActivity(detailIntent);
                }
            }
        });
    }

    @Override
    public CardType getCardType() {
        return CardType.VIDEO;
    }

    @Override
    public String getCardTypeString() {
        String result = "Video card";
        // The else pairs with the inner equals check, so any other state keeps "Video card".
        if (mCardTypeState != null)
            if (mCardTypeState.equals("breaking")) {
                result = "Video card - Breaking";
        } else if (mCardTypeState.equals("sponsored")) {
                result = "Video card - Sponsored";
        }

        return result;
    }
}
