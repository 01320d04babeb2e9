package com.teltano.loochadroid.utils.async;

import android.content.Context;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.util.ZipUtil;

import java.io.File;

/**
 * Fetches a native library archive from the update server and unpacks it into the app's library
 * folder.
 */
public class SoDownloader {

    public enum SoLibrary {
        IJKPLAYER(1),
        STREAMING(1);

        public final int version;

        SoLibrary(int version) {
            this.version = version;
        }
    }

    public static File getLibraryDir() {
        return LoochaApplication.getInstance().getDir("libs", Context.MODE_PRIVATE);
    }

    /**
     * @param fileName the archive's name on the server, for example "ijkplayer_1.zip"
     * @return true when the archive arrived and was unpacked
     */
    public static boolean download(String fileName) {
        File dir = getLibraryDir();
        String url = LoochaCookie.getImServerHost() + "so/" + fileName;
        if (!HttpClient2.downloadFile(url, dir.getAbsolutePath())) {
            return false;
        }
        File archive = new File(dir, fileName);
        boolean unpacked = ZipUtil.unzipFile(archive, dir.getAbsolutePath(), true);
        archive.delete();
        return unpacked;
    }
}
