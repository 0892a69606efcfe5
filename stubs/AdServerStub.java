// A stand-in for the ad server that com.dordetro.sdk and ir.talriza.client talk to, for trying
// the libraries on this machine. Run: java stubs/AdServerStub.java <port> [data folder, default stubs]
// It answers Config from inventory.txt, picks ads from it by the requested AdType, records
// conversions and logs, and serves the images, the video and the client script (client.js).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServerStub {
    static final List<String> TYPES = List.of("MobileBanner", "MRect", "Interstitial", "Url", "AppStorePageLink", "Native");
    static final Pattern STEP_ONE_TYPE = Pattern.compile("\"1\":\\{\"StepType\":(\\d+),\"Format\":(\\d+)");

    static String config;
    static final List<String> ads = new ArrayList<>();
    static Path folder;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        folder = Paths.get(args.length > 1 ? args[1] : "stubs");
        String base = "http://127.0.0.1:" + port;
        for (String line : Files.readAllLines(folder.resolve("inventory.txt"))) {
            if (line.startsWith("config ")) {
                config = line.substring(7).replace("{base}", base);
            } else if (line.startsWith("ad ")) {
                ads.add(line.substring(3).replace("{base}", base));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdServerStub::handle);
        server.start();
        System.out.println("[stand-in] ad server on " + base + " with " + ads.size() + " ads");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[stand-in] " + exchange.getRequestMethod() + " " + path);
        try {
            if (path.endsWith("/Config")) {
                send(exchange, 200, config);
            } else if (path.endsWith("/Ad")) {
                answerAd(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if (path.endsWith("/Conversion")) {
                answerConversion(exchange, body);
            } else if (path.endsWith("/Log")) {
                System.out.println("[stand-in] log received: " + body);
                send(exchange, 200, "{}");
            } else {
                Path file = folder.resolve(path.substring(1)).normalize();
                if (file.startsWith(folder) && Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(200, Files.size(file));
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file, out);
                    }
                } else {
                    send(exchange, 404, errors(404, "Not found: " + path));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, errors(500, String.valueOf(e)));
        }
    }

    /**
     * An ad whose first step has the asked AdType, a video one for a rewarded request; a fresh Cid.
     */
    static void answerAd(HttpExchange exchange, Map<String, String> query) throws IOException {
        String unit = query.getOrDefault("AdUnitId", "");
        if (unit.isEmpty()) {
            send(exchange, 400, errors(1, "AdUnitId is empty"));
            return;
        }
        int type = TYPES.indexOf(query.get("AdType")) + 1;
        boolean rewarded = "true".equals(query.get("IsRewarded"));
        for (String ad : ads) {
            Matcher m = STEP_ONE_TYPE.matcher(ad);
            if (m.find() && Integer.parseInt(m.group(1)) == type && (m.group(2).equals("3") == rewarded || type != 3)) {
                String cid = UUID.randomUUID().toString();
                System.out.println("[stand-in] ad " + cid + " for " + unit + " (" + query.get("AdType") + ")");
                send(exchange, 200, "{\"Cid\":\"" + cid + "\",\"Iteration\":" + query.getOrDefault("iteration", "0") + "," + ad.substring(1));
                return;
            }
        }
        send(exchange, 404, errors(2, "No ad for " + query.get("AdType")));
    }

    static void answerConversion(HttpExchange exchange, String body) throws Exception {
        Matcher cid = Pattern.compile("\"CID\":\"([^\"]*)\"").matcher(body);
        Matcher step = Pattern.compile("\"StepId\":(\\d+)").matcher(body);
        if (!cid.find() || !step.find()) {
            send(exchange, 400, errors(3, "CID and StepId are needed"));
            return;
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((cid.group(1) + "/" + step.group(1)).getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            token.append(String.format("%02x", digest[i]));
        }
        System.out.println("[stand-in] conversion of " + cid.group(1) + " step " + step.group(1));
        send(exchange, 200, "{\"TrackingId\":\"" + UUID.randomUUID() + "\",\"VerificationToken\":\"" + token + "\"}");
    }

    static String errors(int code, String message) {
        return "{\"Errors\":[{\"Code\":" + code + ",\"Message\":\"" + message.replace("\"", "'") + "\"}]}";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
