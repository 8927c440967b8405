/*
 * Robolectric tests that drive the event reporter against a local EventServer and its cache
 * folder, moving the fake clock with runFor so the reporter's worker looper runs whatever has come
 * due. Each test starts the ad setup with CONFIG and logs events or triggers lifecycle callbacks.
 * It then compares the names the server received with the text still left in the cache files.
 * stop() tears down the server and the worker loopers after each test, so the next one starts with
 * neither.
 */
package com.utility.ly.report;

import static com.utility.ad.AdTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.utility.ad.AdTestSupport;

import eventserver.EventServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LyEventsReporterTest {
    private static final String CONFIG = "{\"_event_server\": {\"ips\": [\"127.0.0.1\"], \"back\": 600, \"fore\": 180}}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * cached() reads this folder, and cacheFilesOfAnEarlierRunAreSent writes into it before start,
     * so the tests rely on the reporter keeping its cache files here.
     */
    private final File cacheDir = new File(app.getCacheDir(), "eventcache");
    private EventServer server;

    @After
    public void stop() {
        // The server is null in tests that never start one, or that start it only partway through.
        if (server != null) server.stop();
        // Quits each live worker looper so that its thread can end; workers() in the next test
        // then skips it, because it only keeps alive threads.
        for (Looper looper : workers()) looper.quit();
    }

    private static List<Looper> workers() {
        List<Looper> workers = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Loopers are matched by their thread's name, and a thread left dead by an earlier
            // test is left out.
            if ("lyreport_worker".equals(looper.getThread().getName()) && looper.getThread().isAlive()) workers.add(looper);
        }
        return workers;
    }

    /** Lets the clock run on, then lets the reporter's worker do what is due. */
    private static void runFor(long millis) {
        idle(millis);
        // The workers are idled only after the clock has moved, so tasks that came due during
        // idle(millis) run too; runFor(0) runs just what is due now.
        for (Looper looper : workers()) shadowOf(looper).idle();
    }

    private List<String> received() {
        List<String> names = new ArrayList<>();
        // optString gives "" for an event that has no name, so such events still keep their place
        // in the list.
        for (JSONObject event : server.getEvents()) names.add(event.optString("name"));
        return names;
    }

    private String cached() throws Exception {
        StringBuilder lines = new StringBuilder();
        File[] files = cacheDir.listFiles();
        // listFiles gives null when the folder does not exist, so a missing folder and an empty
        // one both make cached() return "".
        for (int i = 0; files != null && i < files.length; i++) {
            lines.append(new String(Files.readAllBytes(files[i].toPath())));
        }
        return lines.toString();
    }

    @Test
    public void eventsAreCachedThenUploadedAndTheCacheRemoved() throws Exception {
        server = new EventServer(EventServer.PORT);
        AdTestSupport.start(CONFIG);
        // Lets the work posted by start() run before any event is logged.
        runFor(0);
        Map<String, String> level = new HashMap<>();
        level.put("level", "3");
        LyEventsReporter.getInstance().logEvent("level_start", level);
        Map<String, Object> result = new HashMap<>();
        result.put("score", 7);
        result.put("ratio", 0.5);
        result.put("won", true);
        result.put("name", "a");
        // The long and the list are expected to be dropped on the way to the server (checked
        // further down), while the int, double, boolean and String get through.
        result.put("big", 5L);
        result.put("list", new ArrayList<>());
        LyEventsReporter.getInstance().logEventInJsonType("level_end", result);
        // The event is already on disk, under the key evtname, before any upload has happened.
        assertTrue(cached().contains("\"evtname\":\"level_start\""));

        // Together with the next check, this pins the first upload to a point between 29 s and 31
        // s after the events were logged.
        runFor(29_000);
        assertTrue("nothing before 30 s", server.getEvents().isEmpty());
        runFor(2_000);
        assertTrue(received().containsAll(List.of("sessionStart", "level_start", "level_end")));
        // received() keeps the order of getEvents(), so an index in one list points at the same
        // event in the other.
        JSONObject end = server.getEvents().get(received().indexOf("level_end")).getJSONObject("params");
        assertEquals(7, end.getInt("score"));
        assertEquals(0.5, end.getDouble("ratio"), 0);
        assertTrue(end.getBoolean("won"));
        assertEquals("a", end.getString("name"));
        assertFalse(end.has("big") || end.has("list"));
        // After a successful upload, the cache files are emptied or removed.
        assertEquals("", cached());
    }

    @Test
    public void failedUploadKeepsTheEventsForTheNextTry() throws Exception {
        AdTestSupport.start(CONFIG);
        runFor(0);
        // A null parameter map is accepted.
        LyEventsReporter.getInstance().logEvent("kept", null);
        // No server is listening yet, so the upload due at about 30 s fails and the event has to
        // stay cached.
        runFor(31_000);
        assertTrue(cached().contains("kept"));

        server = new EventServer(EventServer.PORT);
        runFor(180_000);
        // A count of exactly one shows that the retry sent the kept event once and did not
        // duplicate it.
        assertEquals(1, Collections.frequency(received(), "kept"));
        assertEquals("", cached());
    }

    @Test
    public void cacheFilesOfAnEarlierRunAreSent() throws Exception {
        cacheDir.mkdirs();
        // Written in the cache's own line format; the checks below show that param arrives as
        // params and timestamp arrives as time.
        Files.write(new File(cacheDir, "event_cache_1.cache").toPath(),
                "{\"evtname\":\"earlier\",\"timestamp\":1,\"param\":{\"k\":\"v\"}}\n".getBytes());
        server = new EventServer(EventServer.PORT);
        AdTestSupport.start(CONFIG);
        runFor(31_000);
        JSONObject earlier = server.getEvents().get(received().indexOf("earlier"));
        assertEquals("v", earlier.getJSONObject("params").getString("k"));
        assertEquals(1, earlier.getLong("time"));
    }

    @Test
    public void goingToTheBackgroundSendsSessionEndAtOnce() throws Exception {
        server = new EventServer(EventServer.PORT);
        AdTestSupport.start(CONFIG);
        runFor(0);
        // Going to the background is signalled with TRIM_MEMORY_UI_HIDDEN; runFor(0) is enough,
        // because sessionEnd goes out without waiting the usual 30 s.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        runFor(0);
        assertTrue(received().containsAll(List.of("sessionStart", "sessionEnd")));

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Coming back to the foreground only caches sessionStart, and the test does not wait for
        // an upload.
        assertTrue("back in the foreground", cached().contains("sessionStart"));
    }

    @Test
    public void updateServerIpsPicksTheServerByTheAdidHash() throws Exception {
        AdTestSupport.start(CONFIG);
        runFor(0);
        LyEventsReporter.getInstance().updateServerIps(new JSONObject("{\"ips\": [\"127.0.0.1\", \"127.0.0.2\", \"127.0.0.3\"]}"));
        LyEventsReporter.getInstance().printDebugInfos();
        // Math.abs keeps the remainder in 0..2 even when hashCode is negative, and adding 1 maps
        // it to the last octet 1..3; "unknow-adid" is the adid that the test expects the reporter
        // to use here.
        String expected = "127.0.0." + (1 + Math.abs("unknow-adid".hashCode() % 3));
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LYEVENT")) {
            // Compares against the exact log text, spelled "Sever" as the reporter prints it.
            found |= item.msg.equals("Sever IP in use " + expected);
        }
        assertTrue(found);
    }
}
