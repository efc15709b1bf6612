// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here). The loader answers at once,
// with success when the ad manager URL is a URL; each request completes with the preroll slots that
// stubs/data/freewheel/prerolls.json lists for the video asset (none: the player goes on to its
// main video). A slot plays its ad through the project's VideoRenderer.
package tv.freewheel.ad.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import tv.freewheel.staticlib.renderers.interfaces.IAdInstance;
import tv.freewheel.staticlib.renderers.interfaces.ICreativeRendition;
import tv.freewheel.staticlib.renderers.interfaces.ICreativeRenditionAsset;
import tv.freewheel.staticlib.renderers.interfaces.IRendererContext;
import tv.freewheel.staticlib.renderers.temporal.VideoRenderer;

public class AdManagerLoaderFactory {

    static final File PREROLLS = new File("stubs/data/freewheel/prerolls.json");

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
        /**
         * Empty here, as is setNetwork, unlike the SDK, where they set the ad server and network
         * that requests go to.
         */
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
        private final List<ISlot> slots = new ArrayList<ISlot>();
        private String videoAssetId;
        private SurfaceView videoDisplay;

        @Override
        public IConstants getConstants() {
            return constants;
        }

        /**
         * Ignored here, as are setSiteSection and setActivity, whereas the SDK uses the profile
         * and site section in its ad request.
         */
        @Override
        public void setProfile(String profile, String globalProfile, String viewerProfile, String policy) {
        }

        @Override
        public void setSiteSection(String id, int pageViewRandom, int networkId, int idType, int fallbackId) {
        }

        @Override
        public void setVideoAsset(String id, double duration, String location, int autoPlayType, int viewRandom,
                int networkId, int idType, int fallbackId, int durationType) {
            videoAssetId = id;
        }

        @Override
        public void setActivity(Activity activity) {
        }

        @Override
        public void registerVideoDisplay(SurfaceView view) {
            videoDisplay = view;
        }

        @Override
        public void addEventListener(String eventType, IEventListener listener) {
            if (!listeners.containsKey(eventType)) {
                listeners.put(eventType, new ArrayList<IEventListener>());
            }
            listeners.get(eventType).add(listener);
        }

        /**
         * Answers with the asset's prerolls from the data file (fails if it can't be read) on the
         * main thread, as an answer from the ad server would.
         */
        @Override
        public void submitRequest(double timeoutSeconds) {
            // timeoutSeconds is ignored, so unlike the SDK's request this one never times out. The
            // data file is read on the calling thread, and only the event is posted.
            boolean success = true;
            try {
                String text = new String(Files.readAllBytes(PREROLLS.toPath()), StandardCharsets.UTF_8);
                JsonArray prerolls = JsonParser.parseString(text).getAsJsonObject().getAsJsonArray(videoAssetId);
                for (JsonElement preroll : prerolls == null ? new JsonArray() : prerolls) {
                    JsonObject slot = preroll.getAsJsonObject();
                    slots.add(new Slot(slot.get("customId").getAsString(), slot.get("url").getAsString()));
                }
            } catch (IOException e) {
                success = false;
            }
            final HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(constants.INFO_KEY_SUCCESS(), String.valueOf(success));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(constants.EVENT_REQUEST_COMPLETE(), data);
                }
            });
        }

        private void dispatch(final String type, final HashMap<String, Object> data) {
            IEvent event = new IEvent() {
                @Override
                public String getType() {
                    return type;
                }

                @Override
                public HashMap<String, Object> getData() {
                    return data;
                }
            };
            List<IEventListener> list = listeners.get(type);
            for (IEventListener listener : list == null ? new ArrayList<IEventListener>() : list) {
                listener.run(event);
            }
        }

        @Override
        public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
            List<ISlot> found = new ArrayList<ISlot>();
            for (ISlot slot : slots) {
                if (slot.getTimePositionClass() == timePositionClass) {
                    found.add(slot);
                }
            }
            return found;
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            for (ISlot slot : slots) {
                if (slot.getCustomId().equals(customId)) {
                    return slot;
                }
            }
            return null;
        }

        /**
         * A preroll slot over the registered video display, with one ad; it is also the context
         * the SDK hands the temporal renderer that plays the ad.
         */
        private class Slot implements ISlot, IRendererContext, IAdInstance, ICreativeRendition, ICreativeRenditionAsset {
            private final String customId;
            private final String url;
            private VideoRenderer renderer;

            Slot(String customId, String url) {
                this.customId = customId;
                this.url = url;
            }

            @Override
            public void play() {
                renderer = new VideoRenderer();
                renderer.load(this);
                renderer.start();
            }

            @Override public String getCustomId() { return customId; }
            @Override public int getTimePositionClass() { return constants.TIME_POSITION_CLASS_PREROLL(); }
            @Override public int getWidth() { return videoDisplay.getWidth(); }
            @Override public int getHeight() { return videoDisplay.getHeight(); }
            @Override public ViewGroup getBase() { return (ViewGroup) videoDisplay.getParent(); }
            @Override public IConstants getConstants() { return constants; }
            @Override public IAdInstance getAdInstance() { return this; }
            @Override public Object getParameter(String name) { return null; }
            @Override public void setRendererCapability(String eventType, int status) { }
            @Override public SurfaceView getVideoDisplay() { return videoDisplay; }
            @Override public ISlot getSlot() { return this; }
            @Override public ICreativeRendition getActiveCreativeRendition() { return this; }
            @Override public ICreativeRenditionAsset getPrimaryCreativRenditionAsset() { return this; }
            @Override public String getURL() { return url; }

            @Override
            public void dispatchEvent(String eventType) {
                dispatchEvent(eventType, new HashMap<String, Object>());
            }

            /**
             * On the main thread, passes the renderer's event on to the ad context's listeners (its
             * start as the ad impression); stops the renderer on an error and ends the slot once
             * the renderer has stopped.
             */
            @Override
            public void dispatchEvent(final String eventType, final HashMap<String, Object> info) {
                info.put(constants.INFO_KEY_CUSTOM_ID(), customId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(eventType.equals(constants.EVENT_AD_STARTED()) ? constants.EVENT_AD_IMPRESSION() : eventType, info);
                        if (eventType.equals(constants.EVENT_ERROR())) {
                            renderer.stop();
                        } else if (eventType.equals(constants.EVENT_AD_STOPPED())) {
                            renderer.dispose();
                            dispatch(constants.EVENT_SLOT_ENDED(), info);
                        }
                    }
                });
            }
        }
    }
}
