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

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.zip.*;

public final class PortalServer {
    /** Where the data lives, relative to the working directory (the project root). */
    public static final String DATA_FILE = "stubs/portal/portal/data.json";
    private static final Pattern SELECT = Pattern.compile("/(web|music|dict)/select/?"), RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final String TEXT = "text/plain; charset=utf-8";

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
        Thread starter = new Thread(http::start); // the dispatcher thread inherits the daemon flag of its starter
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

    /** The rules and data behind the replies (e.g. to change the app version the server offers). */
    public PortalApi api() {
        return api;
    }

    /** Starts the server, prints its port and serves until killed. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().port());
        System.out.flush();
        Thread.sleep(Long.MAX_VALUE);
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
            try {
                reply = route(ex);
            } catch (RuntimeException e) {
                reply = new Reply(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            if (reply == null) reply = new Reply(404, TEXT, ("no such page: " + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
            send(ex, reply);
        }
    }

    /** Dispatches on host and path; parameters come from the query string and a form body. */
    private Reply route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() // proxied: absolute URI; direct: Host header
                : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        host = host.toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && !String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).matches(".*(json|multipart).*")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        Object json = switch (host) {
            case "api.portal.example", "api.search-portal.example" -> path.equals("/") ? api.api(p) : null;
            case "servlet.portal.example", "servlet.search-portal.example" -> {
                Matcher m = SELECT.matcher(path);
                yield m.matches() ? api.select(m.group(1), p) : null;
            }
            case "apis.baidu.com" -> api.apiStore(path, p, ex.getRequestHeaders().getFirst("apikey"));
            case "ip.taobao.com" -> path.equals("/service/getIpInfo2.php")
                    ? api.ipInfo(p.get("ip"), ex.getRemoteAddress().getAddress().getHostAddress()) : null;
            default -> null;
        };
        if (json != null) return Reply.json(json);
        if (api.isImage(host, path)) return new Reply(200, "image/png", png(path));
        JSONObject song = api.songAt(host, path);
        return song == null ? null : new Reply(200, "audio/mpeg", mp3(song.getString("name"), song.getString("artist")));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Sends the reply; honours "Range: bytes=a-b" (players and resumed downloads ask for it) and HEAD. */
    private static void send(HttpExchange ex, Reply r) throws IOException {
        byte[] body = r.body();
        int status = r.status();
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (status == 200 && m != null && m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            int len = body.length;
            int from = m.group(1).isEmpty() ? Math.max(0, len - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            body = Arrays.copyOfRange(body, from, to + 1);
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    /** A 48x48 PNG of one colour derived from the path. */
    static byte[] png(String path) {
        int size = 48, hash = path.hashCode() * 0x9E3779B1;
        byte[] rgb = {(byte) (60 + (hash >>> 24) % 180), (byte) (60 + ((hash >>> 16) & 0xFF) % 180), (byte) (60 + ((hash >>> 8) & 0xFF) % 180)};
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0); // row filter: none
                for (int x = 0; x < size; x++) z.write(rgb);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(int32(data.length));
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /**
     * About two seconds of silent MP3: an ID3v2.4 tag with title and artist, then MPEG-1 Layer III
     * frames (128 kbit/s, 44.1 kHz, mono, no CRC) whose side info and main data are all zero.
     */
    static byte[] mp3(String title, String artist) {
        ByteArrayOutputStream tag = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (String[] f : new String[][]{{"TIT2", title}, {"TPE1", artist}}) {
            byte[] text = String.valueOf(f[1]).getBytes(StandardCharsets.UTF_8);
            tag.writeBytes(f[0].getBytes(StandardCharsets.US_ASCII));
            tag.writeBytes(syncsafe(text.length + 1));
            tag.writeBytes(new byte[]{0, 0, 3}); // no flags; UTF-8 text
            tag.writeBytes(text);
        }
        out.writeBytes(new byte[]{'I', 'D', '3', 4, 0, 0});
        out.writeBytes(syncsafe(tag.size()));
        out.writeBytes(tag.toByteArray());
        byte[] frame = new byte[417]; // 144 * 128000 / 44100 bytes, no padding
        System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0}, 0, frame, 0, 4);
        for (int i = 0; i < 77; i++) out.writeBytes(frame);
        return out.toByteArray();
    }

    private static byte[] syncsafe(int n) {
        return new byte[]{(byte) ((n >> 21) & 0x7F), (byte) ((n >> 14) & 0x7F), (byte) ((n >> 7) & 0x7F), (byte) (n & 0x7F)};
    }
}
