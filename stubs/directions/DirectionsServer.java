// Stand-in for the Google Directions web service (GET /maps/api/directions/json), served on this
// machine's loopback address: a walking route along the straight line from origin to destination.
package directions;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Point the app at it with System.setProperty("maps.api.base.url", server.getBaseUrl()).
 */
public final class DirectionsServer {
    private static final int STEPS = 10;
    private final HttpServer server;

    public DirectionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/json", this::answer);
        server.start();
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * STEPS + 1 evenly spaced points from origin to destination.
     */
    public static List<LatLng> walk(LatLng origin, LatLng destination) {
        List<LatLng> path = new ArrayList<>();
        for (int i = 0; i <= STEPS; i++) {
            double part = (double) i / STEPS;
            path.add(new LatLng(origin.latitude + (destination.latitude - origin.latitude) * part,
                    origin.longitude + (destination.longitude - origin.longitude) * part));
        }
        return path;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        // With no query, origin or destination, the handler throws instead of answering with the
        // real service's INVALID_REQUEST status; both points are read only as "lat,lng", never as
        // addresses.
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        LatLng origin = toLatLng(query.get("origin"));
        LatLng destination = toLatLng(query.get("destination"));
        // Only status and overview_polyline are sent; real routes also carry legs, steps,
        // distances and durations.
        String body = origin.equals(destination)
                ? "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}"
                : "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\""
                + PolyUtil.encode(walk(origin, destination)).replace("\\", "\\\\") + "\"}}]}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static LatLng toLatLng(String text) {
        String[] parts = text.split(",");
        return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
    }
}
