/*
 * Shows a quote card. After HeadlineCard binds the common fields, bindView overwrites the headline
 * text with the quote wrapped in double quotes, and shows an author line prefixed with "- " only
 * when the row names an author. newView must run first so that the author view exists.
 */
package com.garrobex.mini.lib.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mini.lib.R;

/**
 * View class to display a Quote Card
 */
public class QuoteCard extends HeadlineCard {
    TextView authorText;

    public QuoteCard(boolean isFlipped) {
        super(isFlipped);
    }

    @Override
    public View getCardContent(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.card_quote, null);
    }

    @Override
    public View newView(Context context) {
        View v = super.newView(context);
        authorText = (TextView) v.findViewById(R.id.text_card_quote_author);
        return v;
    }

    @Override
    public void bindView(Context context, Cursor c) {
        super.bindView(context, c);
        // This runs after super.bindView so it replaces the headline text bound there. String
        // concatenation turns a null content_text into the word null inside the quotes.
        textHeadline.setText("\"" + c.getString(c
                .getColumnIndexOrThrow("content_text")) + "\"");
        String textAuthor = c.getString(c
                .getColumnIndexOrThrow("content_text_author"));
        // A null or empty author hides the line; an author "Ada" is shown as "- Ada".
        if (!TextUtils.isEmpty(textAuthor)) {
            authorText.setText("- " + textAuthor);
            authorText.setVisibility(View.VISIBLE);
        } else {
            authorText.setVisibility(View.GONE);
        }
    }

    @Override
    public CardType getCardType() {
        return CardType.QUOTE;
    }

    @Override
    public String getCardTypeString() {
        String result = "Quote card";
        // The else belongs to the inner equals check, so unknown states keep "Quote card".
        if (mCardTypeState != null)
            if (mCardTypeState.equals("breaking")) {
                result = "Quote card - Breaking";
        } else if (mCardTypeState.equals("sponsored")) {
                result = "Quote card - Sponsored";
        }

        return result;
    }
}
