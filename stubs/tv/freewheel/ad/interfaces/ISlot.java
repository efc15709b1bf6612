// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): an ad slot.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

public interface ISlot {

    String getCustomId();

    int getTimePositionClass();

    void play();

    int getWidth();

    int getHeight();

    /** The view that holds the registered video display; renderers add their views to it. */
    ViewGroup getBase();
}
