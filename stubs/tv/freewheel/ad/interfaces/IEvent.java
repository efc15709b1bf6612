// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): an ad event.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {

    String getType();

    HashMap<String, Object> getData();
}
