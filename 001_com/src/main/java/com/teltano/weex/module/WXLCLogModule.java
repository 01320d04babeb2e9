/*
 * Appends script log messages to wx_log.txt under the SD card path, but only when
 * LoochaApplication.IS_DEBUG is set.
 */
package com.teltano.weex.module;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.FileUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WXLCLogModule extends WXModule{

    @JSMethod(uiThread = true)
    public void log(String msg) {
        if (LoochaApplication.IS_DEBUG) {
            File file = new File(FileUtils.SD_CARD_PATH + "/wx_log.txt");
            FileOutputStream fis = null;
            try {
                // The file is opened in append mode. Messages are written as given, with no added
                // line break, using the platform default charset.
                fis = new FileOutputStream(file, true);
                fis.write(msg.getBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The stream is closed even when the write fails.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
