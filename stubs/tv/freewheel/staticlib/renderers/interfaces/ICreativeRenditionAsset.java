// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): a rendition's media file.
package tv.freewheel.staticlib.renderers.interfaces;

public interface ICreativeRenditionAsset {

    String getURL();
}
