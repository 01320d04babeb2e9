package cache.object;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the unpublished object cache library: keeps serializable objects by key as files
 * in the app's cache folder. A missing, unreadable or closed entry reads as null.
 */
public final class ObjectCache {

    private ObjectCache() {
    }

    public static CacheHandle open(Context context) {
        File dir = new File(context.getCacheDir(), "object_cache");
        dir.mkdirs();
        return new CacheHandle(dir);
    }

    public static Object get(CacheHandle handle, String key) {
        if (handle == null || handle.closed) {
            return null;
        }
        File file = fileOf(handle, key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    public static boolean put(CacheHandle handle, String key, Object value) {
        if (handle == null || handle.closed || !(value instanceof Serializable)) {
            return false;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(handle, key)))) {
            out.writeObject(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void close(CacheHandle handle) {
        if (handle != null) {
            handle.closed = true;
        }
    }

    private static File fileOf(CacheHandle handle, String key) {
        try {
            return new File(handle.dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
