// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): an ad event listener.
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
