/*
 * The rules of the portal stand-in (issue "portal"), the server that replaces the app's
 * portal/API servers in tests and the start command (see PortalServer): every JSON reply is
 * computed here from stubs/portal/portal/data.json and the request. Covers the portal API (token,
 * config, news, music, web search, dictionary, adage), the Solr-like select servlets, the API
 * store's currency and weather services and the IP-to-city service.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class PortalApi {
    /** The key ApiTokenModelImpl hashes after the server date: token = md5hex(date + TOKEN_KEY). */
    static final String TOKEN_KEY = "YOUR_TOKEN_KEY";
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private final JSONObject data;
    private final String dataText;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger adageTurn = new AtomicInteger();
    private volatile String appVersion;

    PortalApi(Path dataFile) throws IOException {
        dataText = Files.readString(dataFile);
        data = JSON.parseObject(dataText, Feature.OrderedField);
        appVersion = data.getJSONObject("app").getString("version");
    }

    /** The version the server offers as an update (data.json's app.version at start). */
    public void setAppVersion(String version) {
        appVersion = version;
    }

    // ---------------------------------------------------------------- portal API

    /** api.portal.example / api.search-portal.example; null for an unknown action. */
    JSONObject api(Map<String, String> p) {
        String c = p.getOrDefault("c", ""), a = p.getOrDefault("a", "");
        if (c.isEmpty() && a.equals("sysTime")) {
            String date = String.valueOf(System.currentTimeMillis() / 1000);
            tokens.add(md5(date + TOKEN_KEY));
            return obj("date", date);
        }
        if (!tokens.contains(p.getOrDefault("token", ""))) {
            return obj("error", "token", "errMsg", "missing or invalid token");
        }
        JSONObject r = switch (c + "/" + a) {
            case "/loadConfig" -> config(p);
            case "/adage" -> obj("adage", nextAdage());
            case "news/index" -> newsIndex();
            case "news/more" -> newsMore(p);
            case "news/show" -> newsShow(p);
            case "news/search" -> obj("list", news().stream().filter(n -> has(n, q(p), "title", "content")).map(this::newsItem).toList());
            case "music/index" -> musicIndex();
            case "music/search" -> musicSearch(p);
            case "web/search", "web/more" -> webSearch(p, a.equals("search") || page(p) == 1);
            case "dict/search" -> obj("dict", dictSearch(p));
            default -> null;
        };
        return r == null ? null : obj("response", r);
    }

    private JSONObject config(Map<String, String> p) {
        JSONObject ads = data.getJSONObject("ads");
        String version = p.getOrDefault("version", p.getOrDefault("verSion", "0"));
        List<JSONObject> pics = news().stream().filter(n -> !n.getString("thumb").isEmpty()).toList();
        List<JSONObject> texts = news().stream().filter(n -> n.getString("thumb").isEmpty()).toList();
        int groups = Math.min(3, Math.min(pics.size(), texts.size() / 3)); // three text items per picture item
        JSONObject rates = data.getJSONObject("currencyRates"), gold = data.getJSONObject("gold");
        JSONObject goldReply = obj("USDCNY", String.format(Locale.ROOT, "%.4f", rates.getDouble("CNY") / rates.getDouble("USD")));
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        for (String metal : List.of("XAUUSD", "XAGUSD")) {
            JSONObject m = gold.getJSONObject(metal);
            goldReply.put(metal, obj("Date", now.format(DateTimeFormatter.ISO_LOCAL_DATE), "Time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                    "BuyPrice", String.format(Locale.ROOT, "%.2f", m.getDouble("buy")), "SellPrice", String.format(Locale.ROOT, "%.2f", m.getDouble("sell"))));
        }
        JSONObject api = data.getJSONObject("api").clone();
        api.put("mediaHost", data.getString("mediaHost"));
        return obj("ad", obj("indexTop", ads.get("indexTop"), "welCome", ads.get("welCome"), "appList", data.get("apps")),
                "update", obj("apkurl", data.getJSONObject("app").getString("apkurl"), "verSion", appVersion, "status", newer(appVersion, version)),
                "news", obj("picNews", pics.subList(0, groups).stream().map(this::newsItem).toList(),
                        "textNews", texts.subList(0, 3 * groups).stream().map(this::newsItem).toList()),
                "api", api,
                "toolApi", obj("currency", obj("apikey", data.getString("apikey"), "gold", goldReply)),
                "wiki", obj("picList", wikis().stream().filter(w -> !w.getString("thumb").isEmpty()).toList(),
                        "textList", wikis().stream().filter(w -> w.getString("thumb").isEmpty()).toList()),
                "adage", nextAdage());
    }

    private String nextAdage() {
        JSONArray adages = data.getJSONArray("adages");
        return adages.getString(Math.floorMod(adageTurn.getAndIncrement(), adages.size()));
    }

    // news: items newest first; a list item is the article without its content
    private List<JSONObject> news() {
        return objects(data.getJSONObject("news").getJSONArray("items")).stream()
                .sorted(Comparator.comparing((JSONObject n) -> n.getLongValue("inputtime")).reversed()).toList();
    }

    private JSONObject newsItem(JSONObject n) {
        JSONObject item = newsFull(n);
        item.remove("content");
        return item;
    }

    private JSONObject newsFull(JSONObject n) {
        JSONObject item = n.clone();
        item.put("id", n.getString("id"));
        item.put("catid", n.getString("catid"));
        item.put("catname", categories().stream().filter(c -> c.getString("catid").equals(n.getString("catid")))
                .map(c -> c.getString("catname")).findFirst().orElse(""));
        item.put("source", n.getString("copyfrom"));
        return item;
    }

    private List<JSONObject> categories() {
        return objects(data.getJSONObject("news").getJSONArray("categories"));
    }

    private JSONObject newsIndex() {
        return obj("slidepicList", news().stream().filter(n -> !n.getString("thumb").isEmpty()).limit(4).map(this::newsItem).toList(),
                "list", news().stream().limit(10).map(this::newsItem).toList(),
                "catNameList", categories());
    }

    /** One page (1-based, newsPageSize items) of a category; catid 0 or none means all. */
    private JSONObject newsMore(Map<String, String> p) {
        String catid = p.getOrDefault("catid", "0");
        List<JSONObject> items = news().stream().filter(n -> catid.equals("0") || catid.isEmpty() || n.getString("catid").equals(catid)).toList();
        int page = page(p);
        return obj("list", slice(items, page, data.getIntValue("newsPageSize")).stream().map(this::newsItem).toList(),
                "slidepicList", page > 1 ? List.of() : items.stream().filter(n -> !n.getString("thumb").isEmpty()).limit(4).map(this::newsItem).toList(),
                "page", page);
    }

    private JSONObject newsShow(Map<String, String> p) {
        JSONObject n = news().stream().filter(x -> x.getString("id").equals(p.get("id"))).findFirst().orElse(null);
        if (n == null) return obj("list", List.of());
        return obj("news", newsFull(n), "list", news().stream()
                .filter(x -> x.getString("catid").equals(n.getString("catid")) && x != n).limit(4).map(this::newsItem).toList());
    }

    // music: a song's url is /music/<file> on the media host
    private List<JSONObject> songs() {
        return objects(data.getJSONObject("music").getJSONArray("songs"));
    }

    private JSONObject song(JSONObject s) {
        return obj("tid", s.getString("tid"), "name", s.getString("name"), "artist", s.getString("artist"),
                "url", "/music/" + s.getString("file"), "catname", s.getString("catname"), "specialname", s.getString("specialname"));
    }

    private JSONObject musicIndex() {
        JSONObject ads = data.getJSONObject("ads");
        JSONObject ad = ads.getJSONObject("music").clone();
        ad.put("player", ads.get("player"));
        return obj("ad", ad, "music", obj(
                "hotList", songs().stream().sorted(Comparator.comparing((JSONObject s) -> s.getIntValue("hit")).reversed()).limit(6).map(this::song).toList(),
                "newList", songs().stream().sorted(Comparator.comparing((JSONObject s) -> s.getLongValue("tid")).reversed()).limit(6).map(this::song).toList(),
                "piclist", objects(data.getJSONObject("music").getJSONArray("singers")).stream().map(s -> obj("pic", s.get("pic"), "query", s.get("name"))).toList(),
                "mediaHost", data.getString("mediaHost")));
    }

    private List<JSONObject> songsMatching(String q) {
        return songs().stream().filter(s -> has(s, q, "name", "artist", "specialname")).map(this::song).toList();
    }

    private JSONObject musicSearch(Map<String, String> p) {
        JSONObject api = data.getJSONObject("api").clone();
        api.put("mediaHost", data.getString("mediaHost"));
        return obj("ad", data.getJSONObject("ads").get("music"), "api", api,
                "music", obj("result", slice(songsMatching(q(p)), page(p), data.getIntValue("musicPageSize")), "mediaHost", data.getString("mediaHost")));
    }

    // web search: web pages (webPageSize a page), and on the first page wiki, yellow pages, music
    private List<JSONObject> wikis() {
        return objects(data.getJSONArray("wiki"));
    }

    private JSONObject webSearch(Map<String, String> p, boolean firstPage) {
        String q = q(p);
        JSONObject ads = data.getJSONObject("ads");
        List<JSONObject> pages = objects(data.getJSONArray("webPages")).stream().filter(w -> has(w, q, "title", "content")).toList();
        JSONObject r = obj("webSearch", obj("count", pages.size(), "result", slice(pages, page(p), data.getIntValue("webPageSize")).stream()
                        .map(w -> obj("title", bold(w.getString("title"), q), "content", bold(w.getString("content"), q),
                                "url", w.get("url"), "visibleUrl", w.get("visibleUrl"))).toList()),
                "ad", obj("indexTop", ads.get("indexTop"), "centerAd", ads.get("centerAd"), "adsense", obj(
                        "result", !firstPage ? List.of() : objects(data.getJSONArray("adsense")).stream()
                                .filter(s -> !q.isEmpty() && (q.contains(s.getString("key")) || s.getString("key").contains(q)))
                                .map(s -> { JSONObject b = s.clone(); b.put("title", bold(s.getString("title"), q)); b.put("content", bold(s.getString("content"), q)); return b; }).toList(),
                        "linkUrl", "http://ad.search-portal.example/",
                        "linkUrlDemo", "http://ad.search-portal.example/?a=click&q=" + URLEncoder.encode(q, StandardCharsets.UTF_8))));
        if (!firstPage) return r;
        List<JSONObject> found = wikis().stream().filter(w -> has(w, q, "title", "abstract")).collect(Collectors.toList());
        JSONObject top = found.stream().filter(w -> w.getString("title").equalsIgnoreCase(q)).findFirst()
                .orElse(found.stream().filter(w -> has(w, q, "title")).findFirst().orElse(found.isEmpty() ? null : found.get(0)));
        found.remove(top);
        JSONObject wiki = obj("list", found, "linkUrl", "http://wiki.search-portal.example/",
                "linkUrlDemo", "http://wiki.search-portal.example/?a=mobileshow&id=");
        if (top != null) {
            JSONObject t = top.clone();
            t.put("title", bold(top.getString("title"), q));
            t.put("abstract", bold(top.getString("abstract"), q));
            wiki.put("top", t);
        }
        r.put("wiki", wiki);
        objects(data.getJSONArray("yellowPages")).stream().filter(y -> has(y, q, "name", "address")).findFirst()
                .ifPresent(y -> r.put("yellowPages", y));
        r.put("music", obj("result", songsMatching(q).stream().limit(5).toList(), "mediaHost", data.getString("mediaHost")));
        return r;
    }

    // dictionary: the entry spelled like the query, and the entries related to it
    private JSONObject dictSearch(Map<String, String> p) {
        String q = q(p);
        List<JSONObject> entries = objects(data.getJSONObject("dict").getJSONArray(p.getOrDefault("type", "")));
        JSONObject exact = entries.stream().filter(e -> !q.isEmpty() && e.getString("word").equalsIgnoreCase(q)).findFirst().orElse(null);
        List<JSONObject> related = entries.stream().filter(e -> e != exact && !q.isEmpty()
                && (lower(e.getString("word")).contains(lower(q)) || lower(q).contains(lower(e.getString("word")))))
                .limit(10).map(e -> obj("word", e.get("word"))).toList();
        JSONObject dict = obj("words", obj("result", related, "numFound", related.size()));
        if (exact != null) dict.put("result", obj("word", exact.get("word"), "content", exact.get("content")));
        return dict;
    }

    // ---------------------------------------------------------------- select servlets

    /** A Solr-like select on the web, music or dict collection. */
    JSONObject select(String collection, Map<String, String> p) {
        List<JSONObject> docs = switch (collection) {
            case "web" -> IntStream.range(0, data.getJSONArray("searchWords").size()).mapToObj(i -> {
                JSONObject w = data.getJSONArray("searchWords").getJSONObject(i).clone();
                w.put("id", i + 1);
                return w;
            }).toList();
            case "music" -> {
                List<JSONObject> d = new ArrayList<>();
                for (JSONObject s : songs()) d.add(obj("id", s.getIntValue("tid"), "word", s.get("name"), "artist", s.get("artist"), "hit", s.get("hit"), "dhit", s.get("hit")));
                List<JSONObject> singers = objects(data.getJSONObject("music").getJSONArray("singers"));
                for (int i = 0; i < singers.size(); i++) {
                    String name = singers.get(i).getString("name");
                    int hits = songs().stream().filter(s -> s.getString("artist").equals(name)).mapToInt(s -> s.getIntValue("hit")).sum();
                    d.add(obj("id", 1 + i, "word", name, "hit", hits, "dhit", hits));
                }
                yield d;
            }
            default -> { // dict: one doc per entry, the word under the field named by its type
                List<JSONObject> d = new ArrayList<>();
                JSONObject dict = data.getJSONObject("dict");
                for (String type : dict.keySet())
                    for (JSONObject e : objects(dict.getJSONArray(type))) d.add(obj("id", d.size() + 1, type, e.get("word")));
                yield d;
            }
        };
        String q = p.getOrDefault("q", "").trim(), field = p.getOrDefault("df", "word"), value = q;
        if (q.matches("[A-Za-z_][A-Za-z0-9_]*:.*")) {
            field = q.substring(0, q.indexOf(':'));
            value = q.substring(q.indexOf(':') + 1).replaceAll("^\"|\"$", "");
        }
        String f = field, v = lower(value);
        Predicate<JSONObject> match = q.equals("*:*") ? d -> true
                : v.equals("*") ? d -> d.containsKey(f)
                : d -> !v.isEmpty() && d.get(f) != null && lower(d.getString(f)).contains(v);
        List<JSONObject> hits = new ArrayList<>(docs.stream().filter(match).toList());
        Comparator<JSONObject> order = null;
        for (String clause : p.getOrDefault("sort", "").split(",")) {
            String[] s = clause.trim().split("\\s+");
            if (s[0].isEmpty()) continue;
            String key = s[0];
            int sign = s.length > 1 && s[1].equalsIgnoreCase("desc") ? -1 : 1;
            Comparator<JSONObject> c = (x, y) -> { // missing values last
                Object a = x.get(key), b = y.get(key);
                if (a == null || b == null) return a == b ? 0 : a == null ? 1 : -1;
                return sign * (a instanceof Number m && b instanceof Number n ? Double.compare(m.doubleValue(), n.doubleValue())
                        : lower(a.toString()).compareTo(lower(b.toString())));
            };
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) hits.sort(order);
        int start = Math.max(0, intParam(p, "start", 0)), rows = Math.max(0, intParam(p, "rows", 10));
        List<String> fl = Arrays.stream(p.getOrDefault("fl", "*").split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        List<JSONObject> out = hits.stream().skip(start).limit(rows).map(d -> {
            if (fl.isEmpty() || fl.contains("*")) return d;
            JSONObject o = new JSONObject(true);
            for (String k : fl) if (d.containsKey(k)) o.put(k, d.get(k));
            return o;
        }).toList();
        return obj("responseHeader", obj("status", 0, "QTime", 0, "params", p),
                "response", obj("numFound", hits.size(), "start", start, "docs", out));
    }

    // ---------------------------------------------------------------- API store, IP service

    /** apis.baidu.com: currency and weather, with the key the config hands out. */
    JSONObject apiStore(String path, Map<String, String> p, String apikey) {
        if (!List.of("/apistore/currencyservice/currency", "/apistore/weatherservice/cityname", "/apistore/weatherservice/citylist").contains(path)) return null;
        if (!data.getString("apikey").equals(apikey)) return obj("errNum", 300202, "errMsg", "Missing or invalid apikey");
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        String name = p.getOrDefault("cityname", "").trim();
        switch (path) {
            case "/apistore/currencyservice/currency": {
                JSONObject rates = data.getJSONObject("currencyRates");
                String from = p.getOrDefault("fromCurrency", "").toUpperCase(Locale.ROOT), to = p.getOrDefault("toCurrency", "").toUpperCase(Locale.ROOT);
                if (!(rates.get(from) instanceof Number) || !(rates.get(to) instanceof Number)) return obj("errNum", -1, "errMsg", "unknown currency");
                double amount;
                try {
                    amount = Double.parseDouble(p.getOrDefault("amount", "1"));
                } catch (NumberFormatException e) {
                    return obj("errNum", -1, "errMsg", "bad amount");
                }
                double rate = round4(rates.getDouble(to) / rates.getDouble(from));
                return obj("errNum", 0, "errMsg", "success", "retData", obj("date", now.format(DateTimeFormatter.ISO_LOCAL_DATE),
                        "time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")), "fromCurrency", from, "amount", amount,
                        "toCurrency", to, "currency", rate, "convertedamount", round4(amount * rate)));
            }
            case "/apistore/weatherservice/cityname": {
                String n = name.replaceFirst("市$", "");
                JSONObject c = objects(data.getJSONArray("weather")).stream()
                        .filter(w -> !n.isEmpty() && (w.getString("name").equals(n) || w.getString("en").equalsIgnoreCase(n))).findFirst().orElse(null);
                if (c == null) return obj("errNum", -1, "errMsg", "city not found: " + name);
                return obj("errNum", 0, "errMsg", "success", "retData", obj("city", c.get("name"), "pinyin", c.get("en"), "citycode", c.get("citycode"),
                        "date", now.format(DateTimeFormatter.ofPattern("yy-MM-dd")), "time", now.format(DateTimeFormatter.ofPattern("HH:mm")),
                        "weather", c.get("weather"), "temp", c.get("temp"), "l_tmp", c.get("l_tmp"), "h_tmp", c.get("h_tmp"), "WD", c.get("WD"), "WS", c.get("WS")));
            }
            default:
                return obj("errNum", 0, "errMsg", "success", "retData", objects(data.getJSONArray("weather")).stream()
                        .filter(w -> !name.isEmpty() && (w.getString("name").contains(name) || w.getString("en").contains(lower(name))))
                        .map(w -> obj("province_cn", w.get("province"), "district_cn", w.get("district"), "name_cn", w.get("name"),
                                "name_en", w.get("en"), "area_id", w.get("citycode"))).toList());
        }
    }

    /** ip.taobao.com: the city of the given IP, or of the caller when it asks for "myip". */
    JSONObject ipInfo(String ip, String clientAddress) {
        String addr = ip != null && ip.matches("[0-9a-fA-F:.]*\\d[0-9a-fA-F:.]*") ? ip : clientAddress;
        String city = objects(data.getJSONArray("ipCities")).stream().filter(c -> addr.startsWith(c.getString("prefix")))
                .map(c -> c.getString("city")).findFirst().orElse(data.getString("defaultCity"));
        String region = objects(data.getJSONArray("weather")).stream().filter(w -> w.getString("name").equals(city))
                .map(w -> w.getString("province")).findFirst().orElse("");
        return obj("code", "0", "data", obj("ip", addr, "country", "中国", "region", region, "city", city, "isp", ""));
    }

    // ---------------------------------------------------------------- pictures and songs

    /** True for a picture URL that data.json names on its image host. */
    boolean isImage(String host, String path) {
        String prefix = "http://" + data.getString("imageHost");
        return host.equals(data.getString("imageHost")) && dataText.contains("\"" + prefix + path + "\"");
    }

    /** The song whose file is at this media-host path, or null. */
    JSONObject songAt(String host, String path) {
        if (!host.equals(URI.create(data.getString("mediaHost")).getHost())) return null;
        return songs().stream().filter(s -> path.equals("/music/" + s.getString("file"))).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static List<JSONObject> objects(JSONArray a) {
        return a == null ? List.of() : IntStream.range(0, a.size()).mapToObj(a::getJSONObject).toList();
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static String q(Map<String, String> p) {
        return p.getOrDefault("query", "").trim();
    }

    private static int page(Map<String, String> p) {
        return Math.max(1, intParam(p, "page", 1));
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            return Integer.parseInt(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** True when the query is non-empty and one of the fields contains it. */
    private static boolean has(JSONObject o, String q, String... fields) {
        return !q.isEmpty() && Arrays.stream(fields).anyMatch(f -> o.getString(f) != null && lower(o.getString(f)).contains(lower(q)));
    }

    /** Wraps each occurrence of the query (any case) in <b>...</b>. */
    private static String bold(String text, String q) {
        if (text == null || q.isEmpty()) return text;
        StringBuilder out = new StringBuilder();
        String lt = lower(text), lq = lower(q);
        int at = 0;
        for (int i = lt.indexOf(lq); i >= 0; i = lt.indexOf(lq, at)) {
            out.append(text, at, i).append("<b>").append(text, i, i + q.length()).append("</b>");
            at = i + q.length();
        }
        return out.append(text.substring(at)).toString();
    }

    /** True when version a is newer than b, comparing dot-separated numbers. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
