// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): an ad's creative rendition.
package tv.freewheel.staticlib.renderers.interfaces;

public interface ICreativeRendition {

    int getWidth();

    int getHeight();

    ICreativeRenditionAsset getPrimaryCreativRenditionAsset();
}
