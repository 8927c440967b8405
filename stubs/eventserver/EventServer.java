// Stand-in for the event server that LyEventsReporter posts to (the game's own server, not held
// here): takes POST /event/report on 127.0.0.1, un-gzips the JSON body, and records and prints
// the events it got, answering 200. Start it alone with: mvn compile exec:java
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class EventServer {
    /** The port that LyEventsReporter posts to. */
    public static final int PORT = 8095;

    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    public EventServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/event/report", this::report);
        server.start();
    }

    private void report(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            try (InputStream body = new GZIPInputStream(exchange.getRequestBody())) {
                JSONObject report = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                JSONArray got = report.getJSONArray("events");
                for (int i = 0; i < got.length(); i++) {
                    System.out.println("Event server got from " + report.optString("app") + ": " + got.getJSONObject(i));
                    synchronized (events) {
                        events.add(got.getJSONObject(i));
                    }
                }
                status = 200;
            } catch (JSONException | IOException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** The events received so far, oldest first. */
    public List<JSONObject> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new EventServer(PORT);
        System.out.println("Event server stand-in listening on 127.0.0.1:" + PORT);
    }
}
