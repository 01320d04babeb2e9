package cache.object;

import java.io.File;

/**
 * Stand-in for the unpublished object cache library's handle: the open cache's folder, valid
 * until ObjectCache.close.
 */
public final class CacheHandle {

    final File dir;
    boolean closed;

    CacheHandle(File dir) {
        this.dir = dir;
    }
}
