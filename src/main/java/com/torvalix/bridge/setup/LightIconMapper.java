/*
 * Static lookups that turn a light's model id string into a drawable resource id, one method for
 * the lit icon and one for the off icon, plus two converters from time to deciseconds. Both icon
 * methods treat a null or empty model id as "", which matches no case and so falls through to the
 * default. The two switches list the same model ids in the same groups and need to be edited
 * together.
 */
package com.torvalix.bridge.setup;

import android.text.TextUtils;

import com.torvalix.hue.AppResources;
import com.torvalix.hue.scene.Light;

/**
 * Maps light models to light icons.
 */
public class LightIconMapper {

    /**
     * The light must be non-null; the lookup itself happens on the model id.
     */
    public static int iconForLight(Light light) {
        return iconForModelId(light.getModelId());
    }

    public static int iconForModelId(String modelId) {
        // A switch on a null String throws, hence this normalization; for example, null becomes ""
        // and reaches the a19 fallback.
        if (TextUtils.isEmpty(modelId)) {modelId = "";}
        switch (modelId) {
            case("LCT001"):
            case("LCT007"):
            case("LCT010"):
            case("LCT014"):
            case("LTW010"):
            case("LTW015"):
            case("LWB004"):
            case("LWB006"):
                // Several later groups also return a19, the same drawable as the fallback, so an
                // unlisted model gets this icon too.
                return AppResources.DrawableIds.a19;

            case("LWB010"):
            case("LWB014"):
                return AppResources.DrawableIds.a19;

            case("LCT002"):
            case("LWB005"):
            case("LWB011"):
                return AppResources.DrawableIds.br30;

            case("LCT011"):
            case("LTW011"):
                return AppResources.DrawableIds.br30_slim;

            case("LCT003"):
                return AppResources.DrawableIds.gu10;

            case("LST001"):
            case("LST002"):
                return AppResources.DrawableIds.lightstrip;

            case("LLC006"): //iris
            case("LLC010"): //iris
                return AppResources.DrawableIds.iris;

            case("LLC005"): //bloom
            case("LLC011"): //bloom
            case("LLC012"): //bloom
            case("LLC007"): //bloom
                return AppResources.DrawableIds.bloom;

            case("LLC014"): //aura
                return AppResources.DrawableIds.aura;

            case("LLC013"):
                return AppResources.DrawableIds.storylight;

            case("LLC020"):
                return AppResources.DrawableIds.huego;

            case("LTW013"):
                return AppResources.DrawableIds.gu10_small;

            case("LCT012"):
            case("LTW012"):
                return AppResources.DrawableIds.e14;

            case("HML001"):
                return AppResources.DrawableIds.phoenix_bottom;

            case("HML004"):
            case("HML005"):
                return AppResources.DrawableIds.phoenix;

            case("HML006"):
                return AppResources.DrawableIds.phoenix_spot;

            case("LTP001"):
            case("LTP002"):
            case("LTP003"):
            case("LTD003"):
            case("LTP004"):
            case("LTP005"):
                return AppResources.DrawableIds.pendant;

            case("LDF002"):
            case("LTF002"):
            case("LTF001"):
            case("LTC001"):
            case("LTC002"):
            case("LTC003"):
            case("LTC004"):
            case("LTD001"):
            case("LTD002"):
            case("LDF001"):
                return AppResources.DrawableIds.ceiling;

            case("LDD002"):
            case("LFF001"):
                return AppResources.DrawableIds.floor;

            case("LDD001"):
            case("LTT001"):
                return AppResources.DrawableIds.table;


            case("LDT001"):
            case("MWM001"):
                return AppResources.DrawableIds.recessed;


            case("HBL001"):
            case("HBL002"):
            case("HBL003"):
                return AppResources.DrawableIds.a19;

            case("HIL001"):
            case("HIL002"):
            case("HEL001"):
            case("HEL002"):
                return AppResources.DrawableIds.a19;

            case("HML002"):
            case("HML003"):
                return AppResources.DrawableIds.a19;
        }

        // Reached for an empty id or any model not listed above.
        return AppResources.DrawableIds.a19;
    }

    /**
     * Reads the model id directly instead of delegating, so it repeats the null normalization
     * itself.
     */
    public static int offIconForLight(Light light) {
        String modelId = light.getModelId();
        if (TextUtils.isEmpty(modelId)) {modelId = "";}
        switch (modelId) {
            case("LCT001"):
            case("LCT007"):
            case("LCT010"):
            case("LCT014"):
            case("LTW010"):
            case("LTW015"):
            case("LWB004"):
            case("LWB006"):
                // The first bulb groups use a19_off, while the later bulb groups and the fallback
                // use a different drawable, a19_light_icon_off.
                return AppResources.DrawableIds.a19_off;

            case("LWB010"):
            case("LWB014"):
                return AppResources.DrawableIds.a19_off;

            case("LCT002"):
            case("LWB005"):
            case("LWB011"):
                return AppResources.DrawableIds.br30_off;

            case("LCT011"):
            case("LTW011"):
                return AppResources.DrawableIds.br30_slim_off;


            case("LCT003"):
                return AppResources.DrawableIds.gu10_off;

            case("LST001"):
            case("LST002"):
                return AppResources.DrawableIds.lightstrip_off;

            case("LLC006"): //iris
            case("LLC010"): //iris
                return AppResources.DrawableIds.iris_off;

            case("LLC005"): //bloom
            case("LLC011"): //bloom
            case("LLC012"): //bloom
            case("LLC007"): //bloom
                return AppResources.DrawableIds.bloom_off;

            case("LLC014"): //aura
                return AppResources.DrawableIds.aura_off;

            case("LLC013"):
                return AppResources.DrawableIds.storylight_off;

            case("LLC020"):
                return AppResources.DrawableIds.huego_off;

            case("LTW013"):
                return AppResources.DrawableIds.gu10_small_off;

            case("LCT012"):
            case("LTW012"):
                return AppResources.DrawableIds.e14_off;

            case("HML001"):
                // HML001 returns phoenix_bottom in both methods, with no separate off drawable.
                return AppResources.DrawableIds.phoenix_bottom;


            case("HML004"):
            case("HML005"):
                return AppResources.DrawableIds.phoenix_off;

            case("HML006"):
                return AppResources.DrawableIds.phoenix_spot_off;

            case("LTP001"):
            case("LTP002"):
            case("LTP003"):
            case("LTD003"):
            case("LTP004"):
            case("LTP005"):
                return AppResources.DrawableIds.pendant_off;

            case("LDF002"):
            case("LTF002"):
            case("LTF001"):
            case("LTC001"):
            case("LTC002"):
            case("LTC003"):
            case("LTC004"):
            case("LTD001"):
            case("LTD002"):
            case("LDF001"):
                return AppResources.DrawableIds.ceiling_off;

            case("LDD002"):
            case("LFF001"):
                return AppResources.DrawableIds.floor_off;

            case("LDD001"):
            case("LTT001"):
                return AppResources.DrawableIds.table_off;


            case("LDT001"):
            case("MWM001"):
                return AppResources.DrawableIds.recessed_off;


            case("HBL001"):
            case("HBL002"):
            case("HBL003"):
                return AppResources.DrawableIds.a19_light_icon_off;

            case("HIL001"):
            case("HIL002"):
            case("HEL001"):
            case("HEL002"):
                return AppResources.DrawableIds.a19_light_icon_off;

            case("HML002"):
            case("HML003"):
                return AppResources.DrawableIds.a19_light_icon_off;
        }

        // The off fallback is a19_light_icon_off, not a19_off.
        return AppResources.DrawableIds.a19_light_icon_off;
    }

    /**
     * Worked example: 5 seconds gives 50. This is int arithmetic, so inputs above
     * Integer.MAX_VALUE / 10 wrap around silently.
     */
    public static int secondsToDeciseconds( int seconds ) {
        return (seconds * 10);
    }

    /**
     * Worked example: 2 minutes gives 120 seconds, which gives 1200. The product minutes * 60 is
     * computed first and can also wrap.
     */
    public static int minutesToDeciseconds( int minutes  ) {
        return secondsToDeciseconds( minutes * 60 );
    }
}
