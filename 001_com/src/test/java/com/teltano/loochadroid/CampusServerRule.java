package com.teltano.loochadroid;

import android.content.Context;
import android.net.ConnectivityManager;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.net.LoochaPushClient;
import com.teltano.loochadroid.net.PushConnectionIf;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ServerSettingManager;

import campusserver.CampusServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in server (stubs/server) for one test, on free ports with a new data folder
 * (seeded from seed.json), and points the app's own server-address settings at it: every
 * UrlConstant.ServerType, and the push connection's host and port when the push jar is loaded.
 * After the test the settings are put back, the app is signed out and the server stops.
 *
 *     @Rule public CampusServerRule server = new CampusServerRule();
 */
public class CampusServerRule extends ExternalResource {

    private final Map<UrlConstant.ServerType, String> oldAddresses = new EnumMap<>(UrlConstant.ServerType.class);
    private File dataDir;
    private CampusServer server;

    @Override
    protected void before() throws Throwable {
        dataDir = Files.createTempDirectory("campus-server").toFile();
        // the network the requests go out on has a type, as StartApp gives it
        ReflectionHelpers.setField(((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        // a new server knows no session: the app starts signed out
        ReflectionHelpers.setStaticField(LoochaCookie.class, "loginUser", null);
        LoochaCookie.setLoochaUserId("0");
        // and its databases are new: the helpers the app keeps by user id would still hold an earlier
        // test's rows (its users' ids start from 1 on every new server)
        DatabaseHelper2.closeAll();
        // the old store's helpers too: the campus program's and the college program's are of other
        // schema versions, and one kept from the other program's test would lack the other's columns
        Map<String, OldDatabaseHelper> oldStores = ReflectionHelpers.getStaticField(OldDatabaseHelper.class, "instances");
        if (oldStores != null) {
            for (OldDatabaseHelper helper : oldStores.values()) {
                helper.close();
            }
            oldStores.clear();
        }
        // and so are its files: Glide keys a picture by its path (PathOnlyGlideUrl), so an earlier
        // test's load of that path, or its failure once that server stopped, would answer this one's
        ReflectionHelpers.setStaticField(com.bumptech.glide.Glide.class, "glide", null);
        // and the server's settings are read anew on the app's first ask, as in a new process
        ReflectionHelpers.setStaticField(ServerSettingManager.class, "instance", null);
        ServerSetting.firstQuery = true;
        start();
        for (UrlConstant.ServerType type : UrlConstant.ServerType.values()) {
            oldAddresses.put(type, type.getCookie());
            type.setCookie(url());
        }
    }

    @Override
    protected void after() {
        for (Map.Entry<UrlConstant.ServerType, String> e : oldAddresses.entrySet()) {
            e.getKey().setCookie(e.getValue());
        }
        // the next test's app starts signed out, as this one did: signed out as the app signs out,
        // which also resets the processors' sync cursors (they outlive the test's app)
        ApplicationUtil.clearLoginState();
        ReflectionHelpers.setStaticField(LoochaCookie.class, "loginUser", null);
        LoochaCookie.setLoochaUserId("0");
        try {
            server.stop();
            Files.walk(dataDir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void start() throws Exception {
        server = new CampusServer(dataDir, 0, 0);
        try {
            // the push jar (003) builds on the app, so it is on the class path of its own tests only
            Class.forName("com.teltano.loochadroid.net.impl.PushConnection");
        } catch (ClassNotFoundException e) {
            return;
        }
        Field field = LoochaPushClient.class.getDeclaredField("mPushConnect");
        field.setAccessible(true);
        PushConnectionIf push = (PushConnectionIf) field.get(LoochaPushClient.getInstance());
        if (push != null) {
            push.initPushConfiguration("127.0.0.1", server.xmppPort(), CampusServer.XMPP_DOMAIN, 5000);
        }
    }

    /** Stops the server and starts it again on the same data folder (new ports: the settings follow). */
    public void restart() throws Exception {
        server.stop();
        start();
        for (UrlConstant.ServerType type : UrlConstant.ServerType.values()) {
            type.setCookie(url());
        }
    }

    public CampusServer server() {
        return server;
    }

    /** The server's address, e.g. "http://127.0.0.1:40123". */
    public String url() {
        return "http://127.0.0.1:" + server.httpPort();
    }
}
