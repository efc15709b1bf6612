/*
 * CursorAdapter that turns each row into a Card. newView picks the card class from the row's type
 * column through CardUtil and tags the root view with the card, and bindView reads that tag back
 * to fill the card from the current row. One view type per CardType keeps each recycled view
 * matched to its card class.
 */
package com.garrobex.mini.lib.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class CardCursorAdapter extends CursorAdapter {

    private static String TAG = CardCursorAdapter.class.getSimpleName();

    private View.OnClickListener mListener;

    public CardCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }


    @Override
    public int getViewTypeCount() {
        return CardType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        // Positions outside the cursor get ITEM_VIEW_TYPE_IGNORE so they are never recycled.
        if (position < 0 || position >= getCount()) {
            // Out-of-range positions are not recycled.
            type = AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        else {
            Cursor cursor = (Cursor) getItem(position);
            type = getItemViewType(cursor);
        }

        return type;
    }

    //giving card type along with card uuid
    public String[] getCardTypeString(int position) {
         return CardUtil.getCardTypeStringFromCursor((Cursor) super.getItem(position));
    }

    private int getItemViewType(Cursor cursor) {
        return CardUtil.getCardItemTypeFromCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Cards are created unflipped here, so their share row stays hidden.
        Card card = CardUtil.createCardFromCursor(cursor, false);

        View view = card.newView(context);

        view.setTag(card);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        BaseMiniCard card = (BaseMiniCard) view.getTag();
        // The listener is reapplied on every bind, so one set later reaches each card at its next
        // bind.
        card.setOnClickListener(mListener);
        if (card != null) {
            card.bindView(context, cursor);
        }
    }

    public void setOnCardClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
