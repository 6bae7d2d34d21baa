package software.solrivo.beta2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ListingsServer;
import software.solrivo.beta2.API.CallBack.CallBack;
import software.solrivo.beta2.API.GetAPI;

/**
 * Base of the app's tests: starts the replacement server of stubs/server for each test and points
 * the app at it by its settings, the JVM's HTTP proxy and remoteconfig.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected ListingsServer server;

    @Before
    @SuppressWarnings("unchecked")
    public void startServer() throws Exception {
        restartServer();
        // Android creates the manifest's content providers when the app starts; Robolectric
        // leaves that to its user (Picasso.get() needs its PicassoProvider). Each test's app has
        // new folders, as a new process would, so FileProvider's static roots are dropped first.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts a fresh server with the given command-line options, e.g. "--stop_beta=1". */
    protected void restartServer(String... options) throws Exception {
        if (server != null) server.stop();
        server = ListingsServer.start(0, options);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("remoteconfig.url", "http://config.example/remote-config");
    }

    /** The first start's sync of brands, models, colours and body types into the local tables. */
    protected static void syncReferenceData() {
        boolean[] done = {false};
        new GetAPI(RuntimeEnvironment.getApplication()).getOpenData(new CallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String error) {
                throw new AssertionError(error);
            }
        });
        await(() -> done[0]);
    }

    /**
     * Runs the main looper until the condition holds; the answers arrive from other threads. The
     * device's clock moves on with it, so delayed messages (Picasso's batches) come due.
     */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
