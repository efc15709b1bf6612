// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): the ad a renderer plays.
package tv.freewheel.staticlib.renderers.interfaces;

import tv.freewheel.ad.interfaces.ISlot;

public interface IAdInstance {

    ISlot getSlot();

    ICreativeRendition getActiveCreativeRendition();
}
