// Stand-in for the app's API server, which can't be had. A small working replacement on the JDK's
// HTTP server: it answers the endpoints of internet/VolleyRequest (POST, JSON body) in the shapes
// the app's models parse, serves the cover images, audio files and link pages its answers point at,
// and keeps members, tokens, privileges, playlists and action logs in memory. The catalogue comes
// from the test resource /seed.json (stubs/server/seed.json). Each start() has its own fresh state.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class ApiServer {
    private static final String API = "/api/audiobook/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final Pattern AUDIO_FILE = Pattern.compile("/files/audio/([A-Za-z0-9]+)-(\\d+)\\.mp3");
    private static final Pattern IMAGE_FILE = Pattern.compile("/files/image/([A-Za-z0-9_-]+)\\.png");
    private static final Pattern PAGE = Pattern.compile("/pages/([A-Za-z0-9_-]+)\\.html");

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode seed;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Map<String, Function<JsonNode, JsonNode>> routes = new HashMap<>();

    private final Map<String, JsonNode> issues = new LinkedHashMap<>();
    private final Map<String, JsonNode> parentOfSub = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonNode> orderTokens = new HashMap<>();
    private final List<JsonNode> logs = new ArrayList<>();
    private int nextPlaylistId = 1;
    private volatile String loginMethod;

    private static final class Member {
        String email, pwd, name, phone, uuid, account = "";
        boolean freeUsed;
        LocalDateTime subStart, subEnd, firstSub;
        final Set<String> purchases = new LinkedHashSet<>(), assigned = new LinkedHashSet<>();
        final Set<String> transactions = new HashSet<>();
        final List<Playlist> playlists = new ArrayList<>();
    }

    private static final class Playlist {
        int id, nextIndex = 1;
        String name;
        final List<Track> tracks = new ArrayList<>();
    }

    private record Track(int index, String issueId, int audioId, String area) { }

    private static final class ApiException extends RuntimeException {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Binds 127.0.0.1 on a free port with fresh state from the seed. */
    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    /** e.g. "http://127.0.0.1:PORT"; the app adds "/api/audiobook/v2/...". */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets what k9Center/loginMethod answers (the seed's login_method until then). */
    public void setLoginMethod(String method) {
        loginMethod = method;
    }

    /** The action logs that log/saveAudio accepted, in order (request bodies without the token). */
    public synchronized List<JsonNode> actionLogs() {
        List<JsonNode> copy = new ArrayList<>();
        logs.forEach(l -> copy.add(l.deepCopy()));
        return copy;
    }

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("/seed.json is not on the classpath");
            seed = mapper.readTree(in);
        }
        loginMethod = seed.path("login_method").asText();
        for (JsonNode c : seed.path("categories"))
            for (JsonNode sc : c.path("sub_category")) parentOfSub.put(sc.path("sub_category_id").asText(), c);
        for (JsonNode i : seed.path("issues")) issues.put(i.path("issue_id").asText(), i);
        for (JsonNode s : seed.path("members")) {
            Member m = new Member();
            m.email = s.path("email").asText();
            m.pwd = s.path("pwd").asText();
            m.name = s.path("name").asText();
            m.phone = s.path("phone").asText();
            m.uuid = s.path("uuid").asText();
            s.path("assign_item").forEach(a -> m.assigned.add(a.asText()));
            members.put(key(m.email), m);
        }
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void registerRoutes() {
        routes.put("v2/homeBanner/list", b -> data(links(seed.path("banners"))));
        routes.put("v2/news/list", b -> data(links(seed.path("news"))));
        routes.put("v2/issue/listHomePromotion", b -> homePromotion());
        routes.put("v2/issue/listWithCategory", this::listWithCategory);
        routes.put("v2/issue/listWithSubCategory", this::listWithSubCategory);
        routes.put("v2/category/list", b -> data(categoriesJson(categoriesOf(s(b, "type")))));
        routes.put("v2/issue/search", this::search);
        routes.put("v2/issue/queryProductName", this::queryProductName);
        routes.put("v2/log/saveAudio", this::saveLog);
        routes.put("v2/k9Center/loginMethod", b -> obj().put("method", loginMethod));
        routes.put("v2/member/login", this::login);
        routes.put("v2/member/register", this::register);
        routes.put("v2/member/checkOrderAccount", this::checkOrderAccount);
        routes.put("member/resendPwd", this::resendPwd);
        member("v2/member/privilegesV2", (m, b) -> privileges(m));
        member("v2/member/forFreeEvent", (m, b) -> freeEvent(m));
        member("v2/member/bindKnshAccount", this::bindKnshAccount);
        member("v2/member/changePwd", this::changePwd);
        member("v2/member/unbindDevice", (m, b) -> {
            tokens.remove(s(b, "access_token"));
            return obj().put("status", true).put("msg", "已解除裝置綁定，請重新登入");
        });
        member("v2/member/revokeAccount", (m, b) -> {
            members.remove(key(m.email));
            tokens.values().removeIf(e -> e.equals(key(m.email)));
            return status(true, "帳號已註銷");
        });
        member("v2/member/purchasedByUser", (m, b) -> {
            ArrayNode list = mapper.createArrayNode();
            m.purchases.forEach(id -> list.add(issueJson(issues.get(id))));
            return data(list);
        });
        member("v2/member/savePurchaseItem", this::savePurchaseItem);
        member("v2/member/saveSubscription", this::saveSubscription);
        member("v2/playlist/listWithTrack", (m, b) -> playlistSet(m));
        member("v2/playlist/add", (m, b) -> {
            Playlist p = new Playlist();
            p.name = required(b, "playlist_name", "請輸入播放清單名稱");
            addTracks(p, b);
            p.id = nextPlaylistId++;
            m.playlists.add(p);
            return playlistSet(m);
        });
        member("v2/playlist/track/add", (m, b) -> {
            addTracks(playlist(m, b), b);
            return playlistSet(m);
        });
        member("v2/playlist/update", (m, b) -> {
            Playlist p = playlist(m, b);
            p.name = required(b, "playlist_name", "請輸入播放清單名稱");
            return playlistSet(m);
        });
        member("v2/playlist/delete", (m, b) -> {
            m.playlists.remove(playlist(m, b));
            return playlistSet(m);
        });
        member("v2/playlist/track/delete", (m, b) -> {
            int index = b.path("playlist_audio_index").asInt(0);
            if (!playlist(m, b).tracks.removeIf(t -> t.index() == index)) throw new ApiException(3002, "播放清單中沒有這首曲目");
            return playlistSet(m);
        });
    }

    private void member(String route, BiFunction<Member, JsonNode, JsonNode> handler) {
        routes.put(route, b -> {
            String token = s(b, "access_token");
            if (token.isEmpty()) throw new ApiException(1011, "請先登入會員");
            Member m = members.get(tokens.getOrDefault(token, ""));
            if (m == null) throw new ApiException(1011, "您的登入已失效，請重新登入");
            return handler.apply(m, b);
        });
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
                return;
            }
            byte[] body = null;
            String type = null;
            Matcher m;
            synchronized (this) {
                if ((m = AUDIO_FILE.matcher(path)).matches()) {
                    JsonNode a = audio(issues.get(m.group(1)), Integer.parseInt(m.group(2)));
                    if (a != null) {
                        body = silentMp3(a.path("duration_value").asInt());
                        type = "audio/mpeg";
                    }
                } else if ((m = IMAGE_FILE.matcher(path)).matches()) {
                    body = png(m.group(1));
                    type = "image/png";
                } else if ((m = PAGE.matcher(path)).matches()) {
                    body = page(m.group(1));
                    type = "text/html; charset=utf-8";
                }
            }
            if (body == null || !"GET".equals(ex.getRequestMethod())) send(ex, 404, "text/plain", "not found".getBytes());
            else send(ex, 200, type, body);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route) throws IOException {
        JsonNode out;
        int status = 200;
        Function<JsonNode, JsonNode> endpoint = routes.get(route);
        if (endpoint == null || !"POST".equals(ex.getRequestMethod())) {
            status = 404;
            out = error(404, "no such endpoint: " + ex.getRequestMethod() + " " + route);
        } else {
            byte[] raw = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                try {
                    JsonNode body = raw.length == 0 ? obj() : mapper.readTree(raw);
                    if (!body.isObject()) throw new ApiException(1001, "請求格式錯誤");
                    out = endpoint.apply(body);
                } catch (ApiException e) {
                    out = error(e.code, e.getMessage());
                } catch (IOException e) {
                    out = error(1001, "請求格式錯誤");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    out = error(500, "server error: " + e);
                }
            }
        }
        send(ex, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(out));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private ObjectNode error(int code, String message) {
        ObjectNode o = obj();
        o.putObject("error").put("code", code).put("message", message);
        return o;
    }

    // ---- catalogue ----

    private ArrayNode links(JsonNode items) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode i : items) {
            ObjectNode o = out.addObject().put("title", i.path("title").asText());
            if (i.has("sub_title")) o.put("sub_title", i.path("sub_title").asText());
            o.put("link", url(i.path("link").asText()))
                .put("image", base + "/files/image/" + i.path("id").asText() + ".png")
                .put("open_to", i.path("open_to").asText());
        }
        return out;
    }

    private JsonNode homePromotion() {
        List<JsonNode> cats = categoriesOf("HO");
        ArrayNode rows = mapper.createArrayNode();
        for (JsonNode c : cats) {
            ObjectNode row = rows.addObject()
                .put("category_name", c.path("category_name").asText())
                .put("ref_to_category_id", c.path("ref_to_category_id").asText());
            ArrayNode subs = row.putArray("issue_in_sub_category");
            c.path("sub_category").forEach(sc -> subs.add(subCategoryIssues(sc, 0)));
        }
        ObjectNode o = obj();
        o.set("category", categoriesJson(cats));
        o.set("issue_in_category", rows);
        JsonNode first = cats.get(0);
        return o.put("current_category_id", first.path("category_id").asText())
            .put("current_sub_category_id", first.path("sub_category").path(0).path("sub_category_id").asText());
    }

    private JsonNode listWithCategory(JsonNode b) {
        List<JsonNode> cats = categoriesOf(s(b, "type"));
        String id = s(b, "category_id"), only = s(b, "only_sub_category_id");
        JsonNode chosen = id.isEmpty() ? cats.get(0) : cats.stream()
            .filter(c -> c.path("category_id").asText().equals(id)).findFirst()
            .orElseThrow(() -> new ApiException(2001, "查無此分類"));
        int limit = b.path("in_each_sub_category_limit").asInt(0);
        boolean firstOnly = b.path("is_only_show_first_sub_category").asInt(0) == 1;
        ArrayNode subs = mapper.createArrayNode();
        for (JsonNode sc : chosen.path("sub_category")) {
            if (!only.isEmpty() && !only.equals(sc.path("sub_category_id").asText())) continue;
            subs.add(subCategoryIssues(sc, limit));
            if (firstOnly) break;
        }
        if (!only.isEmpty() && subs.isEmpty()) throw new ApiException(2001, "查無此子分類");
        ObjectNode o = obj();
        o.set("category", categoriesJson(cats));
        o.set("issue_in_sub_category", subs);
        return o.put("current_category_id", chosen.path("category_id").asText())
            .put("current_sub_category_id", subs.path(0).path("sub_category_id").asText(""));
    }

    private JsonNode listWithSubCategory(JsonNode b) {
        String sub = s(b, "sub_category_id"), cat = s(b, "category_id"), type = s(b, "type");
        JsonNode parent = parentOfSub.get(sub);
        if (parent == null || !cat.isEmpty() && !cat.equals(parent.path("category_id").asText())
            || !type.isEmpty() && !type.equals(parent.path("type").asText()))
            throw new ApiException(2001, "查無此子分類");
        ObjectNode o = obj();
        o.set("issue_list", issueList(sub, b.path("limit").asInt(0)));
        return o.put("current_category_id", parent.path("category_id").asText()).put("current_sub_category_id", sub);
    }

    private JsonNode search(JsonNode b) {
        String word = s(b, "keyword").trim().toLowerCase(Locale.ROOT);
        if (word.isEmpty()) throw new ApiException(1001, "請輸入搜尋關鍵字");
        Map<String, ArrayNode> groups = new LinkedHashMap<>();
        for (JsonNode i : issues.values()) {
            String text = (i.path("issue_title").asText() + "\n" + i.path("description").asText()).toLowerCase(Locale.ROOT);
            if (text.contains(word))
                groups.computeIfAbsent(i.path("in").path(0).asText(), k -> mapper.createArrayNode()).add(issueJson(i));
        }
        ArrayNode subs = mapper.createArrayNode();
        List<JsonNode> cats = new ArrayList<>();
        groups.forEach((sub, list) -> {
            JsonNode parent = parentOfSub.get(sub);
            if (!cats.contains(parent)) cats.add(parent);
            ObjectNode g = subs.addObject().put("sub_category_id", sub).put("sub_category_name", subName(sub));
            g.set("issue_list", list);
        });
        ObjectNode o = obj();
        o.set("category", categoriesJson(cats));
        o.set("issue_in_sub_category", subs);
        return o.put("current_category_id", "").put("current_sub_category_id", "");
    }

    private JsonNode queryProductName(JsonNode b) {
        ArrayNode names = mapper.createArrayNode();
        for (String id : s(b, "product_list").split(",")) {
            if (id.isBlank()) continue;
            JsonNode p = product(id.trim());
            if (p != null) names.add(p.path("name").asText());
            else if (issues.containsKey(id.trim())) names.add(issues.get(id.trim()).path("issue_title").asText());
        }
        return data(names);
    }

    private JsonNode saveLog(JsonNode b) {
        if (!s(b, "action").matches("[0-5]")) throw new ApiException(4001, "未知的紀錄動作");
        if (!issues.containsKey(s(b, "issue_id"))) throw new ApiException(4001, "紀錄的期數不存在");
        if (s(b, "log_time").isEmpty()) throw new ApiException(4001, "紀錄缺少時間");
        ObjectNode log = ((ObjectNode) b).deepCopy();
        log.remove("access_token");
        logs.add(log);
        return status(true, "已記錄");
    }

    private List<JsonNode> categoriesOf(String type) {
        List<JsonNode> out = new ArrayList<>();
        seed.path("categories").forEach(c -> {
            if (c.path("type").asText().equals(type)) out.add(c);
        });
        if (out.isEmpty()) throw new ApiException(2001, "查無此專區: " + type);
        return out;
    }

    private ArrayNode categoriesJson(List<JsonNode> cats) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode c : cats) {
            ObjectNode o = out.addObject().put("category_id", c.path("category_id").asText())
                .put("category_name", c.path("category_name").asText())
                .put("image", base + "/files/image/" + c.path("category_id").asText() + ".png");
            o.set("sub_category", c.path("sub_category").deepCopy());
        }
        return out;
    }

    private ObjectNode subCategoryIssues(JsonNode sc, int limit) {
        String id = sc.path("sub_category_id").asText();
        ObjectNode o = obj().put("sub_category_id", id).put("sub_category_name", sc.path("sub_category_name").asText());
        o.set("issue_list", issueList(id, limit));
        return o;
    }

    private ArrayNode issueList(String sub, int limit) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode i : issues.values()) {
            if (limit > 0 && out.size() >= limit) break;
            for (JsonNode in : i.path("in")) if (in.asText().equals(sub)) out.add(issueJson(i));
        }
        return out;
    }

    private String subName(String sub) {
        for (JsonNode sc : parentOfSub.get(sub).path("sub_category"))
            if (sc.path("sub_category_id").asText().equals(sub)) return sc.path("sub_category_name").asText();
        return "";
    }

    /** The issue's areas: the types of the categories its sub-categories belong to; the first is its own. */
    private List<String> areas(JsonNode issue) {
        List<String> out = new ArrayList<>();
        issue.path("in").forEach(sub -> out.add(parentOfSub.get(sub.asText()).path("type").asText()));
        return out;
    }

    private ObjectNode issueJson(JsonNode i) {
        String id = i.path("issue_id").asText();
        List<String> areas = areas(i);
        JsonNode product = productOfIssue(id);
        ArrayNode audios = mapper.createArrayNode();
        int total = 0;
        for (JsonNode a : i.path("audio_list")) {
            total += a.path("duration_value").asInt();
            audios.add(obj().put("audio_id", a.path("audio_id").asInt()).put("sort_index", audios.size() + 1)
                .put("audio_name", a.path("audio_name").asText()).put("file_name", fileUrl(id, a))
                .put("duration", clock(a.path("duration_value").asInt())).put("duration_value", a.path("duration_value").asLong()));
        }
        ObjectNode o = obj().put("type", areas.get(0)).put("issue_id", id)
            .put("issue_title", i.path("issue_title").asText()).put("issue_sub_title", i.path("issue_sub_title").asText())
            .put("period_name", i.path("period_name").asText()).put("cover", cover(id))
            .put("total_duration", clock(total)).put("total_duration_value", total)
            .put("publish_date", i.path("publish_date").asText())
            .put("is_free", areas.contains("FR")).put("in_subscribe", areas.contains("SU"))
            .put("in_happy", areas.contains("HY")).put("description", i.path("description").asText())
            .put("ios_product_id", product == null ? "" : product.path("product_id").asText())
            .put("android_product_id", product == null ? "" : product.path("product_id").asText());
        o.set("audio_list", audios);
        return o;
    }

    private JsonNode issue(String id) {
        JsonNode i = issues.get(id);
        if (i == null) throw new ApiException(2001, "查無此期數: " + id);
        return i;
    }

    private static JsonNode audio(JsonNode issue, int audioId) {
        if (issue != null)
            for (JsonNode a : issue.path("audio_list")) if (a.path("audio_id").asInt() == audioId) return a;
        return null;
    }

    private JsonNode product(String productId) {
        for (JsonNode p : seed.path("products")) if (p.path("product_id").asText().equals(productId)) return p;
        return null;
    }

    private JsonNode productOfIssue(String issueId) {
        for (JsonNode p : seed.path("products")) if (p.path("issue_id").asText().equals(issueId)) return p;
        return null;
    }

    private String cover(String issueId) {
        return base + "/files/image/" + issueId + ".png";
    }

    private String fileUrl(String issueId, JsonNode audio) {
        return base + "/files/audio/" + issueId + "-" + audio.path("audio_id").asInt() + ".mp3";
    }

    private String url(String link) {
        return link.startsWith("/") ? base + link : link;
    }

    private static String clock(int seconds) {
        return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            : String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---- members ----

    private JsonNode login(JsonNode b) {
        Member m = members.get(key(s(b, "email")));
        String secret = s(b, "pwd");
        boolean ok;
        switch (s(b, "login_type")) {
            case "pwd": ok = m != null && m.pwd.equals(secret); break;
            case "uuid": ok = m != null && !secret.isEmpty() && m.uuid.equals(secret); break;
            default: throw new ApiException(1001, "不支援的登入方式");
        }
        if (!ok) throw new ApiException(1003, "帳號或密碼錯誤");
        return obj().put("access_token", newToken(m)).put("name", m.name).put("knsh_account", m.account);
    }

    private JsonNode register(JsonNode b) {
        String email = required(b, "email", "請輸入Email"), pwd = s(b, "pwd");
        String name = required(b, "name", "請輸入姓名"), phone = required(b, "phone", "請輸入手機號碼");
        if (pwd.length() < 6 || pwd.length() > 12) throw new ApiException(1001, "請設定6~12位英數密碼");
        if (members.containsKey(key(email))) throw new ApiException(1002, "此Email已經註冊過");
        String orderToken = s(b, "order_token");
        JsonNode subscriber = null;
        if (!orderToken.isEmpty()) {
            JsonNode checked = orderTokens.get(orderToken);
            if (checked == null) throw new ApiException(1008, "訂戶驗證已失效，請重新驗證");
            subscriber = subscriber(checked.path("account").asText(), checked.path("tel").asText());
        } else if (!s(b, "account").isEmpty()) {
            subscriber = subscriber(s(b, "account"), s(b, "tel"));
        }
        Member m = new Member();
        m.email = email;
        m.pwd = pwd;
        m.name = name;
        m.phone = phone;
        m.uuid = UUID.randomUUID().toString();
        if (subscriber != null) {
            m.account = subscriber.path("account").asText();
            orderTokens.remove(orderToken);
        }
        members.put(key(email), m);
        return obj().put("access_token", newToken(m));
    }

    private JsonNode checkOrderAccount(JsonNode b) {
        JsonNode subscriber = subscriber(s(b, "account"), s(b, "tel"));
        String token = "order-" + UUID.randomUUID();
        orderTokens.put(token, subscriber);
        return obj().put("order_token", token);
    }

    /** The paper subscriber with this account and phone, not yet bound to a member. */
    private JsonNode subscriber(String account, String tel) {
        for (JsonNode s : seed.path("subscribers")) {
            if (s.path("account").asText().equals(account.trim()) && s.path("tel").asText().equals(tel.trim())) {
                for (Member m : members.values())
                    if (m.account.equals(s.path("account").asText())) throw new ApiException(1007, "此訂戶編號已綁定其他帳號");
                return s;
            }
        }
        throw new ApiException(1004, "查無此訂戶編號，或電話不符");
    }

    private JsonNode resendPwd(JsonNode b) {
        Member m = members.get(key(s(b, "email")));
        String tel = s(b, "tel").trim();
        if (m == null || !tel.isEmpty() && !tel.equals(m.phone)) throw new ApiException(1006, "查無此Email，或手機號碼不符");
        return obj().put("status", true).put("msg", "密碼已寄送至 " + m.email);
    }

    private JsonNode bindKnshAccount(Member m, JsonNode b) {
        if (!m.account.isEmpty())
            return obj().put("status", false).put("msg", "您已綁定訂戶編號 " + m.account).put("account", m.account);
        m.account = subscriber(s(b, "account"), s(b, "tel")).path("account").asText();
        return obj().put("status", true).put("msg", "綁定成功").put("account", m.account);
    }

    private JsonNode changePwd(Member m, JsonNode b) {
        if (!m.pwd.equals(s(b, "old_pwd"))) throw new ApiException(1005, "舊密碼錯誤");
        String pwd = s(b, "new_pwd");
        if (pwd.length() < 6 || pwd.length() > 12) throw new ApiException(1001, "請設定6~12位英數密碼");
        m.pwd = pwd;
        return obj().put("status", true).put("msg", "密碼已變更");
    }

    private JsonNode privileges(Member m) {
        ObjectNode o = obj().put("name", m.name).put("binding_paper_account", m.account);
        LocalDateTime now = LocalDateTime.now();
        o.putObject("subscribe")
            .put("is_subscribe", m.subEnd != null && !now.isBefore(m.subStart) && now.isBefore(m.subEnd))
            .put("subscribe_start_date", stamp(m.subStart)).put("subscribe_end_date", stamp(m.subEnd))
            .put("first_subscribe_date", stamp(m.firstSub));
        m.purchases.forEach(o.putArray("purchase_item")::add);
        m.assigned.forEach(o.putArray("assign_item")::add);
        ArrayNode paper = o.putArray("paper_subscribe_item");
        for (JsonNode s : seed.path("subscribers"))
            if (s.path("account").asText().equals(m.account)) s.path("issues").forEach(paper::add);
        return o.put("is_binding_paper_account", !m.account.isEmpty());
    }

    private JsonNode freeEvent(Member m) {
        if (m.freeUsed) return status(false, "免費試用一個帳號僅限領取一次，您已經領取過了");
        m.freeUsed = true;
        extend(m, 1);
        return status(true, "已開通歡樂聽免費試用一個月，到期日 " + m.subEnd.toLocalDate());
    }

    private void extend(Member m, int months) {
        LocalDateTime now = LocalDateTime.now();
        if (m.subEnd == null || !m.subEnd.isAfter(now)) {
            m.subStart = now;
            m.subEnd = now.plusMonths(months);
        } else {
            m.subEnd = m.subEnd.plusMonths(months);
        }
        if (m.firstSub == null) m.firstSub = now;
    }

    private JsonNode savePurchaseItem(Member m, JsonNode b) {
        String productId = s(b, "product_identifier"), issueId = s(b, "issue_id");
        JsonNode product = product(productId);
        if (!issues.containsKey(issueId)) issueId = product == null ? "" : product.path("issue_id").asText();
        JsonNode own = productOfIssue(issueId);
        if (own == null || !productId.isEmpty() && !productId.equals(own.path("product_id").asText()))
            throw new ApiException(2001, "查無此購買項目");
        receipt(m, b);
        m.purchases.add(issueId);
        return status(true, "購買紀錄已儲存");
    }

    private JsonNode saveSubscription(Member m, JsonNode b) {
        JsonNode product = product(s(b, "product_identifier"));
        if (product == null || product.path("months").asInt(0) <= 0) throw new ApiException(2001, "查無此訂閱方案");
        if (receipt(m, b)) extend(m, product.path("months").asInt());
        return status(true, "訂閱紀錄已儲存");
    }

    /** Rejects a purchase without a receipt; returns false when this transaction was already saved. */
    private boolean receipt(Member m, JsonNode b) {
        String receipt = s(b, "receipt"), transaction = s(b, "transaction_id");
        if (receipt.isEmpty() || receipt.equals("no_receipt") || receipt.equals("N/A")
            || transaction.isEmpty() || transaction.equals("no_transaction_id"))
            throw new ApiException(2002, "缺少購買憑證，無法儲存");
        return m.transactions.add(transaction);
    }

    // ---- playlists ----

    private Playlist playlist(Member m, JsonNode b) {
        int id = b.path("playlist_id").asInt(0);
        for (Playlist p : m.playlists) if (p.id == id) return p;
        throw new ApiException(3001, "查無此播放清單");
    }

    /** Adds the issue's tracks (audio id empty or 0 = all) or each entry of audio_set; skips tracks already there. */
    private void addTracks(Playlist p, JsonNode b) {
        List<JsonNode> wanted = new ArrayList<>();
        String set = s(b, "audio_set");
        if (!set.isEmpty()) {
            try {
                mapper.readTree(set).forEach(wanted::add);
            } catch (IOException e) {
                throw new ApiException(1001, "audio_set 格式錯誤");
            }
        } else if (!s(b, "issue_id").isEmpty()) {
            wanted.add(b);
        }
        List<Track> adding = new ArrayList<>();
        for (JsonNode w : wanted) {
            JsonNode issue = issue(s(w, "issue_id"));
            int audioId = w.path("audio_id").asInt(0);
            String area = s(w, "from_issue_area").isEmpty() ? areas(issue).get(0) : s(w, "from_issue_area");
            if (audioId != 0 && audio(issue, audioId) == null) throw new ApiException(2001, "查無此音檔");
            for (JsonNode a : issue.path("audio_list"))
                if (audioId == 0 || a.path("audio_id").asInt() == audioId)
                    adding.add(new Track(0, s(w, "issue_id"), a.path("audio_id").asInt(), area));
        }
        for (Track t : adding)
            if (p.tracks.stream().noneMatch(x -> x.issueId().equals(t.issueId()) && x.audioId() == t.audioId()))
                p.tracks.add(new Track(p.nextIndex++, t.issueId(), t.audioId(), t.area()));
    }

    private JsonNode playlistSet(Member m) {
        ArrayNode list = mapper.createArrayNode();
        for (Playlist p : m.playlists) {
            ArrayNode tracks = mapper.createArrayNode();
            for (Track t : p.tracks) {
                JsonNode issue = issues.get(t.issueId()), a = audio(issue, t.audioId());
                tracks.add(obj().put("playlist_audio_index", t.index()).put("issue_id", t.issueId())
                    .put("issue_cover", cover(t.issueId())).put("issue_title", issue.path("issue_title").asText())
                    .put("audio_id", t.audioId()).put("from_issue_area", t.area())
                    .put("audio_name", a.path("audio_name").asText()).put("file_name", fileUrl(t.issueId(), a))
                    .put("duration", clock(a.path("duration_value").asInt())).put("duration_value", a.path("duration_value").asLong()));
            }
            ObjectNode o = list.addObject().put("playlist_id", p.id).put("playlist_name", p.name)
                .put("playlist_cover", p.tracks.isEmpty() ? "" : cover(p.tracks.get(0).issueId()));
            o.set("audio_list", tracks);
            o.put("issue_id", "");
        }
        return data(list);
    }

    // ---- helpers ----

    private ObjectNode obj() {
        return mapper.createObjectNode();
    }

    private ObjectNode data(JsonNode list) {
        ObjectNode o = obj();
        o.set("data", list);
        return o;
    }

    private ObjectNode status(boolean status, String message) {
        return obj().put("status", status).put("message", message);
    }

    private static String s(JsonNode b, String key) {
        return b.path(key).asText("");
    }

    private static String required(JsonNode b, String key, String message) {
        String v = s(b, key).trim();
        if (v.isEmpty()) throw new ApiException(1001, message);
        return v;
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private String newToken(Member m) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, key(m.email));
        return token;
    }

    private static String stamp(LocalDateTime t) {
        return t == null ? "" : t.format(STAMP);
    }

    // ---- served files ----

    /** Silent MPEG-2 Layer III (8 kbit/s, 16 kHz, mono): 36-byte frames of 576 samples, zeroed side info. */
    private static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 16000 / 576.0);
        byte[] out = new byte[frames * 36];
        for (int p = 0; p < out.length; p += 36) {
            out[p] = (byte) 0xFF;
            out[p + 1] = (byte) 0xF3;
            out[p + 2] = (byte) 0x18;
            out[p + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** A 96x96 PNG in a colour taken from the name, with a lighter band across the middle. */
    private static byte[] png(String name) throws IOException {
        int size = 96, rgb = name.hashCode() & 0x7F7F7F | 0x303030;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int c = y > size / 3 && y < size * 2 / 3 ? rgb | 0x808080 : rgb;
            for (int x = 0; x < size; x++) {
                int p = y * (1 + size * 3) + 1 + x * 3;
                raw[p] = (byte) (c >> 16);
                raw[p + 1] = (byte) (c >> 8);
                raw[p + 2] = (byte) c;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The page a banner or news item with open_to "app" links to on this server. */
    private byte[] page(String id) {
        for (String list : new String[]{"banners", "news"})
            for (JsonNode i : seed.path(list))
                if (i.path("id").asText().equals(id) && i.path("link").asText().startsWith("/pages/")) {
                    String title = html(i.path("title").asText());
                    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + html(i.path("text").asText()) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                }
        return null;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
