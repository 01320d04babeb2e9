/*
 * Loads the key/value pairs of build.prop from the system root directory on the first getInstance
 * call and keeps them in memory for lookups by key. If the read fails, getInstance throws
 * IOException and instance stays null, so the next call tries the load again.
 */
package cn.sylenix.push.config;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {

    private static BuildProperties instance;
    private final Properties properties;

    public static BuildProperties getInstance() throws IOException {
        if (instance == null) {
            instance = new BuildProperties();
        }
        return instance;
    }

    private BuildProperties() throws IOException {
        properties = new Properties();
        File file = new File(Environment.getRootDirectory(), "build.prop");
        FileInputStream fis = new FileInputStream(file);
        try {
            properties.load(fis);
        } finally {
            fis.close();
        }
    }

    public boolean hasProperty(Object key) {
        return properties.containsKey(key);
    }


    public String getProperty(String key) {
        return properties.getProperty(key);
    }


}
