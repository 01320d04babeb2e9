/*
 * Gives Weex script synchronous read access to text files inside the app's Weex script folder.
 */
package com.teltano.weex.module;

import com.teltano.loochadroid.util.WeexFileManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WXLCFSModule extends WXModule {

    /**
     * Returns the whole file as a string, or an empty string when the file is missing, lies
     * outside that folder, or cannot be read.
     */
    @JSMethod(uiThread = false)
    public String readFileSync(String filePath) {
        File file = new File(filePath);
        String realContent = "";
        if (file.exists()){
            try {
                // only files inside the folder of the app's weex scripts are read
                if (WeexFileManager.isInsideDir(new File(FileUtils.getInnerWeexJsPath()), file)) {
                    realContent = WXFileUtils.readStreamToString(new FileInputStream(file));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return realContent;
    }
}
