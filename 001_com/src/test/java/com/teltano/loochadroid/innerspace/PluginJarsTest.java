package com.teltano.loochadroid.innerspace;

import static org.junit.Assert.assertEquals;


import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.model.Upload;
import com.teltano.loochadroid.model.UploadProxy;
import com.teltano.loochadroid.model.VersionBean;
import com.teltano.loochadroid.utils.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The jar plug-ins as the app loads them (DexPluginLoader, from the app's class path): loochaprotobuf's JSON
 * reads a plug-in's "<type>.json" update description and its proxy gives a queued upload back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJarsTest {

    @Before
    public void application() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
    }

    @Test
    public void jsonUtilReadsAndWritesAVersionDescription() {
        VersionBean bean = JsonUtil.getObject("{\"verCode\":12,\"apkname\":\"PaWifi.apk\",\"provinces\":[3,12]}", VersionBean.class);
        assertEquals(12, bean.verCode);
        assertEquals("PaWifi.apk", bean.apkname);
        assertEquals("[3, 12]", bean.provinces.toString());

        VersionBean back = JsonUtil.getObject(JsonUtil.getJsonString(bean), VersionBean.class);
        assertEquals(12, back.verCode);
        assertEquals("PaWifi.apk", back.apkname);
    }

    @Test
    public void uploadProxyGivesTheQueuedUploadBack() {
        List<Object> content = new ArrayList<Object>();
        content.add("note");
        Upload upload = new Upload(1, null, 2, content, 1);
        upload.retryCount = 4;
        UploadProxy proxy = new UploadProxy();
        proxy.initializeProxy(upload);

        Upload back = proxy.convertProxy();
        assertEquals(1, back.cmd);
        assertEquals(2, back.location);
        assertEquals(1, back.state);
        assertEquals(4, back.retryCount);
        assertEquals("[note]", back.content.toString());
    }
}
