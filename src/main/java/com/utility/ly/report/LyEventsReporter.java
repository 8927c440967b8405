/*
 * Collects named analytics events with parameter maps and keeps each one as a JSON line in
 * append-only cache files under the app cache directory. It uploads them from time to time,
 * gzip-compressed over HTTP POST, to a host picked from a configured list. Callers get the
 * singleton, call initialize once with a context and optional JSON config, then call logEvent or
 * logEventInJsonType from any thread; recordEvent appends to the first in-memory cache that is
 * neither being sent nor full. One HandlerThread runs the advertising-ID lookup, the host choice
 * and the uploads, and the eventCaches list, locked on itself, is the state shared between logging
 * threads and that worker. Each round first sends all in-memory caches in one request, then, while
 * requests succeed, sends older files left on disk one at a time; success deletes a file, failure
 * keeps it for the next round.
 */
package com.utility.ly.report;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyEventsReporter {
    /**
     * Single shared instance, set by the private constructor and by getInstance on its first call.
     */
    private static LyEventsReporter instance;
    /**
     * Event count threshold: a cache is full once it holds more than this many events (1801 or
     * more), and loadCacheFiles stops restoring files once their running total passes it.
     */
    public final static int MAX_LINES_IN_MEM = 1800;

    public final static String SERVERIP_KEY = "_event_server";
    /**
     * Config key for the background upload interval in seconds; it defaults to 600 and is raised
     * to at least 300.
     */
    public final static String REPORT_INTERVAL_BACK_KEY = "back";
    /**
     * Config key for the foreground upload interval in seconds; it defaults to 180 and is raised
     * to at least 30.
     */
    public final static String REPORT_INTERVAL_FORE_KEY = "fore";
    /**
     * Config key for the JSON array of server hosts; one entry is picked per device from the
     * advertising-ID hash.
     */
    public final static String SERVERIP_IPS_KEY = "ips";

    /**
     * Candidate hosts from config; replaced as a whole by initialize and updateServerIps, and an
     * empty list falls back to a fixed default host.
     */
    ArrayList<String> serverIps;

    private int backIntervalSec;
    private int foreIntervalSec;
    private int currentIntervalSec;    // 当前上报间隔（秒）

    /**
     * Advertising ID sent as the idfa field; null until the worker thread fetches it, then either
     * the real ID or the placeholder used when the lookup fails.
     */
    private String adid;
    /**
     * Host used to build the report URL; while it is null, sendAllCaches and uploadCache return
     * false without sending, so nothing uploads before the worker's first task has run.
     */
    private String serverIp;
    /**
     * hashCode of adid, used to index serverIps; it stays 0 until the ID is fetched.
     */
    private int adidHash;
    private Context context;

    /**
     * When true, extra progress is written to the log under the LYEVENT tag; initialize sets it to
     * false.
     */
    public boolean DEBUG = false;

    private ArrayList<EventCacheFile> eventCaches; // 事件缓存

    /**
     * Handler bound to workerThread's looper; the advertising-ID lookup and the uploads run
     * through it one task at a time.
     */
    private Handler handler;

    private AdvertisingIdThread workerThread;

    /**
     * One on-disk cache file plus its events held in memory; the file gets one JSON line per
     * event, so it can be reloaded after the process restarts.
     */
    private class EventCacheFile {
        private File file;
        private OutputStream stream;
        /**
         * Set by toJsonArray when the events are put into a request and cleared by resetSending on
         * failure; caches with it set are skipped by recordEvent and by further sends.
         */
        private boolean sending = false;
        private ArrayList<EventRecord> events = new ArrayList<>();

        /**
         * Creates a new empty cache file named from the current time plus a random part added by
         * createTempFile, and opens it for appending.
         */
        public EventCacheFile(Context context) {
            long timestamp = System.currentTimeMillis();
            try {
                String dirName = "eventcache";
                File cacheDir = new File(context.getCacheDir(), dirName);
                // The mkdir result is not checked; if the directory cannot be made, createTempFile
                // throws and the IOException branch below runs.
                if (!cacheDir.exists()) {
                    cacheDir.mkdir();
                }

                file = File.createTempFile(String.format(Locale.ENGLISH, "event_cache_%d", timestamp), "cache", cacheDir);
                stream = new FileOutputStream(file, true);
            } catch (FileNotFoundException error) {
                stream = null;
            } catch (IOException error) {
                file = null;
            }
        }

        /**
         * Restores a cache from an existing file, parsing each line back into an EventRecord with
         * the same keys addEvent writes, then reopens the file for appending.
         */
        public EventCacheFile(File file) {
            this.file = file;
            // read from the file
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                try {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        try {
                            EventRecord record = new EventRecord();
                            JSONObject jsonObject = new JSONObject(line);
                            record.name = jsonObject.getString("evtname");
                            record.timestamp = jsonObject.getLong("timestamp");
                            record.params = new HashMap();
                            JSONObject paramObject = jsonObject.getJSONObject("param");
                            Iterator<String> iterator = paramObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                record.params.put(key, paramObject.get(key));
                            }
                            events.add(record);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {

                } finally {
                    reader.close();
                }
                // Open File Output Stream
                stream = new FileOutputStream(file, true);
            } catch (IOException error) {

            }
        }

        /**
         * Ends this cache for good: the stream is closed and the file removed from disk; used
         * after a successful upload or when a restored file is empty.
         */
        public void closeAndDelete() {
            try {
                if (stream != null)
                    stream.close();
                if (file != null)
                    file.delete();
            } catch (IOException error) {
            }
        }

        /**
         * Synchronized so concurrent appends cannot interleave bytes in the file; the event is
         * kept in memory even when there is no stream or the write fails.
         */
        public synchronized void addEvent(EventRecord record) {
            events.add(record);
            if (stream != null) {
                try {
                    JSONObject recordJson = new JSONObject();
                    recordJson.put("evtname", record.name);
                    recordJson.put("timestamp", record.timestamp);
                    JSONObject paramJson = new JSONObject();
                    for (String key : (Set<String>) record.params.keySet()) {
                        paramJson.put(key, record.params.get(key));
                    }
                    recordJson.put("param", paramJson);
                    // The newline ends the record so the file constructor can read it back with
                    // readLine, one event per line.
                    String jsonString = recordJson.toString() + "\n";
                    stream.write(jsonString.getBytes());
                } catch (JSONException e) {

                } catch (IOException e) {

                }
            }
        }

        /**
         * Closes only the stream; the file stays on disk so loadNextUnsentCache can pick it up and
         * upload it later.
         */
        public void closeStream() {
            if (DEBUG) {
                Log.d("LYEVENT", String.format("close file %s", file.getName()));
            }

            try {
                if (stream != null)
                    stream.close();
            } catch (IOException error) {

            }
        }

        public int eventCount() {
            return events.size();
        }

        /**
         * Marks the cache as sending and returns its events as a JSON array string in the upload
         * form of EventRecord.toJson; callers strip the outer brackets to splice several arrays
         * into one.
         */
        public String toJsonArray() {
            sending = true;
            JSONArray array = new JSONArray();
            for (int i = 0; i < events.size(); i++) {
                array.put(events.get(i).toJson());
            }
            return array.toString();
        }

        /**
         * Strictly greater than the limit, so a cache takes 1801 events before recordEvent moves
         * on to another one.
         */
        public boolean isFull() {
            return (events.size() > MAX_LINES_IN_MEM);
        }

        public void resetSending() {
            sending = false;
        }
    }

    /**
     * Worker thread whose looper backs the handler, so the blocking advertising-ID call and
     * network requests run off the main thread.
     */
    public class AdvertisingIdThread extends HandlerThread {

        public AdvertisingIdThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
        }

        @Override
        public void run() {
            super.run();
        }

        /**
         * Returns the advertising ID, or null when Google Play services is unavailable or the
         * lookup throws; a null info then makes getId throw inside the second try, where it is
         * caught.
         */
        public String fetchAdvertisingId() {
            AdvertisingIdClient.Info info = null;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String adIdRes = null;
            try {
                adIdRes = info.getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return adIdRes;
        }
    }

    // Ctor
    private LyEventsReporter() {
        // Registers itself as the singleton; callers reach it through getInstance.
        instance = this;
    }

    /**
     * One logged event; params is a raw Map whose keys are cast to String and whose values go into
     * JSON as they are.
     */
    private class EventRecord {
        public String name;
        public Map params;
        long timestamp;

        /**
         * Upload form of the event, using the keys name, time and params, unlike the evtname,
         * timestamp and param keys written to the cache file.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", name);
                jsonObject.put("time", timestamp);

                JSONObject paramObject = new JSONObject();

                for (String key : (Set<String>) params.keySet()) {
                    paramObject.put(key, params.get(key));
                }

                jsonObject.put("params", paramObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    // functions
    private void loadCacheFiles() {
        // Restores caches from disk at startup: files are sorted by name, which starts with the
        // creation time in milliseconds, and walked from the last name down so the most recent
        // files are restored first.
        String dirName = "eventcache";
        File cacheDir = new File(context.getCacheDir(), dirName);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            ArrayList<File> history = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    history.add(files[i]);
                }
            }
            Collections.sort(history, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return first.getName().compareTo(second.getName());
                }
            });

            if (DEBUG) {
                Log.d("LYEVENT", String.format("load file counts %d", history.size()));
            }

            synchronized (this.eventCaches) {
                int cacheSize = 0;
                for (int i = history.size() - 1; i >= 0; i--) {
                    File file = history.get(i);
                    EventCacheFile cacheFile = new EventCacheFile(file);
                    // Files with events are kept in eventCaches and stay appendable; empty files
                    // are deleted.
                    if (cacheFile.eventCount() > 0 || cacheFile.isFull()) {
                        cacheSize += cacheFile.eventCount();
                        // Once the running total passes the limit the loop stops; e.g. files with
                        // 1000 and then 900 events give 1900, so the second is closed and left on
                        // disk for loadNextUnsentCache, and older files are not examined.
                        if (cacheSize > MAX_LINES_IN_MEM) {
                            cacheFile.closeStream();
                            break;
                        }
                        Log.d("LYEVENT", String.format("Event idx %d: event count %d", i, cacheFile.eventCount()));
                        eventCaches.add(cacheFile);
                    } else {
                        cacheFile.closeAndDelete();
                    }
                }
            }
            if (DEBUG) {
                Log.d("LYEVENT", String.format("EventCache restore counts %d", eventCaches.size()));
            }
        }
    }

    /**
     * Builds the record with a millisecond timestamp and stores it under the eventCaches lock; a
     * null params becomes an empty map so serialization can iterate it.
     */
    private void recordEvent(String event, Map params) {
        if (this.DEBUG) {
            Log.d("LYEVENT", String.format("Receive LOG: %s", event));
        }

        Map actualParams;
        if (params == null) {
            actualParams = new HashMap();
        } else {
            actualParams = params;
        }

        long ts = System.currentTimeMillis();

        // queue for retry
        EventRecord eventRecord = new EventRecord();
        eventRecord.name = event;
        eventRecord.params = actualParams;
        eventRecord.timestamp = ts;

        synchronized (this.eventCaches) {
            EventCacheFile cacheToWrite = null;
            // Takes the first cache that is not being sent and not full; full caches met on the
            // way are closed and dropped from the list, leaving their files for
            // loadNextUnsentCache.
            for (int i = 0; i < eventCaches.size(); i++) {
                if (eventCaches.get(i).sending) {
                    continue;
                }
                if (eventCaches.get(i).isFull()) {
                    EventCacheFile full = eventCaches.get(i);
                    full.closeStream();
                    eventCaches.remove(i);
                    // stay on the same index after removal
                    i--;
                } else {
                    cacheToWrite = eventCaches.get(i);
                    break;
                }
            }
            // No usable cache, including when the list is empty, so a new file-backed cache is
            // created and appended.
            if (cacheToWrite == null) {
                cacheToWrite = new EventCacheFile(this.context);
                eventCaches.add(cacheToWrite);
            }
            cacheToWrite.addEvent(eventRecord);
        }
    }

    /**
     * Uploads a single cache loaded from disk; it returns false without sending when no host is
     * chosen yet or the cache is already being sent.
     */
    private boolean uploadCache(EventCacheFile cache) {
        // found server Ip:
        if (serverIp == null)
            return false;

        if (cache.sending) {
            return false;
        }

        String url = String.format("http://%s:8095/event/report", serverIp);
        String jsonEvents = cache.toJsonArray();

        // toJsonArray yields e.g. [{a},{b}], and substring drops the brackets so the events can be
        // wrapped with the idfa and app fields into one object.
        String payload = "{\"events\":[" + jsonEvents.substring(1, jsonEvents.length() - 1) + "]," +
                "\"idfa\":\"" + this.adid + "\"," +
                "\"app\":\"" + this.context.getPackageName() + "\"}";

        boolean success = postPayload(payload, url);

        // On failure the sending flag is cleared and the file kept for a later round; on success
        // the file is deleted.
        if (!success) {
            // reset the sending flag
            cache.resetSending();
            cache.closeStream();
        } else {
            // release the file
            cache.closeAndDelete();
        }
        return success;
    }

    /**
     * Sends the payload gzip-compressed as UTF-8 with a 10 second connect and 20 second read
     * timeout; it returns true only for HTTP 200, and an exception before the status is read
     * yields false.
     */
    private boolean postPayload(String payload, String url) {
        boolean sendSuccess = false;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestProperty("Content-Encoding", "gzip");
            con.setRequestMethod("POST");
            con.setDoOutput(true);

            // Send post request
            con.setConnectTimeout(10 * 1000);
            con.setReadTimeout(20 * 1000);
            // Closing the writer and stream writes the gzip trailer, which has to happen before
            // the response is read.
            OutputStream os = new BufferedOutputStream(new GZIPOutputStream(con.getOutputStream()));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(payload);

            writer.flush();
            writer.close();
            os.close();

            con.connect();
            try {
                int responseCode = con.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    sendSuccess = true;
                }

                // The response body is read only for debug logging; for an error status
                // getInputStream throws, and the inner catch logs it.
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line).append('\n');
                }

                if (DEBUG) {
                    Log.d("LYEVENT", result.toString());
                }
            } catch (Exception e) {
                Log.d("LYEVENT", e.getMessage());
            } finally {
                con.disconnect();
                Log.d("LYEVENT", "finished");
            }
        } catch (Exception e) {
            if (con != null) con.disconnect();
            Log.d("LYEVENT", e.getMessage());
        }

        return sendSuccess;
    }

    /**
     * Returns the most recent cache file on disk that eventCaches does not hold and that has at
     * least one event; empty files met on the way are deleted, and null means none is left. The
     * returned cache is not added to eventCaches, so recordEvent never appends to it.
     */
    private EventCacheFile loadNextUnsentCache() {
        String dirName = "eventcache";
        File cacheDir = new File(context.getCacheDir(), dirName);
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            ArrayList<File> history = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    history.add(files[i]);
                }
            }
            Collections.sort(history, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    return first.getName().compareTo(second.getName());
                }
            });

            if (DEBUG) {
                Log.d("LYEVENT", String.format("There is %d files in Cache DIR", history.size()));
            }

            synchronized (this.eventCaches) {
                EventCacheFile cacheFile = null;
                for (int i = history.size() - 1; i >= 0; i--) {
                    File file = history.get(i);
                    boolean inMemory = false;
                    for (int j = 0; j < eventCaches.size(); j++) {
                        // File.equals compares abstract paths, so an in-memory cache is recognized
                        // by the path it was created or loaded with.
                        if (file.equals(eventCaches.get(j).file)) {
                            inMemory = true;
                            break;
                        }
                    }

                    if (inMemory) {
                        if (DEBUG) {
                            Log.d("LYEVENT", String.format("file %s is in memory, skip", file.getName()));
                        }
                    } else {
                        if (DEBUG) {
                            Log.d("LYEVENT", String.format("Load file %s", file.getName()));
                        }
                        // create one
                        cacheFile = new EventCacheFile(file);
                        if (cacheFile.eventCount() > 0) {
                            if (DEBUG) {
                                Log.d("LYEVENT", String.format("event count %d loaded", cacheFile.eventCount()));
                            }
                            return cacheFile;
                        }
                        cacheFile.closeAndDelete();
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Merges the events of every cache not already being sent into one request; toJsonArray marks
     * each as sending, so recordEvent writes new events elsewhere while the request is in flight.
     */
    private boolean sendAllCaches() {
        if (serverIp == null) return false;

        String url = String.format("http://%s:8095/event/report", serverIp);
        StringBuilder payload = new StringBuilder("{\"events\":[");  // construct the payload down here.

        // Counts the caches added; with none, true is returned without a request, so the periodic
        // loop still goes on to files on disk.
        int lastSendingCacheCount = 0;
        synchronized (this.eventCaches) {
            for (int i = 0; i < eventCaches.size(); i++) {
                if (eventCaches.get(i).sending) {
                    continue;
                }
                String jsonEvents = eventCaches.get(i).toJsonArray();
                payload.append(jsonEvents.substring(1, jsonEvents.length() - 1));
                lastSendingCacheCount++;

                if (i != eventCaches.size() - 1) {
                    payload.append(",");
                }
            }
        }

        payload.append("],");
        payload.append("\"idfa\":\"").append(this.adid).append("\",");
        payload.append("\"app\":\"").append(this.context.getPackageName()).append("\"}");

        if (lastSendingCacheCount == 0)
            return true;

        boolean success = postPayload(payload.toString(), url);

        /* update Cache State, if success, remove that cache and close the associated file
         * otherwise, reset the sending flag
         */
        synchronized (this.eventCaches) {
            // Failure clears the flag on every cache, so all are offered again next round; success
            // deletes and removes just the caches marked sending.
            if (!success) {
                for (int i = 0; i < eventCaches.size(); i++) {
                    eventCaches.get(i).resetSending();
                }
            } else {
                // The index advances only when nothing was removed, since remove shifts the next
                // cache into position i.
                for (int i = 0; i < eventCaches.size(); ) {
                    EventCacheFile cache = eventCaches.get(i);
                    if (cache.sending) {
                        // release the file
                        cache.closeAndDelete();
                        eventCaches.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }

        return success;
    }

    // public api
    public static LyEventsReporter getInstance() {
        // Created lazily on the first call; initialize has to run before any logging, since
        // eventCaches and context are set there.
        if (instance == null) {
            instance = new LyEventsReporter();
        }
        return instance;
    }

    /**
     * Sets up state in order: caches are restored before any event can be recorded, config gives
     * the host list and intervals, then the worker starts and gets the advertising-ID task ahead
     * of the delayed upload task.
     */
    public void initialize(Context context, JSONObject initParam) {
        this.DEBUG = false;
        this.context = context.getApplicationContext();

        eventCaches = new ArrayList<>();
        loadCacheFiles();

        serverIps = new ArrayList<>();

        if (initParam != null) {
            // extract the "ips" key
            JSONArray serverIpConfig = initParam.optJSONArray(SERVERIP_IPS_KEY);
            if (serverIpConfig != null) {
                for (int i = 0;i < serverIpConfig.length(); i++) {
                    String ip = serverIpConfig.optString(i);
                    if (ip != null) {
                        serverIps.add(ip);
                    }
                }
            }

            // Missing keys use the defaults and small values are raised; e.g. fore set to 10
            // becomes max(30, 10) = 30 seconds.
            this.backIntervalSec = initParam.optInt(REPORT_INTERVAL_BACK_KEY, 600);
            this.backIntervalSec = Math.max(300, this.backIntervalSec);
            this.foreIntervalSec = initParam.optInt(REPORT_INTERVAL_FORE_KEY, 180);
            this.foreIntervalSec = Math.max(30, this.foreIntervalSec);
        } else {
            /* use default */
            this.backIntervalSec = 600;
            this.foreIntervalSec = 180;
        }

        // Starts on the foreground interval; the session listener switches it as the app moves
        // between foreground and background.
        this.currentIntervalSec = this.foreIntervalSec;

        // Read from shared state:
        final SharedPreferences prefs = this.context.getSharedPreferences("cc_logs", Context.MODE_PRIVATE);

        // 0 means the install event has not yet been recorded with a real advertising ID; the flag
        // becomes 1 once it has.
        final long adidSend = prefs.getLong("adid_send", 0);

        this.workerThread = new AdvertisingIdThread("lyreport_worker");
        this.workerThread.start();

        handler = new Handler(this.workerThread.getLooper());
        // First task on the worker: fetch the ID, pick the host and record the startup event; it
        // runs before the first upload, which is delayed 30 seconds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // fetch the advertising ID here.
                adid = workerThread.fetchAdvertisingId();

                if (adid == null) {
                    adid = "unknow-adid";
                    if (DEBUG) {
                        Log.d("LYEVENT", "failed to get adid");
                    }
                }
                adidHash = adid.hashCode();

                // Choose server IP based on the hash value
                if (serverIps.size() > 0) {
                    // Modulo then abs keeps the index in range, e.g. hash -7 with 3 hosts gives -7
                    // % 3 = -1 and index 1; a device maps to the same host while the list is
                    // unchanged.
                    int pos = Math.abs(adidHash % serverIps.size());
                    serverIp = serverIps.get(pos);
                } else {
                    serverIp = "report.events.example";
                }

                // Log the fresh install once
                if (adidSend == 0 && !adid.equals("unknow-adid")) {
                    final SharedPreferences.Editor edit = prefs.edit();
                    edit.putLong("adid_send", 1);
                    edit.commit();
                    Map eventParam = new HashMap();
                    eventParam.put("adid", adid);
                    recordEvent("firstin", eventParam);
                } else {
                    // at start fire a sessionStart
                    recordEvent("sessionStart", null);
                }
            }
        });

        // getApplicationContext normally returns the Application, which is needed to register
        // lifecycle callbacks for the session events.
        if (this.context instanceof Application) {
            SessionTracker tracker = new SessionTracker(new SessionStateListener() {
                @Override
                public void onEnterBackground() {
                    // Going to background switches to the longer interval, records sessionEnd and
                    // queues an immediate send so the buffered events go out right away.
                    currentIntervalSec = backIntervalSec;
                    recordEvent("sessionEnd", null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAllCaches();
                        }
                    });
                }

                @Override
                public void onEnterForeground() {
                    currentIntervalSec = foreIntervalSec;
                    recordEvent("sessionStart", null);
                }
            });

            ((Application) this.context).registerActivityLifecycleCallbacks(tracker);
            this.context.registerComponentCallbacks(tracker);
        }

        /* periodically post to server */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each round sends all in-memory caches, then while requests succeed uploads
                // leftover files one per request, and finally reschedules itself with the current
                // interval, e.g. 180 seconds gives a 180000 ms delay.
                boolean success = sendAllCaches();

                while (success) {
                    EventCacheFile cache = loadNextUnsentCache();
                    if (cache == null) {
                        break;
                    }

                    if (DEBUG)
                        Log.d("LYEVENT", String.format("send file %s", cache.file.getName()));

                    success = uploadCache(cache);
                }

                if (handler != null)
                    handler.postDelayed(this, currentIntervalSec * 1000);
            }
        }, 30 * 1000);
    }

    /**
     * Copies the string map into a new raw map so later changes by the caller do not alter the
     * stored record; null params pass through and become an empty map.
     */
    public void logEvent(String event, Map<String, String> params) {
        if (params == null)
            recordEvent(event, null);
        else {
            HashMap map = new HashMap();
            for (String key : params.keySet()) {
                map.put(key, params.get(key));
            }
            recordEvent(event, map);
        }
    }

    /**
     * Keeps only String, Integer, Double and Boolean values, so e.g. a Long or a nested map is
     * dropped; params must not be null because its key set is read.
     */
    public void logEventInJsonType(String event, Map<String, Object> params) {
        HashMap map = new HashMap<>();

        for (String key : params.keySet()) {
            Object value = params.get(key);
            if ((value instanceof String) ||
                    (value instanceof Integer) ||
                    (value instanceof Double) ||
                    (value instanceof Boolean)) {
                map.put(key, params.get(key));
            }
        }

        recordEvent(event, map);
    }

    /**
     * Logs the reporter state: ID, host, each cache's event count and sending flag, and how many
     * files in the cache directory are also held in memory.
     */
    public void printDebugInfos() {
        Log.d("LYEVENT", "=============LyEventReporter Status===============");
        Log.d("LYEVENT", String.format("Device ADID %s", this.adid));
        Log.d("LYEVENT", String.format("Sever IP in use %s", this.serverIp));
        Log.d("LYEVENT", String.format("EventCache count %d", this.eventCaches.size()));

        int sendingCaches = 0;
        for (int i = 0; i < eventCaches.size(); i++) {
            EventCacheFile cacheFile = eventCaches.get(i);
            String dbgString;

            if (cacheFile.sending) {
                sendingCaches++;
                dbgString = String.format("EventCache %d (Sending): event count %d", i, cacheFile.events.size());
            } else {
                dbgString = String.format("EventCache %d: event count %d", i, cacheFile.events.size());
            }

            Log.d("LYEVENT", dbgString);
        }

        String dirName = "eventcache";
        File cacheDir = new File(context.getCacheDir(), dirName);
        int inMem = 0;
        if (cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            ArrayList<File> history = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    history.add(files[i]);
                    for (int j = 0; j < eventCaches.size(); j++) {
                        EventCacheFile eventCache = eventCaches.get(j);
                        if (files[i].equals(eventCache.file)) {
                            inMem++;
                            break;
                        }
                    }
                }
            }

            Log.d("LYEVENT", String.format("History Files %d, %d in Memory", history.size(), inMem));
        }

        Log.d("LYEVENT", String.format("Summary:EventCache sending count %d", sendingCaches));
        Log.d("LYEVENT", "==================================================");
    }

    /**
     * Applies a new config: the host is re-chosen only when ips is present, using the same hash
     * rule as initialize; intervals are reloaded and clamped, and the current interval is set to
     * the foreground value.
     */
    public void updateServerIps(JSONObject configuration) {
        JSONArray serverIpConfig = configuration.optJSONArray(SERVERIP_IPS_KEY);
        // If ips is missing, serverIps becomes an empty list while serverIp keeps its previous
        // value.
        serverIps = new ArrayList<>();
        if (serverIpConfig != null) {
            for (int i = 0;i < serverIpConfig.length(); i++) {
                String ip = serverIpConfig.optString(i);
                if (ip != null) {
                    serverIps.add(ip);
                }
            }

            // Choose server IP based on the hash value
            if (serverIps.size() > 0) {
                // Before the ID is fetched adidHash is still 0, so index 0 is chosen.
                int pos = Math.abs(adidHash % serverIps.size());
                serverIp = serverIps.get(pos);
            } else {
                serverIp = "report.events.example";
            }
            
        }

        this.backIntervalSec = configuration.optInt(REPORT_INTERVAL_BACK_KEY, 600);
        if (this.backIntervalSec < 300)
            this.backIntervalSec = 300;

        this.foreIntervalSec = configuration.optInt(REPORT_INTERVAL_FORE_KEY, 180);
        if (this.foreIntervalSec < 30)
            this.foreIntervalSec = 30;

        this.currentIntervalSec = this.foreIntervalSec;
    }
}
