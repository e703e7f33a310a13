package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the finance app's server (http://203.0.113.10:8149/kyt/..., see the app's
 * net/RequestURL.java), which cannot be had, and for the SMS gateway behind it: SMS codes are
 * logged to stdout and kept for {@link #smsCode(String)}.
 *
 * <p>Data comes from one JSON file (default stubs/server/data.json, or the system property
 * "hnfm.data") and lives in memory; checks, password changes and read states are never written
 * back. Record and message dates in the file are relative to the day the server starts.
 * Answers have exactly the shapes the app's net/Response.java parses. Other files in the data
 * file's folder (the update package) are served to any GET that is not an .action call.
 */
public class FinanceServer {

    /** Key string the app passes to DesUtils (the protocol's encoding). */
    private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    private static final String DES_IV = "01020304";
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    /** URL path under which the update file is offered (any non-.action GET is served). */
    private static final String DOWNLOAD_PATH = "/kyt/download/";
    /** Pay types in the order the app's statistics screen colours them. */
    private static final String[] TRADE_RARE_ORDER = {"2", "1", "3", "4", "5"};
    /** Actions that need a session even when no sessionid is sent. */
    private static final Set<String> SESSION_ACTIONS = Set.of("balance", "page", "detail", "check",
            "monthStat", "statByMonth", "editReadState", "getTradeType", "updatePwd");
    private static final Set<String> ACTIONS = Set.of("login", "sendSmsCode", "codeLogin", "backDataMsg",
            "balance", "page", "detail", "check", "monthStat", "statByMonth", "getPushMsgList",
            "editReadState", "getTradeType", "version", "updatePwd");

    private final HttpServer http;
    private final Path dataFile;
    private final SecureRandom random = new SecureRandom();

    // Data, loaded at start.
    private final List<User> users = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final JSONArray tradeTypes;
    private final JSONObject version;

    // State of this run.
    private final Map<String, String> sessions = new HashMap<>();     // sessionid -> userId
    private final Map<String, String> lastSmsCodes = new HashMap<>(); // phone -> last code sent
    private final Map<String, String> openSmsCodes = new HashMap<>(); // phone -> code not yet used
    private final Map<String, String> devices = new HashMap<>();      // userId -> deviceNo

    private FinanceServer(int port, Path dataFile) throws IOException, JSONException {
        this.dataFile = dataFile.toAbsolutePath().normalize();
        JSONObject data = new JSONObject(Files.readString(this.dataFile, StandardCharsets.UTF_8));
        LocalDate today = LocalDate.now();

        JSONArray userArray = data.getJSONArray("users");
        for (int i = 0; i < userArray.length(); i++) {
            users.add(new User(userArray.getJSONObject(i)));
        }
        JSONArray recordArray = data.getJSONArray("records");
        for (int i = 0; i < recordArray.length(); i++) {
            records.add(new Record(recordArray.getJSONObject(i), today));
        }
        JSONArray messageArray = data.getJSONArray("messages");
        for (int i = 0; i < messageArray.length(); i++) {
            messages.add(new Message(messageArray.getJSONObject(i), today));
        }
        tradeTypes = data.getJSONArray("tradeTypes");
        version = data.getJSONObject("version");

        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) with the data file from "hnfm.data". */
    public static FinanceServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("hnfm.data", "stubs/server/data.json")));
    }

    /** Starts a server on the port (0 = a free one) with the given data file. */
    public static FinanceServer start(int port, Path dataFile) throws IOException {
        try {
            return new FinanceServer(port, dataFile);
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last SMS code sent to the phone, or null if none was sent. */
    public synchronized String smsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    /** Forgets all sessions, so every call with a sessionid answers code "200". */
    public synchronized void forgetSessions() {
        sessions.clear();
    }

    /** Usage: FinanceServer [port], port 8149 by default. Runs until the process is ended. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8149;
        FinanceServer server = start(port);
        System.out.println("[FinanceServer] listening on port " + server.port() + ", data " + server.dataFile);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".action")) {
                String action = path.substring(path.lastIndexOf('/') + 1, path.length() - ".action".length());
                Map<String, String> params = params(ex);
                JSONObject answer = ACTIONS.contains(action) ? answer(action, params) : null;
                System.out.println("[FinanceServer] " + ex.getRequestMethod() + " " + path + " -> "
                        + (answer == null ? "404" : "code " + answer.optString("code")));
                if (answer == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "no such action".getBytes(StandardCharsets.UTF_8));
                } else {
                    byte[] json = answer.toString().getBytes(StandardCharsets.UTF_8);
                    send(ex, 200, "application/json; charset=UTF-8", json);
                }
            } else if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else {
                send(ex, 405, "text/plain; charset=UTF-8", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Serves a file of the data file's folder (not the data file itself) by its last path segment. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path folder = dataFile.getParent();
        Path file = folder.resolve(name).normalize();
        System.out.println("[FinanceServer] GET " + path);
        if (name.isEmpty() || name.startsWith(".") || !file.getParent().equals(folder)
                || file.equals(dataFile) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    /** Query string parameters (the app sends all there) plus any form body, URL-decoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        addParams(params, ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!body.isEmpty() && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                addParams(params, body);
            }
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                params.put(decode(key), decode(value));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // not valid URL encoding: take it as it is
        }
    }

    /** A parameter's value, or null when absent, empty or "null" (all mean "not set"). */
    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        if (v == null) {
            return null;
        }
        v = v.trim();
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    private static int intValue(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(value(params, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---------------------------------------------------------------- actions

    private synchronized JSONObject answer(String action, Map<String, String> p) throws JSONException {
        User user = null;
        if (p.containsKey("sessionid") || SESSION_ACTIONS.contains(action)
                || (action.equals("getPushMsgList") && "1".equals(value(p, "reqType")))) {
            String userId = sessions.get(String.valueOf(value(p, "sessionid")));
            user = userId == null ? null : userById(userId);
            if (user == null) {
                return fail("200", "登录已失效，请重新登录");
            }
        }
        switch (action) {
            case "login": return login(p);
            case "sendSmsCode": return sendSmsCode(p);
            case "codeLogin": return codeLogin(p);
            case "backDataMsg": return backData(p);
            case "balance": return balance(user, p);
            case "page": return page(user, p);
            case "detail": return detail(user, p);
            case "check": return check(user, p);
            case "monthStat": return monthStat(user, p);
            case "statByMonth": return statByMonth(user, p);
            case "getPushMsgList": return messageList(user, p);
            case "editReadState": return readMessage(user, p);
            case "getTradeType": return ok().put("data", tradeTypes);
            case "version": return version(p);
            case "updatePwd": return updatePassword(user, p);
            default: return null;
        }
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        User user = userBy(u -> u.username.equals(value(p, "username")));
        String password = desDecode(value(p, "password"));
        if (user == null || !user.password.equals(password)) {
            return fail("0", "用户名或密码错误");
        }
        return newSession(user);
    }

    private JSONObject sendSmsCode(Map<String, String> p) throws JSONException {
        String phone = value(p, "p");
        User user = userBy(u -> u.phone.equals(phone));
        if (user == null) {
            return fail("0", "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastSmsCodes.put(phone, code);
        openSmsCodes.put(phone, code);
        System.out.println("[FinanceServer] SMS to " + phone + ": 验证码 " + code);
        return ok().put("msg", "验证码已发送");
    }

    private JSONObject codeLogin(Map<String, String> p) throws JSONException {
        String phone = value(p, "p");
        User user = userBy(u -> u.phone.equals(phone));
        if (user == null) {
            return fail("0", "该手机号未注册");
        }
        String code = value(p, "code");
        if (code == null || !code.equals(openSmsCodes.get(phone))) {
            return fail("0", "验证码错误");
        }
        openSmsCodes.remove(phone); // a code logs in once
        return newSession(user);
    }

    private JSONObject newSession(User user) throws JSONException {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.id);
        JSONObject data = new JSONObject()
                .put("userId", user.id)
                .put("sessionid", sessionId)
                .put("uname", user.uname)
                .put("dname", user.dname)
                .put("countryname", user.countryName)
                .put("utype", user.utype)
                .put("ctylist", user.areas);
        return ok().put("data", data);
    }

    private JSONObject backData(Map<String, String> p) throws JSONException {
        User user = userById(value(p, "userId"));
        if (user == null) {
            return fail("0", "用户不存在");
        }
        devices.put(user.id, String.valueOf(value(p, "deviceNo")));
        return ok();
    }

    private JSONObject balance(User user, Map<String, String> p) throws JSONException {
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal outcome = BigDecimal.ZERO;
        for (Record r : matching(user, p, "tradetype")) {
            if (r.income()) {
                income = income.add(r.money);
            } else {
                outcome = outcome.add(r.money);
            }
        }
        String balance = userRecords(user).stream().findFirst().map(r -> r.smoney).orElse("0");
        JSONObject data = new JSONObject()
                .put("INCOME", money(income))
                .put("OUTCOME", money(outcome))
                .put("BALANCE", Double.parseDouble(balance))
                .put("DATE", LocalDateTime.now().format(DATE_TIME));
        return ok().put("data", data);
    }

    private JSONObject page(User user, Map<String, String> p) throws JSONException {
        List<Record> found = matching(user, p, "type");
        int pageIndex = Math.max(1, intValue(p, "pageIndex", 1));
        int pageSize = intValue(p, "pageSize", 10);
        if (pageSize < 1) {
            pageSize = 10;
        }
        JSONArray data = new JSONArray();
        long start = (long) (pageIndex - 1) * pageSize;
        for (long i = start; i < found.size() && i < start + pageSize; i++) {
            data.put(found.get((int) i).listItem());
        }
        long notChecked = found.stream().filter(r -> r.checkState == 0).count();
        return ok().put("count", found.size()).put("notcheckcount", notChecked).put("data", data);
    }

    private JSONObject detail(User user, Map<String, String> p) throws JSONException {
        Record r = findRecord(user, p);
        return r == null ? fail("0", "记录不存在") : ok().put("data", r.detail());
    }

    private JSONObject check(User user, Map<String, String> p) throws JSONException {
        Record r = findRecord(user, p);
        if (r == null) {
            return fail("0", "记录不存在");
        }
        if (r.checkState != 0) {
            return fail("0", "该记录已审核");
        }
        r.checkState = 1;
        r.checkUser = user.uname;
        r.checkTime = LocalDateTime.now().withNano(0);
        return ok().put("msg", "审核成功");
    }

    private JSONObject monthStat(User user, Map<String, String> p) throws JSONException {
        String ctyId = value(p, "ctyid");
        LocalDate today = LocalDate.now();
        JSONArray data = new JSONArray();
        for (int month = 1; month <= today.getMonthValue(); month++) {
            BigDecimal in = BigDecimal.ZERO;
            BigDecimal out = BigDecimal.ZERO;
            for (Record r : monthRecords(user, today.getYear(), month, ctyId)) {
                if (r.income()) {
                    in = in.add(r.money);
                } else {
                    out = out.add(r.money);
                }
            }
            data.put(new JSONObject().put("INMONEY", money(in)).put("OUTMONEY", money(out)).put("TIME", month));
        }
        return ok().put("data", data);
    }

    private JSONObject statByMonth(User user, Map<String, String> p) throws JSONException {
        LocalDate today = LocalDate.now();
        // "MM", or empty for this month.
        int month = value(p, "month") == null ? today.getMonthValue() : intValue(p, "month", 0);
        if (month < 1 || month > 12) {
            return fail("0", "月份格式错误");
        }
        List<Record> found = monthRecords(user, today.getYear(), month, value(p, "ctyid"));

        // Income per day, in day order.
        TreeMap<LocalDate, BigDecimal> perDay = new TreeMap<>();
        // Income per company, for the ranking.
        Map<String, BigDecimal> perCompany = new LinkedHashMap<>();
        Map<String, BigDecimal> perType = new HashMap<>();
        for (Record r : found) {
            perType.merge(r.type, r.money, BigDecimal::add);
            if (r.income()) {
                perDay.merge(r.time.toLocalDate(), r.money, BigDecimal::add);
                perCompany.merge(r.name, r.money, BigDecimal::add);
            }
        }
        // One item per day of the month, 0 on days without income.
        JSONArray days = new JSONArray();
        LocalDate first = LocalDate.of(today.getYear(), month, 1);
        for (LocalDate day = first; day.getMonthValue() == month; day = day.plusDays(1)) {
            BigDecimal sum = perDay.getOrDefault(day, BigDecimal.ZERO);
            days.put(new JSONObject().put("TIME", day.format(MONTH_DAY)).put("MONEY", money(sum)));
        }
        JSONArray types = new JSONArray();
        for (String type : TRADE_RARE_ORDER) {
            BigDecimal sum = perType.getOrDefault(type, BigDecimal.ZERO);
            types.put(new JSONObject().put("TYPE", type).put("MONEY", money(sum)));
        }
        JSONArray rank = new JSONArray();
        perCompany.entrySet().stream()
                .sorted(Map.Entry.<String, BigDecimal>comparingByValue().reversed())
                .limit(10)
                .forEach(e -> rank.put(jsonOf("NAME", e.getKey(), "MONEY", money(e.getValue()))));
        JSONObject data = new JSONObject().put("DAT_STAT", days).put("TRADE_RARE", types).put("ENTER_RANK", rank);
        return ok().put("data", data);
    }

    private JSONObject messageList(User user, Map<String, String> p) throws JSONException {
        JSONArray data = new JSONArray();
        if ("1".equals(value(p, "reqType"))) {
            Message m = findMessage(user, value(p, "msgId"));
            if (m == null) {
                return fail("0", "消息不存在");
            }
            data.put(m.json());
            return ok().put("count", 1).put("data", data);
        }
        if (!"2".equals(value(p, "reqType"))) {
            return fail("0", "reqType错误");
        }
        User owner = userById(value(p, "userId"));
        if (owner == null) {
            return fail("0", "用户不存在");
        }
        List<Message> own = new ArrayList<>();
        for (Message m : messages) {
            if (m.userId.equals(owner.id)) {
                own.add(m);
            }
        }
        own.sort(Comparator.comparing((Message m) -> m.created).thenComparing(m -> m.id).reversed());
        int pageIndex = Math.max(1, intValue(p, "pageIndex", 1));
        int pageSize = intValue(p, "pageSize", 10);
        if (pageSize < 1) {
            pageSize = 10;
        }
        for (int i = (pageIndex - 1) * pageSize; i < own.size() && i < pageIndex * pageSize; i++) {
            data.put(own.get(i).json());
        }
        return ok().put("count", own.size()).put("data", data);
    }

    private JSONObject readMessage(User user, Map<String, String> p) throws JSONException {
        Message m = findMessage(user, value(p, "id"));
        if (m == null) {
            return fail("0", "消息不存在");
        }
        m.readType = 1;
        return ok();
    }

    private JSONObject version(Map<String, String> p) throws JSONException {
        String latest = version.getString("version");
        boolean newer = compareVersions(latest, value(p, "v")) > 0;
        StringBuilder content = new StringBuilder();
        JSONArray notes = version.getJSONArray("notes");
        for (int i = 0; i < notes.length(); i++) {
            content.append('*').append(notes.getString(i));
        }
        JSONObject data = new JSONObject()
                .put("update", newer ? 1 : 0)
                .put("fupdate", version.getInt("fupdate"))
                .put("version", latest)
                .put("content", content.toString())
                // Relative: the app puts its own server address in front (SystemUtils.getFullUrl).
                .put("url", DOWNLOAD_PATH + version.getString("file"));
        return ok().put("data", data);
    }

    private JSONObject updatePassword(User user, Map<String, String> p) throws JSONException {
        String oldPassword = desDecode(value(p, "opwd"));
        String newPassword = desDecode(value(p, "npwd"));
        if (!user.password.equals(oldPassword)) {
            return fail("0", "原密码错误");
        }
        if (newPassword == null || newPassword.isEmpty()) {
            return fail("0", "新密码不能为空");
        }
        user.password = newPassword;
        return ok().put("msg", "修改成功");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", "1");
    }

    private static JSONObject fail(String code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static JSONObject jsonOf(String k1, Object v1, String k2, Object v2) {
        try {
            return new JSONObject().put(k1, v1).put(k2, v2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private User userById(String id) {
        return userBy(u -> u.id.equals(id));
    }

    private User userBy(Predicate<User> test) {
        for (User u : users) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    /** The user's records, newest first. */
    private List<Record> userRecords(User user) {
        List<Record> own = new ArrayList<>();
        for (Record r : records) {
            if (r.userId.equals(user.id)) {
                own.add(r);
            }
        }
        own.sort(Comparator.comparing((Record r) -> r.time).thenComparing(r -> r.id).reversed());
        return own;
    }

    /** The user's records that pass the filter parameters, newest first. */
    private List<Record> matching(User user, Map<String, String> p, String typeParam) {
        LocalDate from = date(value(p, "stime"));
        LocalDate to = date(value(p, "etime"));
        String ename = value(p, "ename");
        BigDecimal min = amount(value(p, "smoney"));
        BigDecimal max = amount(value(p, "emoney"));
        String types = value(p, typeParam);
        String num = value(p, "num");
        String ctyId = value(p, "ctyid");
        String checkState = value(p, "checkstate");

        List<Record> found = new ArrayList<>();
        for (Record r : userRecords(user)) {
            LocalDate day = r.time.toLocalDate();
            if ((from != null && day.isBefore(from)) || (to != null && day.isAfter(to))
                    || (ename != null && !r.name.contains(ename))
                    || (min != null && r.money.compareTo(min) < 0)
                    || (max != null && r.money.compareTo(max) > 0)
                    || (types != null && !types.contains(r.type))
                    || (num != null && !r.num.contains(num))
                    || (ctyId != null && !ctyId.equals(r.areaId))
                    || (checkState != null && !checkState.equals(String.valueOf(r.checkState)))) {
                continue;
            }
            found.add(r);
        }
        return found;
    }

    private List<Record> monthRecords(User user, int year, int month, String ctyId) {
        List<Record> found = new ArrayList<>();
        for (Record r : userRecords(user)) {
            if (r.time.getYear() == year && r.time.getMonthValue() == month
                    && (ctyId == null || ctyId.equals(r.areaId))) {
                found.add(r);
            }
        }
        return found;
    }

    /** The user's record by "id", and by data type "type" when that is given. */
    private Record findRecord(User user, Map<String, String> p) {
        String id = value(p, "id");
        String type = value(p, "type");
        for (Record r : records) {
            if (r.userId.equals(user.id) && r.id.equals(id) && (type == null || type.equals(r.dataType))) {
                return r;
            }
        }
        return null;
    }

    private Message findMessage(User user, String id) {
        for (Message m : messages) {
            if (m.userId.equals(user.id) && m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null; // unreadable date: no bound
        }
    }

    private static BigDecimal amount(String s) {
        try {
            return s == null ? null : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null; // unreadable amount: no bound
        }
    }

    /** Compares dotted versions numerically part by part; missing or unreadable parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].trim().replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Decodes a value encoded like the app's DesUtils.encode: DES/CBC/PKCS5Padding, key from the
     * key string's bytes, IV "01020304", Base64. Returns null if it can't be decoded.
     */
    static String desDecode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            // A '+' sent without URL encoding arrives as a space.
            byte[] data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    factory.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec(DES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- data

    private static final class User {
        final String id;
        final String username;
        final String phone;
        final String uname;
        final String dname;
        final String countryName;
        final int utype;
        final JSONArray areas; // COUNTYID / COUNTYNAME, as login answers them
        String password;

        User(JSONObject o) throws JSONException {
            id = o.getString("userId");
            username = o.getString("username");
            password = o.getString("password");
            phone = o.getString("phone");
            uname = o.getString("uname");
            dname = o.getString("dname");
            countryName = o.getString("countryname");
            utype = o.getInt("utype");
            areas = o.getJSONArray("areas");
        }
    }

    private static final class Record {
        final String id;
        final String userId;
        final LocalDateTime time;
        final String name;
        final String type;     // pay type 1-5
        final BigDecimal money;
        final String sign;     // 1 income, 2 outcome
        final String areaId;   // "" when the record has no area
        final String areaName;
        final String num;
        final String dataType;
        final int dealState;
        final LocalDateTime fundTime; // null while the money is on its way
        final String toName;
        final String toAcnt;
        final String smoney;   // balance after this record
        int checkState;
        String checkUser;
        LocalDateTime checkTime;

        Record(JSONObject o, LocalDate today) throws JSONException {
            id = o.getString("ID");
            userId = o.getString("userId");
            time = today.minusDays(o.getInt("daysBack")).atTime(LocalTime.parse(o.getString("time")));
            name = o.getString("NAME");
            type = o.getString("TYPE");
            money = new BigDecimal(o.getString("MONEY"));
            sign = o.getString("SIGN");
            areaId = o.optString("COUNTRYID", "");
            areaName = o.optString("CTYNAME", "");
            num = o.getString("NUM");
            dataType = o.getString("DATATYPE");
            dealState = o.getInt("DEAL_STATE");
            fundTime = o.has("fundMinutes") ? time.plusMinutes(o.getInt("fundMinutes")) : null;
            toName = o.getString("TO_NAME");
            toAcnt = o.getString("TO_ACNT");
            smoney = o.getString("SMONEY");
            checkState = o.getInt("CHECK_STATE");
            checkUser = o.optString("CHECKUSERNAME", "");
            checkTime = o.has("checkMinutes") ? time.plusMinutes(o.getInt("checkMinutes")) : null;
        }

        boolean income() {
            return "1".equals(sign);
        }

        /** An item of page.action. */
        JSONObject listItem() throws JSONException {
            JSONObject o = new JSONObject()
                    .put("ID", id)
                    .put("NAME", name)
                    .put("TYPE", type)
                    .put("EVENTTIME", time.format(DATE_TIME))
                    .put("MONEY", money.doubleValue())
                    .put("SIGN", sign)
                    .put("NUM", num)
                    .put("DATATYPE", dataType)
                    .put("DEAL_STATE", dealState)
                    .put("CHECK_STATE", checkState);
            if (!areaId.isEmpty()) {
                o.put("COUNTRYID", areaId).put("CTYNAME", areaName);
            }
            if (fundTime != null) {
                o.put("FUND_TIME", fundTime.format(DATE_TIME));
            }
            return o;
        }

        /** The data of detail.action. */
        JSONObject detail() throws JSONException {
            JSONObject o = new JSONObject()
                    .put("ID", id)
                    .put("NAME", name)
                    .put("MONEY", money.doubleValue())
                    .put("SIGN", sign)
                    .put("DATE", time.format(DATE_TIME))
                    .put("TO_NAME", toName)
                    .put("TO_ACNT", toAcnt)
                    .put("TYPE", type)
                    .put("NUM", num)
                    .put("SMONEY", smoney)
                    .put("CHECK_STATE", checkState);
            if (!areaName.isEmpty()) {
                o.put("CTYNAME", areaName);
            }
            if (fundTime != null) {
                o.put("FUND_TIME", fundTime.format(DATE_TIME));
            }
            if (checkState != 0) {
                o.put("CHECKUSERNAME", checkUser);
                if (checkTime != null) {
                    o.put("CHECK_TIME", checkTime.format(DATE_TIME));
                }
            }
            return o;
        }
    }

    private static final class Message {
        final String id;
        final String userId;
        final String text;
        final LocalDateTime created;
        int readType; // 0 unread, 1 read

        Message(JSONObject o, LocalDate today) throws JSONException {
            id = o.getString("id");
            userId = o.getString("userId");
            text = o.getString("msgInfo");
            created = today.minusDays(o.getInt("daysBack")).atTime(LocalTime.parse(o.getString("time")));
            readType = o.getInt("readType");
        }

        JSONObject json() throws JSONException {
            return new JSONObject()
                    .put("id", id)
                    .put("msgInfo", text)
                    .put("readType", readType)
                    .put("createTime", created.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
    }
}
