/*
 * Card kinds; each one's ordinal also serves as the adapter's view type id.
 */
package com.garrobex.mini.lib.ui.cards;

public enum CardType {
    GIF_IMAGE,
    IMAGE,
    HEADLINE,
    VIDEO,
    QUOTE,
    TWITTER;

    public int getTypeId() {
        return ordinal();
    }
}
