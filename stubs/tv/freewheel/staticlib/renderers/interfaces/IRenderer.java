// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): a renderer that the SDK
// loads and drives.
package tv.freewheel.staticlib.renderers.interfaces;

import java.util.HashMap;

public interface IRenderer {

    void load(IRendererContext context);

    void start();

    void stop();

    void pause();

    void resume();

    void dispose();

    /** In seconds. */
    double getDuration();

    /** In seconds. */
    double getPlayheadTime();

    HashMap<String, String> getModuleInfo();
}
