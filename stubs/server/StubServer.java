/*
 * Each request goes through handle: file paths go to serveFile, and every other path goes to route
 * while the instance lock is held, so the shared maps and counters change for one request at a
 * time. route finds the lower-cased path in TYPES, call's switch builds the result, and envelope
 * wraps it; a thrown Fail becomes errorCode 1. bump gives each change a strictly rising
 * yyyyMMddHHmmss stamp, which chat sync and getLastUpdate compare against. start must run before
 * port, baseUrl or stop.
 */
package server;

/*
 * StubServer: a small stand-in for the app's REST server (the company's real server can't be had here).
 * JDK only (com.sun.net.httpserver, Java 17). It keeps its own in-memory store, seeded from seed.txt and the
 * placeholder images under images/ in the directory given by the system property "stub.dir"
 * (default "stubs/server", relative to the working directory = the repo root).
 *
 *   standalone:  java stubs/server/StubServer.java [port]          (default port 8080, binds 127.0.0.1)
 *   in tests:    StubServer s = StubServer.start(0); ... "http://127.0.0.1:" + s.port() + "/api/" ... s.stop();
 *   -Dstub.quiet=true drops the one-line-per-request log (the SMS lines are always printed).
 *
 * Every JSON call is a GET with query params under /api/ (paths case-insensitive, param names too) and answers
 * HTTP 200 {"Meta":{"errorCode":0,"message":"..","type":"<Type>"},"Data":{"result":..}}; errors: errorCode > 0.
 * Accounts (one UserId = CustId per customer, from 2 up; the operator "Support" is UserId/CustId 1):
 *   UserApi/PreSignUp?_cellPhone&_firstName&_lastName&player_Id&_introduceCode  -> {"done":"true","id":session}
 *   UserApi/LoginWithCellPhone?cellPhone&player_id  -> {"done":true,"exists":bool,"id":session (0 if unknown)}
 *     both issue a 5-digit code, print the SMS text and keep it: StubServer.lastSmsCode(phone) / smsCode(phone)
 *   UserApi/ConfirmCode?id&code&player_Id  -> user fields (userId, custId, FName, LName, name, Addrss, CustImg, ...)
 *   UserApi/getUserProfile?_userId (or userId)  -> UsrId, CustomerId, UName, FirstName, LastName, SrName, Tel,
 *     Addrss, CustImg, CellPhone, Email, Credit, CompanyName, BirthDate, BDY, BDM, BDD, NId, Ecnm_Code,
 *     SalePriceId, AdmissionRequest, WebSite, State, City
 *   UserApi/saveProfile?_userId&<field>=..  fields (case-insensitive, a leading '_' ignored): FirstName, LastName,
 *     Tel, Addrss, Email, CompanyName, BirthDate (yyyy/mm/dd, sets BDY/BDM/BDD), BDY, BDM, BDD, NId, Ecnm_Code,
 *     WebSite, State, City -> {"done":"true","msg":..,<the profile>} (type SaveProfile)
 *   UserApi/UploadAvatar  POST multipart like ChatApi/Upload: a file part + "_userId" (part or query param)
 *     -> {"done":"true","CustImg":"avatars/u2_1.png"} (type UserUploadAvatar)
 * Gallery: ProductApi/getProductList, ProductGetGallery?productId|_productId|id&userId|uId|_userId,
 *   Like?imageId&uId&likeDislike=1|-1|0, GalleryImageViewed?imageId&userId (distinct viewers),
 *   GetComments?imageId, addcomment?txt&imageId&userId; ArticleApi/getAll.
 * Management: igtapi/AccYearList, OrderList?_accYearId&_state=0|1|2&_fdate&_tdate&_productId, ProductList?_accYearId,
 *   OrderDtlList?_accYearId&_num, OrderSubDtlList?_accYearId&_num&_radifOrder (_userId is accepted and ignored).
 * Chat: ChatApi/ChatMessagesSave?_userId&_txt&_forwardChatMessageId, ChatMessagesEdit?_userId&_chatMessageId&_txt,
 *   ChatMessagesDel?_userId&_chatMessageId, ReadMsg?_custId&_chatMessageId (0 = whole chat), POST ChatApi/Upload
 *   (multipart, boundary "*****", chunked), PublicApi/getLastUpdate?_tableName, ChatApi/sync_ChatMessages?_userId
 *   &_dateTime, CustomerApi/getCustomerList. Files: /Content/Images/<rel>, /Content/Chat/<n>_<name>,
 *   /api/chatapi/Download?address=<url path>.
 * Operator (the company's side): GET /operator/post?_userId=<customer>&_txt=..&_title=..&_inbox=1&_file=<image
 *   under images/>&_read=1 (optional: also marks the customer's messages read) -> {"MsgSrvId":n};
 *   in-process: postFromOperator(userId, text, title, inbox, file).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static volatile StubServer current;

    // ---- store ----
    static class User {
        int id, master;
        String phone, player = "";
        boolean confirmed;
        final Map<String, String> p = new LinkedHashMap<>();
        String name() { String n = p.get("SrName"); return n == null || n.isBlank() ? phone : n; }
    }
    static class Attach { int id, type; String name, ftype, url; long size; }
    static class Msg {
        int id, master, type, fwd = -1, read; User sender; long created, changed;
        String regDate, regTime, title = "", txt = ""; Attach att;
    }
    static class Gallery { int id, product; String title, dsc, img, creator, creatorImg, date, time; }
    static class Comment { int id, image; String name, img, date, time, txt; }
    static class Line { int ordr, product, count, width, height; String dsc; List<String[]> stages = new ArrayList<>(); }
    static class Order { int year; String num, date, dsc; List<Line> lines = new ArrayList<>(); }
    static class FileEntry { byte[] data; String name; FileEntry(byte[] d, String n) { data = d; name = n; } }

    static final String[] PROFILE_KEYS = {"UsrId", "CustomerId", "UName", "FirstName", "LastName", "SrName", "Tel",
            "Addrss", "CustImg", "CellPhone", "Email", "Credit", "CompanyName", "BirthDate", "BDY", "BDM", "BDD", "NId",
            "Ecnm_Code", "SalePriceId", "AdmissionRequest", "WebSite", "State", "City"};
    static final Set<String> EDITABLE = new HashSet<>(Arrays.asList("FirstName", "LastName", "Tel", "Addrss",
            "Email", "CompanyName", "BirthDate", "BDY", "BDM", "BDD", "NId", "Ecnm_Code", "WebSite", "State", "City"));

    private final File dir;
    private final boolean quiet = Boolean.getBoolean("stub.quiet");
    private final Random random = new Random();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<Integer, String> sessions = new HashMap<>();   // confirmation session id -> phone
    private final Map<String, String> codes = new HashMap<>();       // phone -> last code sent
    private final Map<Integer, Msg> msgs = new TreeMap<>();
    private final List<Map<String, Object>> products = new ArrayList<>(), articles = new ArrayList<>();
    private final Map<Integer, Gallery> gallery = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Integer>> likes = new HashMap<>();
    private final Map<Integer, Set<String>> views = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<Integer, String> years = new LinkedHashMap<>(), mproducts = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String[]> welcome = new ArrayList<>();
    private final Map<String, FileEntry> files = new HashMap<>();   // lower-case URL path -> uploaded bytes
    private final Map<String, Long> tables = new HashMap<>();
    private LocalDateTime last = LocalDateTime.now().withNano(0).minusSeconds(1);
    private final long startStamp;
    private int nextUser = 2, nextMaster = 1, nextSession = 1000, nextMsg = 100, nextAttach = 1, nextComment = 100,
            nextFile = 1;
    private final User support;

    private String note;   // Meta.message of the current reply, when a handler sets one
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(File dir) throws IOException {
        this.dir = dir;
        startStamp = bump("Customers");
        bump("ChatMasters");
        support = new User();
        support.id = 1; support.phone = ""; support.confirmed = true;
        fillProfile(support, "Support", "", "u1.png");
        users.put(1, support);
        loadSeed(new File(dir, "seed.txt"));
    }

    // ---- public API for tests ----
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(new File(System.getProperty("stub.dir", "stubs/server")));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        current = s;
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (current == this) current = null;
    }

    /** The last code "sent by SMS" to phone by the most recently started server, or null. */
    public static String lastSmsCode(String phone) { StubServer s = current; return s == null ? null : s.smsCode(phone); }

    public synchronized String smsCode(String phone) { return codes.get(phone); }

    /** Posts a chat message (inbox=false) or an inbox item (Type -99) from the operator; returns its server id. */
    public int postFromOperator(int userId, String text, String title, boolean inbox, String file) {
        return postFromOperator(userId, text, title, inbox, file, false);
    }

    public synchronized int postFromOperator(int userId, String text, String title, boolean inbox, String file,
                                             boolean markRead) {
        User u = users.get(userId);
        if (u == null || u == support) throw new IllegalArgumentException("no customer " + userId);
        Attach a = null;
        if (file != null && !file.isEmpty()) {
            File f = imageFile(file);
            if (f == null) throw new IllegalArgumentException("no image " + file);
            a = newAttach(isImage(file) ? 10 : 20, f.getName(), "/Content/Images/" + file, f.length());
        }
        if (markRead) {
            for (Msg m : msgs.values())
                if (m.master == u.master && m.sender == u && m.read == 0) { m.read = 1; m.changed = bump("ChatMessages"); }
        }
        int type = inbox ? -99 : a == null ? 10 : a.type == 10 ? 30 : 20;
        return newMsg(u.master, support, type, text == null ? "" : text, inbox && title != null ? title : "", -1, a).id;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer (stand-in for the app's REST server) on " + s.baseUrl() + "/api/ , data from "
                + s.dir.getPath());
    }

    // ---- stamps ----
    private long bump(String table) {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        if (!now.isAfter(last)) now = last.plusSeconds(1);
        last = now;
        long st = Long.parseLong(now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        tables.put(table, st);
        return st;
    }

    /** Gregorian to Persian (Jalali) date. */
    static int[] jalali(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) { jy += (days - 1) / 365; days = (days - 1) % 365; }
        return days < 186 ? new int[]{jy, 1 + days / 31, 1 + days % 31}
                : new int[]{jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }

    static String[] nowFa(long stamp) {
        String s = String.valueOf(stamp);
        int[] j = jalali(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)),
                Integer.parseInt(s.substring(6, 8)));
        return new String[]{String.format("%d/%02d/%02d", j[0], j[1], j[2]), s.substring(8, 10) + ":" + s.substring(10, 12)};
    }

    // ---- store operations ----
    private void fillProfile(User u, String first, String last, String img) {
        for (String k : PROFILE_KEYS) u.p.put(k, "");
        u.p.put("UsrId", "" + u.id); u.p.put("CustomerId", "" + u.id); u.p.put("UName", u.phone);
        u.p.put("CellPhone", u.phone); u.p.put("FirstName", first); u.p.put("LastName", last);
        u.p.put("CustImg", img); u.p.put("Credit", "0"); u.p.put("SalePriceId", "1"); u.p.put("AdmissionRequest", "1");
        u.p.put("SrName", (first + " " + last).trim());
    }

    private User newCustomer(String phone, String first, String last, String img) {
        User u = new User();
        u.id = nextUser++; u.master = nextMaster++; u.phone = phone;
        fillProfile(u, first, last, img);
        users.put(u.id, u); byPhone.put(phone, u);
        bump("Customers"); bump("ChatMasters");
        return u;
    }

    private void confirm(User u) {
        if (u.confirmed) return;
        u.confirmed = true;
        for (String[] w : welcome) postFromOperator(u.id, w[1], w[0], true, w.length > 2 ? w[2] : "");
    }

    private Attach newAttach(int type, String name, String url, long size) {
        Attach a = new Attach();
        a.id = nextAttach++; a.type = type; a.name = name; a.url = url; a.size = size;
        int dot = name.lastIndexOf('.');
        a.ftype = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
        return a;
    }

    private Msg newMsg(int master, User sender, int type, String txt, String title, int fwd, Attach a) {
        Msg m = new Msg();
        m.id = nextMsg++; m.master = master; m.sender = sender; m.type = type; m.txt = txt; m.title = title;
        m.fwd = fwd; m.att = a; m.created = m.changed = bump("ChatMessages");
        String[] fa = nowFa(m.created);
        m.regDate = fa[0]; m.regTime = fa[1];
        msgs.put(m.id, m);
        return m;
    }

    private String newCode(String phone) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(phone, code);
        System.out.println("[stub] SMS to " + phone + ": your confirmation code is " + code);
        return code;
    }

    private File imageFile(String rel) {
        if (rel == null || rel.isEmpty() || rel.contains("..") || rel.startsWith("/") || rel.contains("\\")) return null;
        File f = new File(new File(dir, "images"), rel);
        return f.isFile() ? f : null;
    }

    static boolean isImage(String name) { return name.toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|webp)"); }

    private void loadSeed(File f) throws IOException {
        Map<String, Order> byKey = new HashMap<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] a = line.split("\\|", -1);
            switch (a[0]) {
                case "USER": confirm(newCustomer(a[1], a[2], a[3], a[4])); break;
                case "PRODUCT": products.add(m("Id", i(a[1]), "CId", 0, "RCId", 0, "Code", i(a[1]), "SystemId", 1,
                        "Name", a[2], "UName", a[2], "Cost", i(a[4]), "LastCost", i(a[4]), "Stck", 0, "HasOffer", false,
                        "Img", a[3])); break;
                case "GALLERY": {
                    Gallery g = new Gallery();
                    g.id = i(a[1]); g.product = i(a[2]); g.title = a[3]; g.dsc = a[4]; g.img = a[5]; g.creator = a[6];
                    g.creatorImg = a[7]; g.date = a[8]; g.time = a[9];
                    gallery.put(g.id, g);
                    break;
                }
                case "COMMENT": {
                    Comment c = new Comment();
                    c.id = nextComment++; c.image = i(a[1]); c.name = a[2]; c.img = a[3]; c.date = a[4]; c.time = a[5];
                    c.txt = a[6];
                    comments.add(c);
                    break;
                }
                case "ARTICLE": articles.add(m("Id", i(a[1]), "Title", a[2], "Brief", a[3], "Content", a[4],
                        "Important", a[5], "Image", a[6], "CreateDate", a[7])); break;
                case "YEAR": years.put(i(a[1]), a[2]); break;
                case "MPRODUCT": mproducts.put(i(a[1]), a[2]); break;
                case "ORDER": {
                    Order o = new Order();
                    o.year = i(a[1]); o.num = a[2]; o.date = a[3]; o.dsc = a[4];
                    orders.add(o); byKey.put(a[1] + "/" + a[2], o);
                    break;
                }
                case "LINE": {
                    Line l = new Line();
                    l.ordr = i(a[3]); l.product = i(a[4]); l.count = i(a[5]); l.width = i(a[6]); l.height = i(a[7]);
                    l.dsc = a[8];
                    byKey.get(a[1] + "/" + a[2]).lines.add(l);
                    break;
                }
                case "STAGE":
                    for (Line l : byKey.get(a[1] + "/" + a[2]).lines)
                        if (l.ordr == i(a[3])) l.stages.add(new String[]{a[4], a[5]});
                    break;
                case "INBOX":
                    welcome.add(new String[]{a[1], a[2], a.length > 3 ? a[3] : ""});
                    for (User u : users.values()) if (u != support && u.confirmed) postFromOperator(u.id, a[2], a[1], true, a[3]);
                    break;
                default: throw new IOException("seed.txt: unknown record " + a[0]);
            }
        }
    }

    static int i(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    // ---- JSON ----
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        json(o, sb);
        return sb.toString();
    }

    static void json(Object o, StringBuilder sb) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(String.valueOf(e.getKey()), sb);
                sb.append(':');
                json(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) o) { if (!first) sb.append(','); first = false; json(e, sb); }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Thrown by handlers for a logical error: errorCode 1 with this message. */
    static class Fail extends RuntimeException { Fail(String msg) { super(msg); } }

    static String envelope(int code, String msg, String type, Object result) {
        return json(m("Meta", m("errorCode", code, "message", msg, "type", type), "Data", m("result", result)));
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String lp = path.toLowerCase(Locale.ROOT);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (lp.startsWith("/content/")) { serveFile(ex, URLDecoder.decode(path, StandardCharsets.UTF_8), false); return; }
            if (lp.equals("/api/chatapi/download")) { serveFile(ex, urlPath(q.getOrDefault("address", "")), true); return; }
            String route = lp.startsWith("/api/") ? lp.substring(5) : lp;
            String[] reply;
            synchronized (this) { reply = route(route, q, body, ex.getRequestHeaders().getFirst("Content-Type")); }
            if (!quiet) System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " -> " + reply[0]);
            if (reply[0] == null) { send(ex, 404, "application/json; charset=utf-8", reply[1].getBytes(StandardCharsets.UTF_8), null); return; }
            send(ex, 200, "application/json; charset=utf-8", reply[1].getBytes(StandardCharsets.UTF_8), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    /** Returns {type, body}; type null = unknown route. */
    private String[] route(String r, Map<String, String> q, byte[] body, String ctype) {
        String type = TYPES.get(r);
        if (type == null) return new String[]{null, envelope(404, "unknown endpoint " + r, "", null)};
        try {
            note = null;
            Object result = call(r, q, body, ctype);
            return new String[]{type, envelope(0, note != null ? note : MESSAGES.getOrDefault(r, "ok"), type, result)};
        } catch (Fail f) {
            return new String[]{type, envelope(1, f.getMessage(), type, null)};
        }
    }

    static final Map<String, String> TYPES = new HashMap<>();
    static final Map<String, String> MESSAGES = new HashMap<>();
    static {
        String[] t = {"userapi/presignup", "PreRegister", "userapi/loginwithcellphone", "Login",
                "userapi/confirmcode", "ConfirmCode", "userapi/getuserprofile", "UserProfile",
                "userapi/saveprofile", "SaveProfile", "userapi/uploadavatar", "UserUploadAvatar",
                "productapi/getproductlist", "ProductList", "productapi/productgetgallery", "ProductGallery",
                "productapi/like", "Like", "productapi/galleryimageviewed", "ImageViewed",
                "productapi/getcomments", "ImageComments", "productapi/addcomment", "AddComment",
                "articleapi/getall", "Article", "igtapi/accyearlist", "IGTAccYearList", "igtapi/orderlist", "IGTOrderList",
                "igtapi/productlist", "IGTProductList", "igtapi/orderdtllist", "IGTOrderDtlList",
                "igtapi/ordersubdtllist", "IGTOrderSubDtlList", "chatapi/chatmessagessave", "ChatMsgSave",
                "chatapi/chatmessagesedit", "ChatMsgEdit", "chatapi/chatmessagesdel", "ChatMsgDel",
                "chatapi/readmsg", "ChatReadMsg", "chatapi/upload", "ChatMsgUpload",
                "publicapi/getlastupdate", "LastUpdateTables", "chatapi/sync_chatmessages", "ChatMessageList",
                "customerapi/getcustomerlist", "CustomerList", "/operator/post", "OperatorPost"};
        for (int k = 0; k < t.length; k += 2) TYPES.put(t[k], t[k + 1]);
        MESSAGES.put("userapi/presignup", "The confirmation code was sent by SMS.");
        MESSAGES.put("userapi/confirmcode", "Welcome.");
        MESSAGES.put("userapi/saveprofile", "Your profile was saved.");
        MESSAGES.put("productapi/addcomment", "Your comment was added.");
    }

    private User user(Map<String, String> q, String... keys) {
        for (String k : keys) {
            User u = users.get(i(q.getOrDefault(k.toLowerCase(), "")));
            if (u != null && u != support) return u;
        }
        throw new Fail("Unknown user, please log in again.");
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) if (q.containsKey(k)) return q.get(k);
        return "";
    }

    private Object call(String r, Map<String, String> q, byte[] body, String ctype) {
        switch (r) {
            case "userapi/presignup": {
                String phone = q.getOrDefault("_cellphone", "").trim();
                if (!phone.matches("\\+?[0-9]{6,15}")) throw new Fail("Enter a valid cell phone number.");
                User u = byPhone.get(phone);
                if (u != null && u.confirmed) throw new Fail("This cell phone number is already registered, please log in.");
                if (u == null) u = newCustomer(phone, q.getOrDefault("_firstname", ""), q.getOrDefault("_lastname", ""), "u0.png");
                else { u.p.put("FirstName", q.getOrDefault("_firstname", "")); u.p.put("LastName", q.getOrDefault("_lastname", "")); derive(u); }
                u.player = q.getOrDefault("player_id", "");
                newCode(phone);
                int sid = nextSession++;
                sessions.put(sid, phone);
                return m("done", "true", "id", sid);
            }
            case "userapi/loginwithcellphone": {
                String phone = q.getOrDefault("cellphone", "").trim();
                User u = byPhone.get(phone);
                if (u == null || !u.confirmed) {
                    note = "This number is not registered yet, please sign up.";
                    return m("done", true, "exists", false, "id", 0);
                }
                note = "The confirmation code was sent by SMS.";
                u.player = q.getOrDefault("player_id", "");
                newCode(phone);
                int sid = nextSession++;
                sessions.put(sid, phone);
                return m("done", true, "exists", true, "id", sid);
            }
            case "userapi/confirmcode": {
                String phone = sessions.get(i(q.getOrDefault("id", "")));
                if (phone == null) throw new Fail("The confirmation session has expired, please try again.");
                String code = codes.get(phone);
                if (code == null || !code.equals(q.getOrDefault("code", "").trim())) {
                    note = "The code is wrong.";
                    return m("done", "false", "msg", note);
                }
                User u = byPhone.get(phone);
                codes.remove(phone);
                confirm(u);
                Map<String, String> p = u.p;
                return m("done", "true", "userId", "" + u.id, "custId", "" + u.id, "FName", p.get("FirstName"),
                        "LName", p.get("LastName"), "name", p.get("SrName"), "Addrss", p.get("Addrss"),
                        "CustImg", p.get("CustImg"), "cellphone", u.phone, "Credit", p.get("Credit"),
                        "AdmissionRequest", p.get("AdmissionRequest"), "WebSite", p.get("WebSite"),
                        "State", p.get("State"), "City", p.get("City"));
            }
            case "userapi/getuserprofile": return new LinkedHashMap<>(user(q, "_userId", "userId", "uId").p);
            case "userapi/saveprofile": {
                User u = user(q, "_userId", "userId", "uId");
                for (Map.Entry<String, String> e : q.entrySet()) {
                    String k = e.getKey().startsWith("_") ? e.getKey().substring(1) : e.getKey();
                    for (String key : EDITABLE) if (key.equalsIgnoreCase(k)) u.p.put(key, e.getValue().trim());
                }
                String[] bd = u.p.get("BirthDate").split("/");
                if (q.containsKey("birthdate") || q.containsKey("_birthdate")) {
                    if (bd.length == 3) { u.p.put("BDY", bd[0]); u.p.put("BDM", bd[1]); u.p.put("BDD", bd[2]); }
                } else if (!u.p.get("BDY").isEmpty()) u.p.put("BirthDate", u.p.get("BDY") + "/" + u.p.get("BDM") + "/" + u.p.get("BDD"));
                derive(u);
                bump("Customers");
                Map<String, Object> res = m("done", "true", "msg", "Your profile was saved.");
                res.putAll(u.p);
                return res;
            }
            case "userapi/uploadavatar": {
                Map<String, Part> parts = multipart(body, ctype);
                Part f = filePart(parts);
                q.putIfAbsent("_userid", text(parts, "_userId"));
                User u = user(q, "_userId", "userId", "uId");
                if (f == null || f.data.length == 0) throw new Fail("No image was received.");
                String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase() : ".png";
                String rel = "avatars/u" + u.id + "_" + (nextFile++) + ext.replaceAll("[^.a-z0-9]", "");
                files.put(("/content/images/" + rel).toLowerCase(), new FileEntry(f.data, rel.substring(8)));
                u.p.put("CustImg", rel);
                bump("Customers");
                return m("done", "true", "CustImg", rel);
            }
            case "productapi/getproductlist": return products;
            case "productapi/productgetgallery": {
                int pid = i(first(q, "productid", "_productid", "id"));
                String uid = first(q, "userid", "uid", "_userid");
                List<Object> out = new ArrayList<>();
                for (Gallery g : gallery.values()) if (pid <= 0 || g.product == pid) out.add(galleryJson(g, uid));
                return out;
            }
            case "productapi/like": {
                Gallery g = gallery.get(i(q.getOrDefault("imageid", "")));
                if (g == null) throw new Fail("Image not found.");
                User u = user(q, "uId", "userId", "_userId");
                int v = i(q.getOrDefault("likedislike", "0"));
                Map<String, Integer> l = likes.computeIfAbsent(g.id, k -> new HashMap<>());
                if (v == 1 || v == -1) l.put("" + u.id, v); else l.remove("" + u.id);
                Map<String, Object> gj = galleryJson(g, "" + u.id);
                return m("LikeCnt", gj.get("LikeCnt"), "IsLiked", gj.get("Isliked"), "DisLikeCnt", gj.get("DisLikeCnt"),
                        "IsDisLiked", gj.get("IsDisliked"));
            }
            case "productapi/galleryimageviewed": {
                Gallery g = gallery.get(i(q.getOrDefault("imageid", "")));
                if (g == null) throw new Fail("Image not found.");
                Set<String> v = views.computeIfAbsent(g.id, k -> new HashSet<>());
                v.add(first(q, "userid", "uid", "_userid"));
                return m("ViewedCnt", v.size());
            }
            case "productapi/getcomments": {
                int img = i(q.getOrDefault("imageid", ""));
                List<Object> out = new ArrayList<>();
                for (Comment c : comments) if (c.image == img) out.add(commentJson(c));
                return out;
            }
            case "productapi/addcomment": {
                Gallery g = gallery.get(i(q.getOrDefault("imageid", "")));
                if (g == null) throw new Fail("Image not found.");
                User u = user(q, "userId", "uId", "_userId");
                String txt = q.getOrDefault("txt", "").trim();
                if (txt.isEmpty()) throw new Fail("Write a comment first.");
                Comment c = new Comment();
                String[] fa = nowFa(Long.parseLong(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))));
                c.id = nextComment++; c.image = g.id; c.name = u.name(); c.img = u.p.get("CustImg");
                c.date = fa[0]; c.time = fa[1]; c.txt = txt;
                comments.add(c);
                return List.of(commentJson(c));
            }
            case "articleapi/getall": return articles;
            case "igtapi/accyearlist": {
                List<Object> out = new ArrayList<>();
                years.forEach((id, code) -> out.add(m("AccYearId", id, "Code", code)));
                return out;
            }
            case "igtapi/orderlist": {
                int year = i(q.getOrDefault("_accyearid", "0")), state = i(q.getOrDefault("_state", "0"));
                int prod = i(q.getOrDefault("_productid", "0"));
                int from = date(q.get("_fdate")), to = date(q.get("_tdate"));
                List<Object> out = new ArrayList<>();
                for (Order o : orders) {
                    int fin = finish(o);
                    if (year > 0 && o.year != year) continue;
                    if ((state == 1 && fin >= 100) || (state == 2 && fin < 100)) continue;
                    int d = date(o.date);
                    if ((from > 0 && d < from) || (to > 0 && d > to)) continue;
                    if (prod > 0 && o.lines.stream().noneMatch(l -> l.product == prod)) continue;
                    out.add(m("Dat", o.date, "Num", o.num, "Dsc", o.dsc, "Finish", "" + fin, "State", fin >= 100 ? 2 : 1));
                }
                return out;
            }
            case "igtapi/productlist": {
                int year = i(q.getOrDefault("_accyearid", "0"));
                Set<Integer> used = new TreeSet<>();
                for (Order o : orders) if (year <= 0 || o.year == year) o.lines.forEach(l -> used.add(l.product));
                List<Object> out = new ArrayList<>();
                out.add(m("Id", 0, "Name", "all"));
                for (int id : used) out.add(m("Id", id, "Name", mproducts.getOrDefault(id, "#" + id)));
                return out;
            }
            case "igtapi/orderdtllist": {
                List<Object> out = new ArrayList<>();
                for (Line l : order(q).lines)
                    out.add(m("Ordr", "" + l.ordr, "ProductName", mproducts.getOrDefault(l.product, "#" + l.product),
                            "Dsc", l.dsc, "Count", "" + l.count, "Width", "" + l.width, "Height", "" + l.height,
                            "Finish", "" + percent(l)));
                return out;
            }
            case "igtapi/ordersubdtllist": {
                int ordr = i(q.getOrDefault("_radiforder", ""));
                List<Object> out = new ArrayList<>();
                for (Line l : order(q).lines) if (l.ordr == ordr) for (String[] s : l.stages) out.add(m("Gate", s[0], "Prcnt", s[1]));
                return out;
            }
            case "chatapi/chatmessagessave": {
                User u = user(q, "_userId");
                String txt = q.getOrDefault("_txt", "");
                if (txt.isBlank()) throw new Fail("The message is empty.");
                Msg f = msgs.get(i(q.getOrDefault("_forwardchatmessageid", "-1")));
                Msg m = newMsg(u.master, u, 10, txt, "", f != null && f.master == u.master ? f.id : -1, null);
                return m("done", "true", "MsgSrvId", m.id, "ChatMessageId", m.id, "ServerDateTime", "" + m.created);
            }
            case "chatapi/chatmessagesedit": {
                Msg m = ownUnread(q);
                String txt = q.getOrDefault("_txt", "");
                if (m.type != 10) throw new Fail("Only text messages can be edited.");
                if (txt.isBlank()) throw new Fail("The message is empty.");
                m.txt = txt;
                m.changed = bump("ChatMessages");
                return m("Msg", "The message was edited.");
            }
            case "chatapi/chatmessagesdel": {
                Msg m = ownUnread(q);
                msgs.remove(m.id);
                bump("ChatMessages");
                return m("Msg", "The message was deleted.");
            }
            case "chatapi/readmsg": {
                User u = user(q, "_custId");
                int id = i(q.getOrDefault("_chatmessageid", "0")), n = 0;
                if (id != 0 && (!msgs.containsKey(id) || msgs.get(id).master != u.master)) throw new Fail("Message not found.");
                for (Msg m : msgs.values())
                    if (m.master == u.master && m.sender != u && m.read == 0 && (id == 0 || m.id == id)) {
                        m.read = u.id; m.changed = bump("ChatMessages"); n++;
                    }
                return m("done", "true", "Count", n);
            }
            case "chatapi/upload": {
                Map<String, Part> parts = multipart(body, ctype);
                Part f = filePart(parts);
                q.putIfAbsent("_userid", text(parts, "_userId"));
                User u = user(q, "_userId");
                if (f == null) throw new Fail("No file was received.");
                int at = i(text(parts, "AttachType"));
                if (at != 10 && at != 20) throw new Fail("Unknown AttachType.");
                String name = text(parts, "_filename").replaceAll("\\s", "");
                try { name = new String(Base64.getDecoder().decode(name), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { name = ""; }
                if (name.isEmpty()) name = f.filename.replaceAll(".*[/\\\\]", "");
                String url = "/Content/Chat/" + (nextFile++) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(url.toLowerCase(), new FileEntry(f.data, name));
                Attach a = newAttach(at, name, url, f.data.length);
                Msg m = newMsg(u.master, u, at == 10 ? 30 : 20, text(parts, "_txt"), "", -1, a);
                return m("url", url, "MsgSrvId", m.id, "AttSrvId", a.id);
            }
            case "publicapi/getlastupdate": {
                String t = q.getOrDefault("_tablename", "");
                String s = String.valueOf(tables.getOrDefault(t, startStamp));
                return m("TableName", t, "LUY", s.substring(0, 4), "LUM", i(s.substring(4, 6)), "LUD", i(s.substring(6, 8)),
                        "LUH", i(s.substring(8, 10)), "LUMi", i(s.substring(10, 12)), "LUS", i(s.substring(12, 14)));
            }
            case "chatapi/sync_chatmessages": {
                User u = user(q, "_userId");
                long after;
                try { after = Long.parseLong(q.getOrDefault("_datetime", "0").trim()); } catch (NumberFormatException e) { after = 0; }
                List<Object> out = new ArrayList<>();
                for (Msg m : msgs.values()) if (m.master == u.master && m.changed > after) out.add(msgJson(m));
                return out;
            }
            case "customerapi/getcustomerlist":
                return List.of(m("CustomerId", 1, "UserId", 1, "SRName", support.name(), "ImgUrl", support.p.get("CustImg")));
            case "/operator/post": {
                try {
                    int id = postFromOperator(i(q.getOrDefault("_userid", "")), q.getOrDefault("_txt", ""),
                            q.getOrDefault("_title", ""), "1".equals(q.get("_inbox")) || "true".equals(q.get("_inbox")),
                            q.getOrDefault("_file", ""), "1".equals(q.get("_read")));
                    return m("MsgSrvId", id);
                } catch (IllegalArgumentException e) { throw new Fail(e.getMessage()); }
            }
            default: throw new Fail("not implemented");
        }
    }

    private static void derive(User u) {
        u.p.put("SrName", (u.p.get("FirstName") + " " + u.p.get("LastName")).trim());
    }

    private Msg ownUnread(Map<String, String> q) {
        User u = user(q, "_userId");
        Msg m = msgs.get(i(q.getOrDefault("_chatmessageid", "")));
        if (m == null || m.master != u.master) throw new Fail("Message not found.");
        if (m.sender != u) throw new Fail("You can only change your own messages.");
        if (m.read != 0) throw new Fail("The message has already been read.");
        return m;
    }

    private Order order(Map<String, String> q) {
        int year = i(q.getOrDefault("_accyearid", "0"));
        String num = q.getOrDefault("_num", "").trim();
        for (Order o : orders) if ((year <= 0 || o.year == year) && o.num.equals(num)) return o;
        throw new Fail("Order not found.");
    }

    static int percent(Line l) {
        return l.stages.isEmpty() ? 0 : (int) Math.round(l.stages.stream().mapToInt(s -> i(s[1])).average().orElse(0));
    }

    static int finish(Order o) {
        return o.lines.isEmpty() ? 0 : (int) Math.round(o.lines.stream().mapToInt(StubServer::percent).average().orElse(0));
    }

    /** "1397/01/1" -> 13970101; empty or malformed -> 0 (no bound). */
    static int date(String s) {
        if (s == null) return 0;
        String[] a = s.trim().split("/");
        if (a.length != 3) return 0;
        int y = i(a[0]), mo = i(a[1]), d = i(a[2]);
        return y < 0 || mo < 0 || d < 0 ? 0 : y * 10000 + mo * 100 + d;
    }

    private Map<String, Object> galleryJson(Gallery g, String uid) {
        Map<String, Integer> l = likes.getOrDefault(g.id, Map.of());
        long lk = l.values().stream().filter(v -> v == 1).count(), dl = l.values().stream().filter(v -> v == -1).count();
        long cm = comments.stream().filter(c -> c.image == g.id).count();
        Integer mine = l.get(uid == null ? "" : uid.trim());
        return m("ImgId", g.id, "ProductId", g.product, "LikeCnt", lk, "CmntCnt", cm, "Isliked", mine != null && mine == 1,
                "IsDisliked", mine != null && mine == -1, "DisLikeCnt", dl, "ViewedCnt", views.getOrDefault(g.id, Set.of()).size(),
                "CreateUserName", g.creator, "UserImgUrl", g.creatorImg, "ImgUrl", g.img, "Dsc", g.dsc,
                "CreateTime", g.time, "FarsiCreateDate", g.date, "Title", g.title);
    }

    static Map<String, Object> commentJson(Comment c) {
        return m("CommentId", c.id, "FarsiDate", c.date, "Time", c.time, "UserDisplayName", c.name, "UserImgUrl", c.img,
                "Dsc", c.txt);
    }

    static Map<String, Object> msgJson(Msg m) {
        Attach a = m.att;
        return m("ChatMessageId", m.id, "ChatMasterId", m.master, "ForwardChatMessageId", m.fwd, "Type", m.type,
                "ReadCustomerId", m.read, "ServerDateTime", "" + m.created, "RegDate", m.regDate, "RegTime", m.regTime,
                "Title", m.title, "Txt", m.txt,
                "Sender", m("UserId", m.sender.id, "CustId", m.sender.id, "Name", m.sender.name(), "CustImg", m.sender.p.get("CustImg")),
                "ChatAttach", a == null
                        ? m("ChatAttachId", 0, "AttachType", 0, "FileName", "", "FileType", "", "FileSize", 0, "FileUrl", "")
                        : m("ChatAttachId", a.id, "AttachType", a.type, "FileName", a.name, "FileType", a.ftype,
                        "FileSize", a.size, "FileUrl", a.url));
    }

    // ---- files ----
    static String urlPath(String address) {
        String a = address.trim().replaceFirst("^[a-zA-Z]+://[^/]*", "");
        return a.startsWith("/") ? a : "/" + a;
    }

    private void serveFile(HttpExchange ex, String path, boolean attachment) throws IOException {
        FileEntry fe;
        synchronized (this) { fe = files.get(path.toLowerCase(Locale.ROOT)); }
        byte[] data = null;
        String name = null;
        if (fe != null) { data = fe.data; name = fe.name; }
        else if (path.toLowerCase(Locale.ROOT).startsWith("/content/images/")) {
            File f = imageFile(path.substring("/content/images/".length()));
            if (f != null) { data = Files.readAllBytes(f.toPath()); name = f.getName(); }
        }
        if (!quiet) System.out.println("[stub] GET " + path + (data == null ? " -> 404" : " -> " + data.length + " bytes"));
        if (data == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null); return; }
        String ln = name.toLowerCase(Locale.ROOT);
        String ct = ln.endsWith(".png") ? "image/png" : ln.matches(".*\\.jpe?g") ? "image/jpeg" : ln.endsWith(".gif") ? "image/gif"
                : ln.endsWith(".pdf") ? "application/pdf" : ln.endsWith(".txt") ? "text/plain" : "application/octet-stream";
        send(ex, 200, ct, data, attachment ? "attachment; filename=\"" + name.replaceAll("[^A-Za-z0-9._-]", "_") + "\"" : null);
    }

    private static void send(HttpExchange ex, int status, String ctype, byte[] data, String disposition) throws IOException {
        ex.getResponseHeaders().set("Content-Type", ctype);
        if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    /** Query string -> map with lower-case keys; '+' decodes as a space. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                q.put(k.toLowerCase(Locale.ROOT), v);
            }
        }
        return q;
    }

    // ---- tolerant multipart parsing (the client's boundary "*****" is not RFC-conform) ----
    static class Part { String name, filename; byte[] data; }

    static Map<String, Part> multipart(byte[] body, String ctype) {
        String b = "*****";
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype == null ? "" : ctype);
        if (bm.find()) b = bm.group(1).trim();
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            while (pos < body.length && (body[pos] == '\r' || body[pos] == '\n' || body[pos] == ' ')) {
                if (body[pos++] == '\n') break;
            }
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos), skip = 4;
            int alt = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (hEnd < 0 || (alt >= 0 && alt < hEnd)) { hEnd = alt; skip = 2; }
            if (hEnd < 0) break;
            String headers = new String(body, pos, hEnd - pos, StandardCharsets.UTF_8);
            int start = hEnd + skip, next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            if (end > start && body[end - 1] == '\n') end--;
            if (end > start && body[end - 1] == '\r') end--;
            Part p = new Part();
            Matcher nm = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher fm = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            p.name = nm.find() ? nm.group(1) : "";
            p.filename = fm.find() ? fm.group(1) : null;
            p.data = Arrays.copyOfRange(body, start, Math.max(start, end));
            parts.putIfAbsent(p.name.toLowerCase(Locale.ROOT), p);
            pos = next;
        }
        return parts;
    }

    static Part filePart(Map<String, Part> parts) {
        for (Part p : parts.values()) if (p.filename != null) return p;
        return null;
    }

    static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name.toLowerCase(Locale.ROOT));
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8).trim();
    }

    static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int k = Math.max(0, from); k <= h.length - n.length; k++) {
            for (int j = 0; j < n.length; j++) if (h[k + j] != n[j]) continue outer;
            return k;
        }
        return -1;
    }
}
