/*
 * Describes one daydream item as a title, which is also its toString, and an image URL. Subclasses
 * define the setters and the sized URL lookup that AolDaydream calls with pixel height and width.
 */
package com.garrobex.mobile.core.daydream;

public abstract class DaydreamObject
{
    protected String mDaydreamTitle;
    protected String mDaydreamImageUrl;

    public String getDaydreamTitle()
    {
        return mDaydreamTitle;
    }

    public String getDaydreamImageUrl()
    {
        return mDaydreamImageUrl;
    }

    @Override
    public String toString()
    {
        return mDaydreamTitle;
    }

    public abstract void setDaydreamTitle(String daydreamTitle);

    public abstract void setDaydreamImageUrl(String daydreamImageUrl);

    public abstract String getDaydreamImageUrl(int desired_height, int desired_width);
}
