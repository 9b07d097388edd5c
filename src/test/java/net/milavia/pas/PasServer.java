package net.milavia.pas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import adserver.PasAdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test rule: the ad-server stand-in behind the JVM's HTTP proxy, on a phone with T store and a number. */
public class PasServer extends ExternalResource {
    public static final String PHONE = "01012345678";
    public PasAdServer server;
    /**
     * AsyncTasks run on this executor and wait in it until settle runs them.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private String host, port;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port.
        server = PasAdServer.start(0);
        // setProperty returns the previous value, kept so after() can put it back. Plain http URLs
        // to any host, ads.example included, then reach the local server; https uses other
        // properties.
        host = System.setProperty("http.proxyHost", "127.0.0.1");
        port = System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        // Sent as the phone parameter of each request.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(PHONE);
        PackageInfo tstore = new PackageInfo();
        tstore.packageName = "com.skt.skaf.A000Z00040";
        shadowOf(app.getPackageManager()).installPackage(tstore);
        // The uid the tests expect in download requests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @Override
    protected void after() {
        server.stop();
        restore("http.proxyHost", host);
        restore("http.proxyPort", port);
    }

    /**
     * A property that was unset is cleared, because System.setProperty throws NullPointerException
     * on a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    /** Runs the queued background tasks and the main looper until both are done. */
    public void settle() {
        // The looper runs first so main-thread posts that start tasks are queued; results posted
        // back from tasks can start more, so the loop stops only once a pass runs no task.
        do shadowOf(Looper.getMainLooper()).idle(); while (executor.runAll() > 0);
    }

    /** The last request to the given page, or null. */
    public String last(String page) {
        String found = null;
        // Overwrites on each match, so the latest request wins. The match includes "/APP/", so
        // "pas_down.asp" does not match "pas_down_all.asp".
        for (String r : server.requests()) if (r.contains("/APP/" + page)) found = r;
        return found;
    }
}
