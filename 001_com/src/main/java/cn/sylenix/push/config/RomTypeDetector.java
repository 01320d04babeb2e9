package cn.sylenix.push.config;

import android.os.Build;

import cn.sylenix.push.RomType;

import java.io.IOException;

/**
 * Tells the vendor ROM from the system build properties, to pick its push channel.
 */
public class RomTypeDetector {

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_FLYME_ICON = "persist.sys.use.flyme.icon";
    private static final String KEY_FLYME_PUBLISHED = "ro.flyme.published";

    /**
     * Without a readable build.prop, only the Flyme display name is checked; anything else is
     * OTHER.
     */
    public static RomType getRomType() {
        try {
            BuildProperties properties = BuildProperties.getInstance();
            if (properties.hasProperty(KEY_MIUI_VERSION_CODE) || properties.hasProperty(KEY_MIUI_VERSION_NAME)) {
                return RomType.MIUI;
            }
            if (properties.hasProperty(KEY_EMUI_API_LEVEL) || properties.hasProperty(KEY_EMUI_VERSION)) {
                return RomType.EMUI;
            }
            if (properties.hasProperty(KEY_FLYME_ICON) || properties.hasProperty(KEY_FLYME_PUBLISHED)) {
                return RomType.FLYME;
            }
        } catch (IOException e) {
            // no build.prop to read
        }
        String display = Build.DISPLAY;
        if (display != null && display.toLowerCase().contains("flyme")) {
            return RomType.FLYME;
        }
        return RomType.OTHER;
    }
}
