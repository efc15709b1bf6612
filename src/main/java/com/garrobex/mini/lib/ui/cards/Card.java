/*
 * Base for cards: newView inflates the shared card_layout and places the subclass's getCardContent
 * view inside its card_content frame, while bindView is an empty hook for subclasses. getCardView
 * and setOnClickListener need newView to have run first.
 */
package com.garrobex.mini.lib.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garrobex.mini.lib.R;

public abstract class Card {
    protected View mCardView;
    protected FrameLayout mFrameCardContent;

    public String mCardTypeString;
    public String mCardTypeState;
    public abstract String getCardTypeString();

    public abstract CardType getCardType();

    public abstract View getCardContent(Context context);

    public View getCardView() {
        return mCardView;
    }

    public View newView(Context context) {
        // Inflated with no parent, so the caller attaches the returned root itself.
        mCardView = LayoutInflater.from(context).inflate(R.layout.card_layout, null);

        mFrameCardContent = (FrameLayout) mCardView.findViewById(R.id.card_content);
        if (mFrameCardContent != null) {
            mFrameCardContent.addView(getCardContent(context));
        }
        return mCardView;
    }


    public void bindView(final Context context, Cursor c) {
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mCardView.setOnClickListener(listener);
    }
}
