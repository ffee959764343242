/*
 * Checks how PromoAppsManager syncs the promo app list into the "moreapp2" preferences. Each test
 * writes a JSON database file, whose path is set in the firebase.database.file system property. A
 * local HTTP server answers every path with one 30×50 PNG and records the path requested. The test
 * then starts the manager and waits until the stored image sizes appear. The first test covers a
 * new version; the second covers an unchanged version, then a check made too recently.
 */
package app.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PromoAppsManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("moreapp2", 0);
    /**
     * Copy-on-write because the server thread adds paths while the test thread reads them.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private File database;

    @Before
    public void setUp() throws Exception {
        // 30 wide and 50 high, so the larger side, 50, is the value the tests expect in maxWidth.
        BufferedImage image = new BufferedImage(30, 50, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, which is read back later through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same PNG and is logged, so the asserts can check which image URLs
        // were actually fetched.
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        database = File.createTempFile("promo", ".json");
        System.setProperty("firebase.database.file", database.getPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
        database.delete();
        System.clearProperty("firebase.database.file");
        // Glide keeps a process-wide instance. Tearing it down keeps one test's loads and caches
        // out of the next test.
        Glide.tearDown();
    }

    private void writeDatabase(String version, String... apps) throws Exception {
        // Builds {"lastUpdateVersion": v, "brightness": {name: {imgUrl, package}}}. Each image
        // points at this server as /name.png, and each package is nu.example.name.
        StringBuilder json = new StringBuilder("{\"lastUpdateVersion\": \"" + version + "\", \"brightness\": {");
        for (int i = 0; i < apps.length; i++) {
            json.append(i > 0 ? "," : "").append('"').append(apps[i]).append("\": {\"imgUrl\": \"http://127.0.0.1:")
                    .append(server.getAddress().getPort()).append('/').append(apps[i])
                    .append(".png\", \"package\": \"nu.example.").append(apps[i]).append("\"}");
        }
        Files.write(database.toPath(), json.append("}}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper, with time for Glide's threads, until the image sizes are stored. */
    private void awaitImages(int count) throws InterruptedException {
        // Stops once maxWidth<count> and maxWidth1 both exist, or after 300 rounds: about 3 s of
        // real sleep and 30 s of looper time. It never fails by itself; the asserts that follow
        // do.
        for (int i = 0; i < 300 && !(prefs.contains("maxWidth" + count) && prefs.contains("maxWidth1")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void newVersionStoresEntriesAndPreloadsImages() throws Exception {
        // Written as b then a, yet the asserts expect a as entry 1 and b as entry 2, the reverse
        // of the file order.
        writeDatabase("v2", "b", "a");
        PromoAppsManager.getInstance().start(app, "brightness");
        awaitImages(2);

        // The stored URL gains =w plus the screen width in pixels. With a width of 320 it becomes
        // /a.png=w320, which is also the path the server must have seen.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(2, prefs.getInt("appCount", 0));
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png=w" + width, prefs.getString("imgUrl1", ""));
        assertEquals("nu.example.a", prefs.getString("package1", ""));
        assertEquals("nu.example.b", prefs.getString("package2", ""));
        assertEquals("v2", prefs.getString("lastUpdateVersion", ""));
        assertTrue(System.currentTimeMillis() - prefs.getLong("lastChecked", 0) < 60_000);
        assertEquals("the larger side", 50, prefs.getInt("maxWidth1", 0));
        assertEquals(50, prefs.getInt("maxWidth2", 0));
        assertTrue(requested.contains("/a.png=w" + width));
    }

    @Test
    public void sameVersionOnlyRefreshesAndRecentCheckReadsNoDatabase() throws Exception {
        writeDatabase("v2", "a", "b");
        // 49 hours ago counts as stale, while 47 hours ago below counts as recent, so the check
        // interval lies between the two.
        long old = System.currentTimeMillis() - 49 * 3600_000L;
        // Same version as the file, with one cached entry: the manager should refresh the stamp
        // and reload the cached image, but not reread the app list.
        prefs.edit().putString("lastUpdateVersion", "v2").putLong("lastChecked", old).putInt("appCount", 1)
                .putString("imgUrl1", "http://127.0.0.1:" + server.getAddress().getPort() + "/cached.png").apply();
        PromoAppsManager.getInstance().start(app, "brightness");
        awaitImages(1);
        assertEquals("the app list is not read again", 1, prefs.getInt("appCount", 0));
        assertTrue(prefs.getLong("lastChecked", 0) > old);
        assertEquals(50, prefs.getInt("maxWidth1", 0));
        // Only the cached image was requested; a.png and b.png from the file were never fetched.
        assertEquals(List.of("/cached.png"), requested);

        // A newer version is on file, but the last check is recent, so nothing is read: version
        // and stamp stay, and no second entry appears.
        writeDatabase("v3", "a", "b");
        long recent = System.currentTimeMillis() - 47 * 3600_000L;
        // Removing maxWidth1 shows that missing images are still preloaded when the list check is
        // skipped.
        prefs.edit().putLong("lastChecked", recent).remove("maxWidth1").apply();
        PromoAppsManager.getInstance().start(app, "brightness");
        awaitImages(1);
        assertEquals("v2", prefs.getString("lastUpdateVersion", ""));
        assertEquals(recent, prefs.getLong("lastChecked", 0));
        assertEquals("the missing image loads again", 50, prefs.getInt("maxWidth1", 0));
        assertFalse(prefs.contains("imgUrl2"));
    }
}
