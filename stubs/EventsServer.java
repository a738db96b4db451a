// Stand-in for the tracking server's events API, for runs on this machine (JDK only).
// Usage: java stubs/EventsServer.java API_KEY EVENTS_FILE [PORT]
// EVENTS_FILE holds a JSON array of events (device_id, device_name, time, name, detail, type).
// GET /get_events?api_key=KEY&lang=LANG&page=0 answers {"items":{"data":<the file's events>}};
// a wrong or missing api_key gets 401. It listens on 127.0.0.1 (a free port unless PORT is given),
// prints its address and runs until stopped.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class EventsServer {
    public static void main(String[] args) throws IOException {
        String apiKey = args[0];
        Path eventsFile = Path.of(args[1]);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/get_events", exchange -> {
            if (apiKey.equals(queryParameter(exchange, "api_key"))) {
                answer(exchange, 200, "{\"items\":{\"data\":" + Files.readString(eventsFile) + "}}");
            } else {
                answer(exchange, 401, "{\"error\":\"wrong api_key\"}");
            }
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2 && URLDecoder.decode(parts[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
