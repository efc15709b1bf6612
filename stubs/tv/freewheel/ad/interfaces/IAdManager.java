// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): the ad manager.
package tv.freewheel.ad.interfaces;

public interface IAdManager {

    void setServer(String url);

    void setNetwork(int networkId);

    IAdContext newContext();
}
