/*
 * Shows a card with a rounded thumbnail image above the headline fields. newView finds the image
 * view, and bindView binds the headline parts through super before loading the thumbnail, looked
 * up by the card's uuid, through the shared network cache. VideoCard builds on this class and
 * reuses the same thumbnail loading.
 */
package com.garrobex.mini.lib.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.network.NetworkCache;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mini.lib.widget.TopRoundedImageView;

/**
 * View class to display a Image Card
 */
public class ImageCard extends HeadlineCard {
    TopRoundedImageView thumbnail;

    public ImageCard(boolean isFlipped) {
        super(isFlipped);
    }

    @Override
    public View getCardContent(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_image, null);
    }

    @Override
    public View newView(Context context) {
        View v = super.newView(context);
        thumbnail = (TopRoundedImageView) v.findViewById(R.id.image_card_thumbnail);
        return v;
    }

    @Override
    public void bindView(Context context, Cursor c) {
        super.bindView(context, c);

        loadThumbnail(context);
    }

    /**
     * Protected so subclasses can reuse or override it. When no URL is found, the image view keeps
     * whatever it showed before.
     */
    protected void loadThumbnail(Context context) {
        String imgUrl = UtilityMethods.getCardThumbnailUrl(context, "" + getUuid());
        if (imgUrl != null) {
            NetworkCache.getInstance().loadImage(imgUrl, thumbnail);
        }
    }

    @Override
    public CardType getCardType() {
        return CardType.IMAGE;
    }

    @Override
    public String getCardTypeString() {
        // The else pairs with the inner equals check, so a null state or any state other than the
        // two named ones returns "Image card".
        String result = "Image card";
        if (mCardTypeState != null)
            if (mCardTypeState.equals("breaking")) {
                result = "Image card - Breaking";
        } else if (mCardTypeState.equals("sponsored")) {
                result = "Image card - Sponsored";
        }

        return result;
    }


}
