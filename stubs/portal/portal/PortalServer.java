/*
 * A stand-in for the app's portal and API servers (issue "portal"), used by the tests and the
 * start command. It is an HTTP proxy on 127.0.0.1: the app is pointed at it with the JVM settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port()>, so its requests keep their own host names
 * (api.portal.example, servlet.search-portal.example, apis.baidu.com, ip.taobao.com, the image and
 * media hosts of data.json, ...) and arrive here with absolute URIs. This file does the HTTP side,
 * the routing by host and path, and the pictures and MP3 files; PortalApi computes the JSON
 * replies from stubs/portal/portal/data.json.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class PortalServer {
    /** Where the data lives, relative to the working directory (the project root). */
    public static final String DATA_FILE = "stubs/portal/portal/data.json";

    private static final Pattern SELECT = Pattern.compile("/(web|music|dict)/select/?");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final PortalApi api;

    private PortalServer(HttpServer http, ExecutorService pool, PortalApi api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Binds 127.0.0.1 on a free port and serves from daemon threads. */
    public static PortalServer start() throws IOException {
        PortalApi api = new PortalApi(Path.of(DATA_FILE));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger n = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        PortalServer server = new PortalServer(http, pool, api);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        // The dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start, "portal-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The data and rules behind the replies (e.g. to change the server's app version). */
    public PortalApi api() {
        return api;
    }

    /** Starts the server, prints its port and serves until killed. */
    public static void main(String[] args) throws Exception {
        PortalServer server = start();
        System.out.println(server.port());
        System.out.flush();
        Thread.sleep(Long.MAX_VALUE);
    }

    /** One incoming request, whatever the host. */
    record Request(String method, String host, String path, Map<String, String> params,
                   Map<String, String> headers, String clientAddress) {
        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    private record Reply(int status, String type, byte[] body) {
        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=utf-8",
                    JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply reply;
            Request req = null;
            try {
                req = read(ex);
                reply = route(req);
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain; charset=utf-8",
                        ("no such page: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
            }
            send(ex, req, reply);
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) { // a direct request rather than a proxied one
            host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length > 0 && !type.contains("json") && !type.contains("multipart")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        return new Request(ex.getRequestMethod(), host.toLowerCase(), path, params, headers,
                ex.getRemoteAddress().getAddress().getHostAddress());
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Reply route(Request q) {
        Object json = switch (q.host()) {
            case "api.portal.example", "api.search-portal.example" -> q.path().equals("/") ? api.api(q.params()) : null;
            case "servlet.portal.example", "servlet.search-portal.example" -> {
                Matcher m = SELECT.matcher(q.path());
                yield m.matches() ? api.select(m.group(1), q.params()) : null;
            }
            case "apis.baidu.com" -> api.apiStore(q.path(), q.params(), q.header("apikey"));
            case "ip.taobao.com" -> q.path().equals("/service/getIpInfo2.php") ? api.ipInfo(q.param("ip"), q.clientAddress()) : null;
            default -> null;
        };
        if (json != null) return Reply.json(json);
        if (api.isImage(q.host(), q.path())) return new Reply(200, "image/png", png(q.path()));
        JSONObject song = api.songAt(q.host(), q.path());
        if (song != null) return new Reply(200, "audio/mpeg", mp3(song.getString("name"), song.getString("artist")));
        return null;
    }

    private static void send(HttpExchange ex, Request req, Reply r) throws IOException {
        byte[] body = r.body();
        int status = r.status();
        Matcher range = req == null || req.header("range") == null ? null : RANGE.matcher(req.header("range"));
        if (status == 200 && range != null && range.matches() && !(range.group(1) + range.group(2)).isEmpty()) {
            int len = body.length, from, to;
            if (range.group(1).isEmpty()) { // the last N bytes
                from = Math.max(0, len - Integer.parseInt(range.group(2)));
                to = len - 1;
            } else {
                from = Integer.parseInt(range.group(1));
                to = range.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(range.group(2)));
            }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            body = java.util.Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A 48x48 PNG of one colour derived from the path. */
    static byte[] png(String path) {
        int w = 48, h = 48, hash = path.hashCode() * 0x9E3779B1;
        byte[] rgb = {(byte) (60 + (hash >>> 24) % 180), (byte) (60 + ((hash >>> 16) & 0xFF) % 180), (byte) (60 + ((hash >>> 8) & 0xFF) % 180)};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0); // filter: none
                for (int x = 0; x < w; x++) z.write(rgb);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0}; // 8-bit RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(int32(data.length));
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /**
     * About two seconds of silent MP3: an ID3v2.4 tag with the title and artist, then MPEG-1
     * Layer III frames (128 kbit/s, 44.1 kHz, mono, no CRC) whose side info and main data are
     * zero, which decoders play as silence.
     */
    static byte[] mp3(String title, String artist) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        id3Frame(frames, "TIT2", title);
        id3Frame(frames, "TPE1", artist);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'I', 'D', '3', 4, 0, 0});
        out.writeBytes(syncsafe(frames.size()));
        out.writeBytes(frames.toByteArray());
        byte[] frame = new byte[417]; // 144 * 128000 / 44100, no padding
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        for (int i = 0; i < 77; i++) out.writeBytes(frame);
        return out.toByteArray();
    }

    private static void id3Frame(ByteArrayOutputStream out, String id, String text) {
        byte[] t = String.valueOf(text).getBytes(StandardCharsets.UTF_8);
        out.writeBytes(id.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(syncsafe(t.length + 1));
        out.writeBytes(new byte[]{0, 0, 3}); // no flags; text encoding UTF-8
        out.writeBytes(t);
    }

    private static byte[] syncsafe(int n) {
        return new byte[]{(byte) ((n >> 21) & 0x7F), (byte) ((n >> 14) & 0x7F), (byte) ((n >> 7) & 0x7F), (byte) (n & 0x7F)};
    }
}
