// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here). The loader answers at once,
// with success when the ad manager URL is a URL; each request completes with no ad slots, so a
// player goes on to its main video.
package tv.freewheel.ad.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IAdManagerLoader;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class AdManagerLoaderFactory {

    public static IAdManagerLoader getInstance(Context context) {
        return new IAdManagerLoader() {
            @Override
            public void loadAdManager(String url, Handler handler) {
                boolean success;
                try {
                    new URL(url);
                    success = true;
                } catch (MalformedURLException e) {
                    success = false;
                }
                Message message = handler.obtainMessage();
                message.getData().putBoolean("success", success);
                handler.sendMessage(message);
            }

            @Override
            public IAdManager newAdManager() {
                return new AdManager();
            }
        };
    }

    private static class AdManager implements IAdManager {
        @Override
        public void setServer(String url) {
        }

        @Override
        public void setNetwork(int networkId) {
        }

        @Override
        public IAdContext newContext() {
            return new AdContext();
        }
    }

    private static class AdContext implements IAdContext {
        private final IConstants constants = new IConstants() {};
        private final HashMap<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();

        @Override
        public IConstants getConstants() {
            return constants;
        }

        @Override
        public void setProfile(String profile, String globalProfile, String viewerProfile, String policy) {
        }

        @Override
        public void setSiteSection(String id, int pageViewRandom, int networkId, int idType, int fallbackId) {
        }

        @Override
        public void setVideoAsset(String id, double duration, String location, int autoPlayType, int viewRandom,
                int networkId, int idType, int fallbackId, int durationType) {
        }

        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public void registerVideoDisplay(SurfaceView view) {
        }

        @Override
        public void addEventListener(String eventType, IEventListener listener) {
            if (!listeners.containsKey(eventType)) {
                listeners.put(eventType, new ArrayList<IEventListener>());
            }
            listeners.get(eventType).add(listener);
        }

        /** Completes on the main thread, as an answer from the ad server would, with no slots. */
        @Override
        public void submitRequest(double timeoutSeconds) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put(constants.INFO_KEY_SUCCESS(), "true");
                    IEvent event = new IEvent() {
                        @Override
                        public String getType() {
                            return constants.EVENT_REQUEST_COMPLETE();
                        }

                        @Override
                        public HashMap<String, Object> getData() {
                            return data;
                        }
                    };
                    List<IEventListener> list = listeners.get(event.getType());
                    for (IEventListener listener : list == null ? new ArrayList<IEventListener>() : list) {
                        listener.run(event);
                    }
                }
            });
        }

        @Override
        public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
            return new ArrayList<ISlot>();
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            return null;
        }
    }
}
