/*
 * Stand-in for the company's tracking server, which can't be had here. It answers
 * GET /tracking?type=<field>&value=<term> with a JSON array of the shipments in its data file whose
 * field equals the term, ignoring case (for hyphen-joined fields, one of the parts). The data file
 * is read on each request, so a change to it shows at the next search.
 * Run: java trackingserver.TrackingServer [port] [data file]
 */
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class TrackingServer {

    public static final String DATA = "stubs/server/shipments.json";

    public static HttpServer start(int port, final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/tracking", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int code = 200;
                String body;
                try {
                    Map<String, String> query = new HashMap<String, String>();
                    String raw = exchange.getRequestURI().getRawQuery();
                    for (String pair : (raw == null ? "" : raw).split("&")) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2) {
                            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
                        }
                    }
                    String type = query.get("type");
                    String value = query.get("value");
                    if (type == null || value == null) {
                        code = 400;
                        body = "type and value are required";
                    } else {
                        JSONArray all = new JSONArray(new String(Files.readAllBytes(data.toPath()), "UTF-8"));
                        JSONArray found = new JSONArray();
                        for (int i = 0; i < all.length(); i++) {
                            JSONObject shipment = all.getJSONObject(i);
                            String field = shipment.optString(type);
                            boolean match = field.equalsIgnoreCase(value);
                            for (String part : field.split("-")) {
                                match |= part.equalsIgnoreCase(value);
                            }
                            if (match) {
                                found.put(shipment);
                            }
                        }
                        body = found.toString();
                    }
                } catch (Exception e) {
                    code = 500;
                    body = String.valueOf(e);
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(code, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, new File(args.length > 1 ? args[1] : DATA));
        System.out.println("Tracking stand-in on http://localhost:" + port + "/tracking");
    }
}
