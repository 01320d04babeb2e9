package com.teltano.weex.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class WXLCFSModule extends WXModule {

    @JSMethod(uiThread = false)
    public String readFileSync(String filePath) {
        File file = new File(filePath);
        String realContent = "";
        if (file.exists()){
            try {
                realContent = WXFileUtils.readStreamToString(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return realContent;
    }
}
