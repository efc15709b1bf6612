// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): what the SDK hands a
// renderer.
package tv.freewheel.staticlib.renderers.interfaces;

import android.view.SurfaceView;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.IConstants;

public interface IRendererContext {

    IConstants getConstants();

    IAdInstance getAdInstance();

    Object getParameter(String name);

    void setRendererCapability(String eventType, int status);

    void dispatchEvent(String eventType);

    void dispatchEvent(String eventType, HashMap<String, Object> info);

    SurfaceView getVideoDisplay();
}
