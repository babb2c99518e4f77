package es.lanbenor.crossways;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import es.lanbenor.crossways.async.AddToHistoryTask;
import es.lanbenor.crossways.db.DatabaseHelper;
import es.lanbenor.crossways.model.Shipment;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import trackingserver.TrackingServer;

/**
 * Runs the app under Robolectric with the tracking stand-in in-process, on a copy of its data
 * file that a test may change; each test starts with a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static final File DATA = new File("target/tmp/shipments.json");
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Files.copy(new File(TrackingServer.DATA).toPath(), DATA.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = TrackingServer.start(18080, DATA);
    }

    protected void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    /** Stores the shipment at that index of the stand-in's data as opening it does. */
    protected static Shipment open(int index) throws Exception {
        Shipment shipment = new Shipment(new JSONArray(new String(Files.readAllBytes(DATA.toPath()), "UTF-8")).getJSONObject(index));
        new AddToHistoryTask(RuntimeEnvironment.getApplication()).execute(shipment).get();
        Thread.sleep(5); // the next one opened gets a later view date
        return shipment;
    }

    /** Runs the main looper until the condition holds, background tasks going on meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
