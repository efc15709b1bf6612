// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): one ad request's context.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.SurfaceView;

import java.util.List;

/**
 * The SDK's ad context declares many more methods, such as ones for parameters and added slots,
 * than this stub does.
 */
public interface IAdContext {

    IConstants getConstants();

    void setProfile(String profile, String globalProfile, String viewerProfile, String policy);

    void setSiteSection(String id, int pageViewRandom, int networkId, int idType, int fallbackId);

    void setVideoAsset(String id, double duration, String location, int autoPlayType, int viewRandom,
            int networkId, int idType, int fallbackId, int durationType);

    void setActivity(Activity activity);

    void registerVideoDisplay(SurfaceView view);

    void addEventListener(String eventType, IEventListener listener);

    /** Sends the request; its listeners then get the request-complete event. */
    void submitRequest(double timeoutSeconds);

    List<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);
}
