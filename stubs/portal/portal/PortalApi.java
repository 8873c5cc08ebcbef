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
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.*;

/**
 * Holds the parsed data and the state shared by all requests: the issued tokens, the adage counter
 * and the offered version. The entry points api, select, apiStore and ipInfo each return a reply
 * object, or null for a route they do not serve, which PortalServer turns into a 404. A client
 * must call api with a=sysTime before any other portal action, because only that call adds a
 * token.
 */
public final class PortalApi {
    /** The key ApiTokenModelImpl hashes after the server date: token = md5hex(date + TOKEN_KEY). */
    static final String TOKEN_KEY = "YOUR_TOKEN_KEY";

    /**
     * The raw text is kept so that isImage can search it for a literal quoted URL.
     */
    private final String dataText;
    /**
     * Feature.OrderedField keeps data.json's key order in the parsed objects, so replies list
     * their fields in file order.
     */
    private final JSONObject data;
    /**
     * A concurrent set, because requests are handled on pool threads. Each sysTime call in a new
     * second adds one hash, and nothing here removes any.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /**
     * One counter serves both loadConfig and adage, so successive replies of either kind step
     * through the adages in turn.
     */
    private final AtomicInteger adageTurn = new AtomicInteger();
    /**
     * Volatile, so a version set by a test thread is seen by the handler threads.
     */
    private volatile String appVersion;

    /**
     * Throws if the file is missing, and fails if data.json has no app object.
     */
    PortalApi(Path dataFile) throws IOException {
        dataText = Files.readString(dataFile);
        data = JSON.parseObject(dataText, Feature.OrderedField);
        appVersion = data.getJSONObject("app").getString("version");
    }

    /** The version the server offers as an update (data.json's app.version at start). */
    public void setAppVersion(String version) {
        appVersion = version;
    }

    // ---- portal API

    /** api.portal.example / api.search-portal.example; null for an unknown action. */
    JSONObject api(Map<String, String> p) {
        // A missing c or a is taken as "", so the switch key below still forms, e.g.
        // "/loadConfig".
        String c = p.getOrDefault("c", ""), a = p.getOrDefault("a", "");
        // Only sysTime works without a token. With a date of "100", the stored token is
        // md5hex("100" + TOKEN_KEY), the same hash the client computes from the returned date.
        if (c.isEmpty() && a.equals("sysTime")) {
            String date = String.valueOf(System.currentTimeMillis() / 1000);
            tokens.add(md5(date + TOKEN_KEY));
            return obj("date", date);
        }
        // The token check comes before the action lookup, so an unknown action with a bad token
        // gets this error, not a 404. The error is not wrapped in "response".
        if (!tokens.contains(p.getOrDefault("token", ""))) return obj("error", "token", "errMsg", "missing or invalid token");
        JSONObject r = switch (c + "/" + a) {
            case "/loadConfig" -> config(p);
            case "/adage" -> obj("adage", nextAdage());
            // Slides are at most the 4 newest items with a picture. The list is the 10 newest
            // items of any kind.
            case "news/index" -> obj("slidepicList", news().filter(PortalApi::hasPic).limit(4).map(this::newsItem).toList(),
                    "list", news().limit(10).map(this::newsItem).toList(), "catNameList", list(data.getJSONObject("news"), "categories"));
            case "news/more" -> newsMore(p);
            case "news/show" -> newsShow(p.getOrDefault("id", ""));
            case "news/search" -> obj("list", news().filter(n -> has(n, q(p), "title", "content")).map(this::newsItem).toList());
            case "music/index" -> musicIndex();
            case "music/search" -> obj("ad", ads().get("music"), "api", apiInfo(), "music", obj("result",
                    slice(songsMatching(q(p)), page(p), data.getIntValue("musicPageSize")), "mediaHost", data.get("mediaHost")));
            // web/more with page 1 is treated like search, so it also gets wiki, yellow pages and
            // music.
            case "web/search", "web/more" -> webSearch(q(p), page(p), a.equals("search") || page(p) == 1);
            case "dict/search" -> obj("dict", dictSearch(q(p), p.getOrDefault("type", "")));
            default -> null;
        };
        // Known actions are wrapped as {"response": ...}. A null passes through so the caller can
        // answer 404.
        return r == null ? null : obj("response", r);
    }

    private JSONObject config(Map<String, String> p) {
        List<JSONObject> pics = news().filter(PortalApi::hasPic).toList(), texts = news().filter(n -> !hasPic(n)).toList();
        // For example, 5 picture items and 7 text items give min(3, min(5, 7/3 = 2)) = 2 groups,
        // so 2 picture items and 6 text items.
        int groups = Math.min(3, Math.min(pics.size(), texts.size() / 3)); // three text items per picture item
        // USDCNY is the ratio of the two rates. With USD 1 and CNY 7.1 it is "7.1000".
        JSONObject rates = data.getJSONObject("currencyRates"), gold = obj("USDCNY", fmt("%.4f", rates.getDouble("CNY") / rates.getDouble("USD")));
        for (String metal : List.of("XAUUSD", "XAGUSD")) {
            JSONObject m = data.getJSONObject("gold").getJSONObject(metal);
            gold.put(metal, obj("Date", now("yyyy-MM-dd"), "Time", now("HH:mm:ss"),
                    "BuyPrice", fmt("%.2f", m.getDouble("buy")), "SellPrice", fmt("%.2f", m.getDouble("sell"))));
        }
        // Either spelling of the parameter is accepted. Without one, the client counts as "0", so
        // any offered version above 0 gives status true.
        String version = p.getOrDefault("version", p.getOrDefault("verSion", "0"));
        return obj("ad", obj("indexTop", ads().get("indexTop"), "welCome", ads().get("welCome"), "appList", data.get("apps")),
                "update", obj("apkurl", data.getJSONObject("app").get("apkurl"), "verSion", appVersion, "status", newer(appVersion, version)),
                "news", obj("picNews", pics.stream().limit(groups).map(this::newsItem).toList(),
                        "textNews", texts.stream().limit(3L * groups).map(this::newsItem).toList()),
                "api", apiInfo(),
                "toolApi", obj("currency", obj("apikey", data.get("apikey"), "gold", gold)),
                "wiki", obj("picList", list(data, "wiki").stream().filter(PortalApi::hasPic).toList(),
                        "textList", list(data, "wiki").stream().filter(w -> !hasPic(w)).toList()),
                "adage", nextAdage());
    }

    private String nextAdage() {
        JSONArray adages = data.getJSONArray("adages");
        // floorMod keeps the index non-negative after the counter wraps past Integer.MAX_VALUE. An
        // empty adages array makes it throw ArithmeticException.
        return adages.getString(Math.floorMod(adageTurn.getAndIncrement(), adages.size()));
    }

    private JSONObject ads() {
        return data.getJSONObject("ads");
    }

    private JSONObject apiInfo() {
        // The put below lands on a clone, not on the api object held in data.
        JSONObject api = data.getJSONObject("api").clone();
        api.put("mediaHost", data.get("mediaHost"));
        return api;
    }

    // news: items newest first; list items leave out the content
    private Stream<JSONObject> news() {
        // Sorting by the negated inputtime puts the newest first. The sort is stable, so equal
        // times keep file order.
        return list(data.getJSONObject("news"), "items").stream().sorted(Comparator.comparing((JSONObject n) -> -n.getLongValue("inputtime")));
    }

    private JSONObject newsItem(JSONObject n) {
        // Built from the full item, then the content is dropped, so list entries and detail views
        // share every other field.
        JSONObject item = newsFull(n);
        item.remove("content");
        return item;
    }

    private JSONObject newsFull(JSONObject n) {
        // id and catid are rewritten as strings, so numeric ids in data.json reach the client as
        // text. source is copied from copyfrom. catname is looked up by catid and is "" when no
        // category matches.
        JSONObject item = n.clone();
        item.put("id", n.getString("id"));
        item.put("catid", n.getString("catid"));
        item.put("source", n.getString("copyfrom"));
        item.put("catname", list(data.getJSONObject("news"), "categories").stream().filter(c -> c.getString("catid").equals(n.getString("catid")))
                .map(c -> c.getString("catname")).findFirst().orElse(""));
        return item;
    }

    /** One page (1-based, newsPageSize items) of a category; catid 0 or none means all. */
    private JSONObject newsMore(Map<String, String> p) {
        String catid = p.getOrDefault("catid", "0");
        // catid "0" or "" selects every category.
        List<JSONObject> items = news().filter(n -> catid.equals("0") || catid.isEmpty() || n.getString("catid").equals(catid)).toList();
        // The slide filter tests page 1, so later pages get an empty slidepicList.
        return obj("list", slice(items, page(p), data.getIntValue("newsPageSize")).stream().map(this::newsItem).toList(),
                "slidepicList", items.stream().filter(n -> page(p) == 1 && hasPic(n)).limit(4).map(this::newsItem).toList(), "page", page(p));
    }

    private JSONObject newsShow(String id) {
        // For an unknown id the reply has only an empty list and no news key.
        JSONObject n = news().filter(x -> x.getString("id").equals(id)).findFirst().orElse(null);
        if (n == null) return obj("list", List.of());
        // The item itself is excluded by identity. This works because getJSONObject returns the
        // stored element, so both streams yield the same objects.
        return obj("news", newsFull(n), "list", news().filter(x -> x != n && x.getString("catid").equals(n.getString("catid")))
                .limit(4).map(this::newsItem).toList());
    }

    // music: a song's url is /music/<file> on the media host
    private List<JSONObject> songs() {
        return list(data.getJSONObject("music"), "songs");
    }

    private JSONObject song(JSONObject s) {
        // The url is a path on the media host, and songAt matches exactly this path. Replies carry
        // mediaHost so the client can join the two.
        return obj("tid", s.getString("tid"), "name", s.get("name"), "artist", s.get("artist"), "url", "/music/" + s.getString("file"),
                "catname", s.get("catname"));
    }

    private JSONObject musicIndex() {
        // Cloned so that adding the player entry leaves data's music ad unchanged.
        JSONObject ad = ads().getJSONObject("music").clone();
        ad.put("player", ads().get("player"));
        return obj("ad", ad, "music", obj(
                "hotList", songs().stream().sorted(Comparator.comparing(s -> -s.getIntValue("hit"))).limit(6).map(this::song).toList(),
                "newList", songs().stream().sorted(Comparator.comparing(s -> -s.getLongValue("tid"))).limit(6).map(this::song).toList(),
                "piclist", list(data.getJSONObject("music"), "singers").stream().map(s -> obj("pic", s.get("pic"), "query", s.get("name"))).toList(),
                "mediaHost", data.get("mediaHost")));
    }

    private List<JSONObject> songsMatching(String q) {
        return songs().stream().filter(s -> has(s, q, "name", "artist", "catname")).map(this::song).toList();
    }

    // web search: web pages (webPageSize a page), and on the first page wiki, yellow pages, music
    private JSONObject webSearch(String q, int page, boolean firstPage) {
        // All matching pages are collected before paging, so count below is the total, not the
        // page size.
        List<JSONObject> pages = list(data, "webPages").stream().filter(w -> has(w, q, "title", "content")).toList();
        JSONObject r = obj("webSearch", obj("count", pages.size(), "result", slice(pages, page, data.getIntValue("webPageSize")).stream()
                        .map(w -> bold(w.clone(), q, "title", "content")).toList()),
                "ad", obj("indexTop", ads().get("indexTop"), "centerAd", ads().get("centerAd"), "adsense", obj(
                        "result", list(data, "adsense").stream().filter(s -> firstPage && !q.isEmpty() && (q.contains(s.getString("key")) || s.getString("key").contains(q)))
                                .map(s -> bold(s.clone(), q, "title", "content")).toList(),
                        "linkUrl", "http://ad.search-portal.example/",
                        "linkUrlDemo", "http://ad.search-portal.example/?a=click&q=" + URLEncoder.encode(q, StandardCharsets.UTF_8))));
        // Later pages end here, without wiki, yellowPages or music.
        if (!firstPage) return r;
        // Copied into an ArrayList because toList gives an unmodifiable list and the top entry is
        // removed below.
        List<JSONObject> found = new ArrayList<>(list(data, "wiki").stream().filter(w -> has(w, q, "title", "abstract")).toList());
        // The top entry is chosen in this order: an entry whose title equals the query ignoring
        // case, else the first whose title contains it, else the first match, else null.
        JSONObject top = found.stream().filter(w -> w.getString("title").equalsIgnoreCase(q)).findFirst()
                .orElse(found.stream().filter(w -> has(w, q, "title")).findFirst().orElse(found.isEmpty() ? null : found.get(0)));
        // Removing top keeps it from appearing twice. For null this removes nothing.
        found.remove(top);
        JSONObject wiki = obj("list", found, "linkUrl", "http://wiki.search-portal.example/", "linkUrlDemo", "http://wiki.search-portal.example/?a=mobileshow&id=");
        if (top != null) wiki.put("top", bold(top.clone(), q, "title", "abstract"));
        r.put("wiki", wiki);
        // Only the first matching yellow page is sent, and the key is absent when none matches.
        list(data, "yellowPages").stream().filter(y -> has(y, q, "name", "address")).findFirst().ifPresent(y -> r.put("yellowPages", y));
        r.put("music", obj("result", songsMatching(q).stream().limit(5).toList(), "mediaHost", data.get("mediaHost")));
        return r;
    }

    // dictionary: the entry spelled like the query, and the entries related to it
    private JSONObject dictSearch(String q, String type) {
        // type selects the array under dict. An unknown or missing type gives an empty list
        // through list().
        List<JSONObject> entries = list(data.getJSONObject("dict"), type);
        JSONObject exact = entries.stream().filter(e -> !q.isEmpty() && e.getString("word").equalsIgnoreCase(q)).findFirst().orElse(null);
        // An entry is related when either word contains the other, ignoring case, up to 10
        // entries. Query "cat" relates to "cats" and to "at".
        List<JSONObject> related = entries.stream().filter(e -> e != exact && !q.isEmpty()
                && (lower(e.getString("word")).contains(lower(q)) || lower(q).contains(lower(e.getString("word")))))
                .limit(10).map(e -> obj("word", e.get("word"))).toList();
        JSONObject dict = obj("words", obj("result", related, "numFound", related.size()));
        // The result key exists only for an exact match, so clients must test for it.
        if (exact != null) dict.put("result", obj("word", exact.get("word"), "content", exact.get("content")));
        return dict;
    }

    // ---- select servlets

    /** A Solr-like select (q, df, start, rows, fl, sort) on the web, music or dict collection. */
    JSONObject select(String collection, Map<String, String> p) {
        // The documents are rebuilt from data on every call, so nothing is indexed ahead of time.
        List<JSONObject> docs = new ArrayList<>();
        if (collection.equals("web")) {
            for (JSONObject w : list(data, "searchWords")) docs.add(obj("id", docs.size() + 1, "word", w.get("word"), "hit", w.get("hit"), "dhit", w.get("dhit")));
        } else if (collection.equals("music")) { // singers, then songs (id = tid)
            for (JSONObject s : list(data.getJSONObject("music"), "singers")) {
                // A singer's hit count is the sum of the hits of songs whose artist equals the
                // singer's name.
                int hits = songs().stream().filter(x -> x.getString("artist").equals(s.getString("name"))).mapToInt(x -> x.getIntValue("hit")).sum();
                docs.add(obj("id", docs.size() + 1, "word", s.get("name"), "hit", hits, "dhit", hits));
            }
            // Song ids are their tids, which can equal the sequence ids given to singers above.
            for (JSONObject s : songs()) docs.add(obj("id", s.getIntValue("tid"), "word", s.get("name"), "artist", s.get("artist"), "hit", s.get("hit"), "dhit", s.get("hit")));
        } else { // dict: one doc per entry, the word under the field named by its type
            for (String type : data.getJSONObject("dict").keySet())
                for (JSONObject e : list(data.getJSONObject("dict"), type)) docs.add(obj("id", docs.size() + 1, type, e.get("word")));
        }
        // Without a field prefix, q is matched against df, which defaults to "word".
        String q = p.getOrDefault("q", "").trim(), field = p.getOrDefault("df", "word"), value = q;
        // For q = artist:"Foo", the field becomes artist and the value Foo, with the surrounding
        // quotes stripped. "*:*" does not fit this pattern and is handled below.
        if (q.matches("[A-Za-z_][A-Za-z0-9_]*:.*")) { // field:value
            field = q.substring(0, q.indexOf(':'));
            value = q.substring(q.indexOf(':') + 1).replaceAll("^\"|\"$", "");
        }
        String f = field, v = lower(value);
        // There are three cases: "*:*" matches all documents, field:* matches documents that have
        // the field, and anything else is a case-insensitive substring test.
        Predicate<JSONObject> match = q.equals("*:*") ? d -> true : v.equals("*") ? d -> d.containsKey(f)
                : d -> !v.isEmpty() && d.get(f) != null && lower(d.getString(f)).contains(v);
        List<JSONObject> hits = new ArrayList<>(docs.stream().filter(match).toList());
        // Example: sort=hit desc,word asc sorts by word first, then stably by hit. Documents with
        // equal hits stay in word order.
        List<String> clauses = Arrays.stream(p.getOrDefault("sort", "").split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        for (int i = clauses.size() - 1; i >= 0; i--) { // last key first: the stable sorts keep earlier keys on top
            String[] s = clauses.get(i).split("\\s+");
            // Only an explicit desc reverses the order. A missing or other direction word means
            // ascending.
            int sign = s.length > 1 && s[1].equalsIgnoreCase("desc") ? -1 : 1;
            hits.sort((x, y) -> { // missing values last
                Object a = x.get(s[0]), b = y.get(s[0]);
                // Documents missing the key go last in both directions, because sign is not
                // applied here.
                if (a == null || b == null) return a == b ? 0 : a == null ? 1 : -1;
                // Numbers compare numerically. Any other pair, including a number against text,
                // compares as lower-cased strings.
                return sign * (a instanceof Number m && b instanceof Number n ? Double.compare(m.doubleValue(), n.doubleValue())
                        : lower(a.toString()).compareTo(lower(b.toString())));
            });
        }
        // Negative values become 0, and unparsable ones fall back to 0 and 10. With rows=0 no docs
        // are returned, but numFound still counts all hits.
        int start = Math.max(0, intParam(p, "start", 0)), rows = Math.max(0, intParam(p, "rows", 10));
        // A missing fl, "*" or an empty list returns whole documents.
        List<String> fl = Arrays.stream(p.getOrDefault("fl", "*").split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        List<JSONObject> out = hits.stream().skip(start).limit(rows).map(d -> {
            if (fl.isEmpty() || fl.contains("*")) return d;
            // An ordered object keeps fields in fl order. Requested fields a document lacks are
            // left out.
            JSONObject o = new JSONObject(true);
            for (String k : fl) if (d.containsKey(k)) o.put(k, d.get(k));
            return o;
        }).toList();
        // numFound counts the hits before start and rows are applied. params echoes the received
        // parameters.
        return obj("responseHeader", obj("status", 0, "QTime", 0, "params", p), "response", obj("numFound", hits.size(), "start", start, "docs", out));
    }

    // ---- API store, IP service

    /** apis.baidu.com: currency and weather, with the key the config hands out; null for other paths. */
    JSONObject apiStore(String path, Map<String, String> p, String apikey) {
        // Other paths on this host return null and become a 404.
        if (!path.matches("/apistore/(currencyservice/currency|weatherservice/(cityname|citylist))")) return null;
        // A missing apikey header never equals the stored key, so it gets this error.
        if (!data.getString("apikey").equals(apikey)) return obj("errNum", 300202, "errMsg", "Missing or invalid apikey");
        // A trailing 市 is stripped, so a city name given with or without it matches the same
        // entry.
        String name = p.getOrDefault("cityname", "").trim().replaceFirst("市$", "");
        List<JSONObject> cities = list(data, "weather");
        if (path.endsWith("/currency")) {
            JSONObject rates = data.getJSONObject("currencyRates");
            String from = p.getOrDefault("fromCurrency", "").toUpperCase(Locale.ROOT), to = p.getOrDefault("toCurrency", "").toUpperCase(Locale.ROOT);
            double amount;
            try {
                // amount defaults to 1, so a request without it returns the bare rate.
                amount = Double.parseDouble(p.getOrDefault("amount", "1"));
            } catch (NumberFormatException e) {
                return obj("errNum", -1, "errMsg", "bad amount");
            }
            // Both codes must name numeric entries in currencyRates.
            if (!(rates.get(from) instanceof Number) || !(rates.get(to) instanceof Number)) return obj("errNum", -1, "errMsg", "unknown currency");
            // The rate is to/from rounded to four places before multiplying. With USD 1 and CNY
            // 7.1, 2 USD gives a rate of 7.1 and 14.2 converted.
            double rate = round4(rates.getDouble(to) / rates.getDouble(from));
            return obj("errNum", 0, "errMsg", "success", "retData", obj("date", now("yyyy-MM-dd"), "time", now("HH:mm:ss"),
                    "fromCurrency", from, "amount", amount, "toCurrency", to, "currency", rate, "convertedamount", round4(amount * rate)));
        }
        if (path.endsWith("/citylist")) {
            // Cities match when the Chinese name contains the query or the English name contains
            // it lower-cased. An empty name lists none.
            return obj("errNum", 0, "errMsg", "success", "retData", cities.stream()
                    .filter(w -> !name.isEmpty() && (w.getString("name").contains(name) || w.getString("en").contains(lower(name))))
                    .map(w -> obj("province_cn", w.get("province"), "district_cn", w.get("district"), "name_cn", w.get("name"),
                            "name_en", w.get("en"), "area_id", w.get("citycode"))).toList());
        }
        // The city lookup needs an exact name or an English name equal ignoring case, unlike the
        // substring test of citylist.
        JSONObject c = cities.stream().filter(w -> w.getString("name").equals(name) || w.getString("en").equalsIgnoreCase(name)).findFirst().orElse(null);
        if (c == null) return obj("errNum", -1, "errMsg", "city not found: " + name);
        return obj("errNum", 0, "errMsg", "success", "retData", obj("city", c.get("name"), "pinyin", c.get("en"), "citycode", c.get("citycode"),
                "date", now("yy-MM-dd"), "time", now("HH:mm"), "weather", c.get("weather"), "temp", c.get("temp"),
                "l_tmp", c.get("l_tmp"), "h_tmp", c.get("h_tmp"), "WD", c.get("WD"), "WS", c.get("WS")));
    }

    /** ip.taobao.com: the city of the given IP, or of the caller when it asks for "myip". */
    JSONObject ipInfo(String ip, String clientAddress) {
        // The ip parameter is used only if it consists of hex digits, colons and dots with at
        // least one decimal digit. "myip" contains non-hex letters, so the caller's address is
        // used.
        String addr = ip != null && ip.matches("[0-9a-fA-F:.]*\\d[0-9a-fA-F:.]*") ? ip : clientAddress;
        // The first prefix that matches wins, so the order of ipCities matters. With no match,
        // defaultCity is used.
        String city = list(data, "ipCities").stream().filter(c -> addr.startsWith(c.getString("prefix")))
                .map(c -> c.getString("city")).findFirst().orElse(data.getString("defaultCity"));
        // The region is the province of the weather entry with the same city name, or "" when
        // there is none.
        Object region = list(data, "weather").stream().filter(w -> w.getString("name").equals(city)).map(w -> w.get("province")).findFirst().orElse("");
        return obj("code", "0", "data", obj("ip", addr, "country", "中国", "region", region, "city", city, "isp", ""));
    }

    // ---- pictures and songs

    /** True for a picture URL that data.json names on its image host. */
    boolean isImage(String host, String path) {
        // The full quoted URL must appear literally in data.json, so the path has to match
        // exactly.
        return host.equals(data.getString("imageHost")) && dataText.contains("\"http://" + host + path + "\"");
    }

    /** The song whose file is at this media-host path, or null. */
    JSONObject songAt(String host, String path) {
        // Only the host part of mediaHost is compared, so its port and path play no part.
        if (!host.equals(URI.create(data.getString("mediaHost")).getHost())) return null;
        return songs().stream().filter(s -> path.equals("/music/" + s.getString("file"))).findFirst().orElse(null);
    }

    // ---- helpers

    static JSONObject obj(Object... kv) {
        // Arguments alternate key and value, and keys must be Strings. The ordered object
        // serializes keys in the order given.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static List<JSONObject> list(JSONObject parent, String key) {
        // A missing key gives an empty list, so callers need no null checks.
        JSONArray a = parent.getJSONArray(key);
        return a == null ? List.of() : IntStream.range(0, a.size()).mapToObj(a::getJSONObject).toList();
    }

    private static boolean hasPic(JSONObject o) {
        // An item counts as a picture item when its thumb is non-empty.
        return !o.getString("thumb").isEmpty();
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        // With 23 items and size 10, page 3 gives items 20 to 22, and page 5 starts at min(23, 40)
        // = 23 and is empty. The result is a view of all.
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static String q(Map<String, String> p) {
        return p.getOrDefault("query", "").trim();
    }

    private static int page(Map<String, String> p) {
        // Pages below 1 or unparsable pages become 1.
        return Math.max(1, intParam(p, "page", 1));
    }

    private static int intParam(Map<String, String> p, String name, int dflt) {
        try {
            // A missing parameter reads as "" and fails to parse, so it gets the default like any
            // non-number.
            return Integer.parseInt(p.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String lower(String s) {
        // Locale.ROOT keeps case mapping independent of the JVM's default locale.
        return s.toLowerCase(Locale.ROOT);
    }

    private static String fmt(String format, double v) {
        return String.format(Locale.ROOT, format, v);
    }

    private static String now(String pattern) {
        // Dates and times always use the Asia/Shanghai zone, whatever the host's zone.
        return ZonedDateTime.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** True when the query is non-empty and one of the fields contains it (any case). */
    private static boolean has(JSONObject o, String q, String... fields) {
        return !q.isEmpty() && Arrays.stream(fields).anyMatch(f -> o.getString(f) != null && lower(o.getString(f)).contains(lower(q)));
    }

    /** Wraps each occurrence of the query (any case) in <b>...</b> in the given fields. */
    private static JSONObject bold(JSONObject o, String q, String... fields) {
        for (String f : fields) {
            String text = o.getString(f);
            if (text == null || q.isEmpty()) continue;
            StringBuilder out = new StringBuilder();
            int at = 0;
            // Matches are found in the lower-cased text but copied from the original, so case is
            // kept. "Java java" with query "java" becomes "<b>Java</b> <b>java</b>".
            for (int i = lower(text).indexOf(lower(q)); i >= 0; i = lower(text).indexOf(lower(q), at)) {
                out.append(text, at, i).append("<b>").append(text, i, i + q.length()).append("</b>");
                at = i + q.length();
            }
            o.put(f, out.append(text.substring(at)).toString());
        }
        return o;
    }

    /** True when version a is newer than b, comparing dot-separated numbers. */
    static boolean newer(String a, String b) {
        // Missing parts count as 0, so "2.0" vs "2" is not newer, while "1.10" vs "1.9" is, since
        // 10 > 9.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int num(String s) {
        try {
            // Non-digits are stripped, so "3b" gives 3. A part with no digits, or too many, gives
            // 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round4(double v) {
        // For example, 0.123456 × 10000 = 1234.56, which rounds to 1235 and gives 0.1235.
        return Math.round(v * 10000) / 10000.0;
    }

    static String md5(String s) {
        try {
            // Signum 1 makes the digest a positive number, and %032x pads it with leading zeros to
            // 32 hex digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
