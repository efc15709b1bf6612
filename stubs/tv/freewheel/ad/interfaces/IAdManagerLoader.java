// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): the ad manager loader.
package tv.freewheel.ad.interfaces;

import android.os.Handler;

public interface IAdManagerLoader {

    /** Answers through the handler with a Message whose data holds boolean "success". */
    void loadAdManager(String url, Handler handler);

    IAdManager newAdManager();
}
