// Stand-in for the FreeWheel ad SDK (an ad service, not rebuilt here): its event, key, error and
// type values, as the instance methods the callers use.
package tv.freewheel.ad.interfaces;

public interface IConstants {

    default String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    default String EVENT_SLOT_ENDED() { return "slotEnded"; }
    default String EVENT_AD_IMPRESSION() { return "adImpression"; }
    default String EVENT_AD_LOADED() { return "adLoaded"; }
    default String EVENT_AD_STARTED() { return "adStarted"; }
    default String EVENT_AD_STOPPED() { return "adStopped"; }
    default String EVENT_AD_QUARTILE() { return "adQuartile"; }
    default String EVENT_AD_FIRST_QUARTILE() { return "adFirstQuartile"; }
    default String EVENT_AD_MIDPOINT() { return "adMidpoint"; }
    default String EVENT_AD_THIRD_QUARTILE() { return "adThirdQuartile"; }
    default String EVENT_AD_COMPLETE() { return "adComplete"; }
    default String EVENT_AD_CLICK() { return "adClick"; }
    default String EVENT_AD_PAUSE() { return "adPause"; }
    default String EVENT_AD_RESUME() { return "adResume"; }
    default String EVENT_AD_MUTE() { return "adMute"; }
    default String EVENT_AD_UNMUTE() { return "adUnmute"; }
    default String EVENT_AD_REWIND() { return "adRewind"; }
    default String EVENT_ERROR() { return "error"; }

    default String INFO_KEY_SUCCESS() { return "success"; }
    default String INFO_KEY_CUSTOM_ID() { return "customId"; }
    default String INFO_KEY_ERROR_CODE() { return "errorCode"; }
    default String INFO_KEY_ERROR_INFO() { return "errorInfo"; }
    default String INFO_KEY_EXTRA_INFO() { return "extraInfo"; }

    default String ERROR_NULL_ASSET() { return "nullAsset"; }
    default String ERROR_TIMEOUT() { return "timeout"; }
    default String ERROR_UNKNOWN() { return "unknown"; }

    /**
     * Each is 1 in this stub. Of them, the stub's ad context compares only
     * TIME_POSITION_CLASS_PREROLL, and it ignores the id type, play type, duration type and
     * capability arguments.
     */
    default int ID_TYPE_CUSTOM() { return 1; }
    default int TIME_POSITION_CLASS_PREROLL() { return 1; }
    default int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
    default int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 1; }
    default int CAPABILITY_STATUS_ON() { return 1; }
}
