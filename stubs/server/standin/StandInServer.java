/*
 * Stand-in for the servers that can't be had here: the upload server (video sessions, chunks,
 * validation), the log and GeoIp endpoints, the live-status server, and the store's sign-in
 * (token) endpoint. It listens on loopback only: http on 127.0.0.1:80, https on 127.0.0.1:443.
 * Every answer is made from what it received. It prints one line for each request it handles.
 *
 * Run alone: java stubs/server/standin/StandInServer.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Every request handled, as it came. */
    public static final List<Received> RECEIVED = new CopyOnWriteArrayList<>();

    private static final Map<String, Video> VIDEOS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> LIVE = new ConcurrentHashMap<>();
    private static Path videoDir;
    private static boolean started;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in: listening on http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        videoDir = Files.createTempDirectory("stand-in-videos");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StandInServer::handleHttp);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/v1/oauth2/token", StandInServer::handleToken);
        https.start();
        started = true;
    }

    /** Forgets every opened video, as a server that lost its sessions. */
    public static void forgetVideos() {
        VIDEOS.clear();
    }

    private static void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        System.out.println("stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " (" + body.length + " bytes)");
        RECEIVED.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(), exchange.getRequestHeaders(),
                new String(body, StandardCharsets.UTF_8)));
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.matches("/video/[^/]*/session")) {
            String text = new String(body, StandardCharsets.UTF_8);
            Video video = new Video(jsonValue(text, "fileName"), Long.parseLong(jsonValue(text, "fileSize")));
            VIDEOS.put(video.key, video);
            answer(exchange, 200, "{\"key\":\"" + video.key + "\",\"serviceId\":1,\"sessionTime\":" + System.currentTimeMillis() + "}");
        } else if (path.matches("/video/[^/]*/upload")) {
            Matcher boundary = Pattern.compile("boundary=(.+)").matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
            boundary.find();
            Map<String, String> parts = multipart(new String(body, StandardCharsets.ISO_8859_1), boundary.group(1));
            Video video = VIDEOS.get(parts.get("key"));
            int chunkIndex = Integer.parseInt(parts.get("chunkIndex"));
            boolean written = video != null && video.write((chunkIndex - 1) * Long.parseLong(parts.get("chunkSize")),
                    parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
            answer(exchange, 200, "{\"result\":" + written + ",\"chunkIndex\":" + chunkIndex + ",\"chunkSize\":" + parts.get("chunkSize") + "}");
        } else if (path.equals("/video/graphql")) {
            Matcher id = Pattern.compile("id : \\\\\"(.*?)\\\\\"").matcher(new String(body, StandardCharsets.UTF_8));
            Video video = id.find() ? VIDEOS.get(id.group(1)) : null;
            // A video it doesn't know ends the query with an error and no data, as GraphQL does.
            answer(exchange, 200, video == null ? "{\"data\":null,\"errors\":[{\"message\":\"no such video\"}]}"
                    : "{\"data\":{\"video\":[{\"type\":\"Thumbnails\",\"status\":\"" + (video.complete() ? "DONE" : "PROCESSING")
                    + "\",\"data\":[{\"type\":\"COVER\",\"videoId\":\"" + video.key + "\",\"path\":\"" + video.file.getAbsolutePath() + "\"}]}]}}");
        } else if (path.startsWith("/log/")) {
            System.out.println("stand-in: log " + new String(body, StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"code\":200,\"sos\":true}");
        } else if (path.equals("/geoip")) {
            answer(exchange, 200, "{\"code\":200,\"sos\":true,\"message\":{\"ipAddr\":\"" + exchange.getRemoteAddress().getAddress().getHostAddress()
                    + "\",\"udServer\":\"" + exchange.getLocalAddress().getAddress().getHostAddress() + "\",\"expireTime\":\"3600\"}}");
        } else if (path.equals("/live/broadcast")) {
            LIVE.put(query.get("target"), Boolean.parseBoolean(query.get("live")));
            answer(exchange, 200, "{\"isLive\":" + LIVE.get(query.get("target")) + "}");
        } else if (path.equals("/live/status")) {
            answer(exchange, 200, "{\"isLive\":" + LIVE.getOrDefault(query.get("target"), false) + "}");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** Issues a new random token for a form with a client id, a user name and a password. */
    private static void handleToken(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " fields " + fields.keySet());
        // Checks only that each field is present and non-empty, so any user name and password get
        // a token; a real OAuth2 token endpoint checks the credentials first and refuses wrong
        // ones.
        for (String field : new String[] {"clientId", "username", "password"}) {
            if (fields.getOrDefault(field, "").isEmpty()) {
                answer(exchange, 400, "{\"error\":\"invalid_request\",\"error_description\":\"missing " + field + "\"}");
                return;
            }
        }
        byte[] token = new byte[24];
        new SecureRandom().nextBytes(token);
        // The token is random and never kept, so no later request is checked against it, and
        // expiresIn is always 3600.
        answer(exchange, 200, "{\"accessToken\":\"" + HexFormat.of().formatHex(token) + "\",\"tokenType\":\"bearer\",\"expiresIn\":3600}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    /** A string or number field of flat JSON text. */
    private static String jsonValue(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Each part's name and content, one byte a char. */
    private static Map<String, String> multipart(String body, String boundary) {
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote("\r\n--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd >= 0 && name.find() && name.start() < headerEnd) {
                parts.put(name.group(1), part.substring(headerEnd + 4));
            }
        }
        return parts;
    }

    /** A self-signed certificate for the names that the hosts file maps to this machine. */
    private static SSLContext sslContext() throws Exception {
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in");
        File keyStore = new File(System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12"));
        if (!keyStore.exists()) {
            keyStore.getAbsoluteFile().getParentFile().mkdirs();
            StringBuilder names = new StringBuilder("ip:127.0.0.1");
            for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
                String[] words = line.trim().split("\\s+");
                for (int i = 1; i < words.length && !words[0].startsWith("#"); i++) {
                    names.append(",dns:").append(words[i]);
                }
            }
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stand-in", "-ext", "SAN=" + names, "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", password, "-keypass", password).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A request as it came: its method, URI, headers and body text. */
    public record Received(String method, String uri, Map<String, List<String>> headers, String body) {
    }

    /** An opened video: its file, and which of its bytes have arrived. */
    private static final class Video {
        final String key = UUID.randomUUID().toString();
        final long size;
        final File file;
        private final BitSet received = new BitSet();

        Video(String fileName, long size) throws IOException {
            this.size = size;
            this.file = Files.createDirectories(videoDir.resolve(key)).resolve(new File(fileName).getName()).toFile();
        }

        synchronized boolean write(long offset, byte[] bytes) throws IOException {
            if (offset < 0 || offset + bytes.length > size) {
                return false;
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.seek(offset);
                out.write(bytes);
            }
            received.set((int) offset, (int) offset + bytes.length);
            return true;
        }

        synchronized boolean complete() {
            return received.cardinality() == size;
        }
    }
}
