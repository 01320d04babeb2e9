package com.teltano.weex.module;

import static org.junit.Assert.assertEquals;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.utils.FileUtils;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lc_* modules that a weex page's script calls: lc_fs reads the files of the app's weex
 * scripts; lc_stream fetches, signed in as the user on the app's own server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void readFileSyncReadsTheScriptsFolderOnly() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        File script = new File(FileUtils.getInnerWeexJsPath(), "js/config.json");
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.json");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "{}".getBytes());
        Files.write(other.toPath(), "{}".getBytes());
        assertEquals("{}", new WXLCFSModule().readFileSync(script.getPath()));
        assertEquals("", new WXLCFSModule().readFileSync(other.getPath()));
    }

    @Test
    public void fetchSignsInOnTheAppsServerOnly() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        String id = TestSteps.signUp(server, "13800000901", "Ivy");
        assertEquals(200, fetch(server.url() + "/" + id + "/credit"));
        // the same server by another host name is not the app's server
        assertEquals(401, fetch(server.url().replace("127.0.0.1", "localhost") + "/" + id + "/credit"));
    }

    private static Object fetch(String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("type", "text");
        final Object[] code = new Object[1];
        new WXLCStreamModule().fetch(params, new JSCallback() {
            @Override
            public void invoke(Object data) {
                code[0] = ((Map<?, ?>) data).get("httpCode");
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
        return code[0];
    }
}
