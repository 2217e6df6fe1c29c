/*
 * Stand-in for the account SSO server that the login SDK (com.zenromex.login, com.letv.loginsdk)
 * talks to. The real server can't be had; this one listens on 127.0.0.1 on a free port and keeps
 * its accounts in memory. It serves the /SdkAccount/ calls the SDK's screens make (password and
 * SMS login, captcha, SMS code, register, user info, nickname, token check, weak-password check),
 * answering in the SDK's {"status","errorCode","message","bean"} envelope from real state: a
 * registered user's password is stored as a salted SHA-256 and checked at login, tokens are random
 * and checked, SMS codes are random (a phone here receives them through lastSmsCode), and after
 * three wrong passwords the account asks for the image captcha (errorCode 1035).
 * Point the SDK at it with GlobalConfig.ssoUrl = server.getBaseUrl().
 */
package standin.sso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class SsoServer {

    /** errorCode values the SDK's screens react to */
    public static final int ERR_PARAM = 1001;
    public static final int ERR_WRONG_PASSWORD = 1002;
    public static final int ERR_NO_USER = 1004;
    public static final int ERR_EXISTS = 1010;
    public static final int ERR_CODE = 1022;
    public static final int ERR_CAPTCHA = 1035;
    public static final int ERR_TOKEN = 1050;

    private static final int CAPTCHA_AFTER_FAILURES = 3;

    public static class User {
        public final String uid;
        public final String mobile;
        public String nickname;
        public String email = "";
        public int gender;
        public String birthday = "";
        public String province = "";
        public String city = "";
        /** the uploaded avatar, or null (a default picture is served) */
        public byte[] avatar;
        final String salt;
        final String passwordHash;
        int failures;

        User(String uid, String mobile, String salt, String passwordHash) {
            this.uid = uid;
            this.mobile = mobile;
            this.nickname = mobile;
            this.salt = salt;
            this.passwordHash = passwordHash;
        }
    }

    private final Map<String, User> usersByName = new ConcurrentHashMap<>();
    private final Map<String, User> usersByUid = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;
    private HttpServer server;

    public synchronized SsoServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The SMS code last sent to this phone number (what the phone would receive), or null. */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The text of a captcha the server handed out (what the user reads off the image), or null. */
    public String captchaText(String captchaId) {
        return captchas.get(captchaId);
    }

    /** An account that already exists on the server (registered earlier, elsewhere). */
    public synchronized User addUser(String mobile, String password) {
        return createUser(mobile, password);
    }

    public User findUser(String loginName) {
        return usersByName.get(loginName);
    }

    public boolean isTokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/uploadAvatar")) {
                uploadAvatar(ex);
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) {
                parseQuery(readAll(ex.getRequestBody()), p);
            }
            if (path.endsWith("/open/time")) {
                send(ex, 200, "{\"status\":1,\"errorCode\":0,\"message\":\"\",\"stime\":"
                        + System.currentTimeMillis() / 1000 + "}");
                return;
            }
            int at = path.toLowerCase().indexOf("/sdkaccount/");
            String call = at < 0 ? path : path.substring(at + "/sdkaccount/".length());
            // path-style parameters: checkMobileExists/mobile/123, getUserByID/uid/1/dlevel/total
            String[] parts = call.split("/");
            for (int i = 1; i + 1 < parts.length; i += 2) {
                p.put(parts[i], URLDecoder.decode(parts[i + 1], "UTF-8"));
            }
            if ("avatar".equals(parts[0]) && parts.length > 1) {
                sendAvatar(ex, parts[1]);
                return;
            }
            if ("captchaImage".equals(parts[0])) {
                sendCaptchaImage(ex, p.get("id"));
                return;
            }
            send(ex, 200, dispatch(parts[0], p));
        } catch (Exception e) {
            send(ex, 500, error(ERR_PARAM, String.valueOf(e)));
        }
    }

    private synchronized String dispatch(String call, Map<String, String> p) {
        switch (call) {
            case "login":
                return login(p);
            case "regUser":
                return register(p);
            case "clientSendCode":
                return sendCode(p);
            case "mobileShortRegAndLogin":
                return smsLogin(p);
            case "getCaptcha":
                return captcha();
            case "checkMobileExists":
                return ok("{\"result\":\"" + (usersByName.containsKey(str(p, "mobile")) ? 1 : 0) + "\"}");
            case "checkEmailExists":
                return ok("{\"result\":\"0\"}");
            case "checkTk": {
                User u = tokens.get(str(p, "tk"));
                return u == null ? error(ERR_TOKEN, "token invalid") : ok("{\"result\":\"" + u.uid + "\"}");
            }
            case "getUserByID": {
                User u = usersByUid.get(str(p, "uid"));
                return u == null ? error(ERR_NO_USER, "no such user") : ok(userJson(u));
            }
            case "updateUserInfo":
                return updateUser(p);
            case "IsweakPwd":
                return weakPassword(p);
            case "getCurCountryInfo":
                // one region: this server, China's calling code
                return ok("{\"country_id\":\"CN\",\"country_name\":\"China\",\"country_code\":\"0086\",\"sso_url\":\""
                        + getBaseUrl() + "\",\"country_flag\":\"\"}");
            case "getCountry":
                return "{\"status\":1,\"errorCode\":0,\"message\":\"\",\"bean\":["
                        + "{\"continent\":\"亚洲\",\"contries\":["
                        + "{\"countryId\":\"CN\",\"code\":\"0086\",\"name\":\"中国\",\"flag_url\":\"\"},"
                        + "{\"countryId\":\"HK\",\"code\":\"00852\",\"name\":\"中国香港\",\"flag_url\":\"\"}]},"
                        + "{\"continent\":\"北美洲\",\"contries\":["
                        + "{\"countryId\":\"US\",\"code\":\"001\",\"name\":\"美国\",\"flag_url\":\"\"}]}]}";
            case "getArea":
                return "{\"status\":1,\"errorCode\":0,\"message\":\"\",\"bean\":["
                        + "{\"province\":\"北京\",\"city\":[\"东城区\",\"海淀区\"]},"
                        + "{\"province\":\"广东\",\"city\":[\"广州\",\"深圳\"]}]}";
            case "getMsgChannel":
                return ok("{\"reg\":\"sms\",\"resetpwd\":\"sms\",\"cibn_s_num\":\"\"}");
            default:
                return error(ERR_PARAM, "unknown call " + call);
        }
    }

    private String login(Map<String, String> p) {
        String name = str(p, "loginname");
        User u = usersByName.get(name);
        if (u == null) {
            return error(ERR_NO_USER, "account does not exist");
        }
        if (u.failures >= CAPTCHA_AFTER_FAILURES) {
            String expected = captchas.remove(str(p, "captchaId"));
            if (expected == null || !expected.equalsIgnoreCase(str(p, "verify"))) {
                return error(ERR_CAPTCHA, "please enter the captcha");
            }
        }
        if (!hash(u.salt, str(p, "password")).equals(u.passwordHash)) {
            u.failures++;
            return error(u.failures >= CAPTCHA_AFTER_FAILURES ? ERR_CAPTCHA : ERR_WRONG_PASSWORD,
                    "wrong account or password");
        }
        u.failures = 0;
        return ok(loginBean(u));
    }

    private String register(Map<String, String> p) {
        String mobile = str(p, "loginname");
        String password = str(p, "password");
        if (mobile.isEmpty() || password.length() < 6) {
            return error(ERR_PARAM, "mobile and a password of 6 or more characters are needed");
        }
        if (usersByName.containsKey(mobile)) {
            return error(ERR_EXISTS, "this mobile is already registered");
        }
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(str(p, "code"))) {
            return error(ERR_CODE, "wrong SMS code");
        }
        smsCodes.remove(mobile);
        User u = createUser(mobile, password);
        return ok(loginBean(u));
    }

    private String sendCode(Map<String, String> p) {
        String mobile = str(p, "mobile");
        if (mobile.isEmpty()) {
            return error(ERR_PARAM, "mobile is needed");
        }
        if ("reg".equals(str(p, "action")) && usersByName.containsKey(mobile)) {
            return error(ERR_EXISTS, "this mobile is already registered");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return "{\"status\":\"1\",\"errorCode\":0,\"message\":\"sent\"}";
    }

    private String smsLogin(Map<String, String> p) {
        String mobile = str(p, "mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(str(p, "code"))) {
            return error(ERR_CODE, "wrong SMS code");
        }
        smsCodes.remove(mobile);
        User u = usersByName.get(mobile);
        if (u == null) {
            u = createUser(mobile, newToken());
        }
        return ok(loginBean(u));
    }

    private String captcha() {
        String id = newToken().substring(0, 16);
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(id, text);
        return ok("{\"url\":\"" + getBaseUrl() + "/SdkAccount/captchaImage?id=" + id + "\"}");
    }

    private String updateUser(Map<String, String> p) {
        User u = tokens.get(str(p, "tk"));
        if (u == null || !u.uid.equals(str(p, "uid"))) {
            return error(ERR_TOKEN, "token invalid");
        }
        if (!str(p, "nickname").isEmpty()) u.nickname = str(p, "nickname");
        if (!str(p, "gender").isEmpty()) u.gender = Integer.parseInt(str(p, "gender"));
        if (!str(p, "birthday").isEmpty()) u.birthday = str(p, "birthday");
        if (!str(p, "province").isEmpty()) u.province = str(p, "province");
        if (!str(p, "city").isEmpty()) u.city = str(p, "city");
        return ok("{\"result\":1}");
    }

    /** The SDK sends the password's MD5; a strong password is echoed back as pwdMD5, a weak one gets "". */
    private String weakPassword(Map<String, String> p) {
        String md5 = str(p, "password");
        String[] weak = {"123456", "111111", "000000", "12345678", "123123", "password", "abc123"};
        for (String w : weak) {
            if (md5(w).equalsIgnoreCase(md5)) {
                return "{\"status\":1,\"errorCode\":0,\"message\":\"weak password\",\"bean\":{\"pwdMD5\":\"\"}}";
            }
        }
        return "{\"status\":1,\"errorCode\":0,\"message\":\"\",\"bean\":{\"pwdMD5\":\"" + md5 + "\"}}";
    }

    private User createUser(String mobile, String password) {
        String salt = newToken().substring(0, 8);
        User u = new User(String.valueOf(nextUid++), mobile, salt, hash(salt, password));
        usersByName.put(mobile, u);
        usersByUid.put(u.uid, u);
        return u;
    }

    private String loginBean(User u) {
        String token = newToken();
        tokens.put(token, u);
        return "{\"ssotk\":\"" + token + "\",\"result\":" + userJson(u) + "}";
    }

    private String userJson(User u) {
        return "{\"uid\":\"" + u.uid + "\",\"username\":\"" + esc(u.mobile) + "\",\"nickname\":\"" + esc(u.nickname)
                + "\",\"mobile\":\"" + esc(u.mobile) + "\",\"email\":\"" + esc(u.email) + "\",\"status\":1,\"gender\":"
                + u.gender + ",\"birthday\":\"" + esc(u.birthday) + "\",\"province\":\"" + esc(u.province)
                + "\",\"city\":\"" + esc(u.city) + "\",\"picture\":\"" + pictureUrl(u) + "\"}";
    }

    /** Multipart upload (the SDK's raw-socket stack): fields tk and uid, one file part. */
    private synchronized void uploadAvatar(HttpExchange ex) throws IOException {
        byte[] body = readAllBytes(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? null : type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        if (boundary != null) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (headers.contains("filename=")) {
                    file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name.find()) {
                    fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        User u = tokens.get(str(fields, "tk"));
        String answer;
        if (u == null || !u.uid.equals(str(fields, "uid"))) {
            answer = error(ERR_TOKEN, "token invalid");
        } else if (file == null || file.length == 0) {
            answer = error(ERR_PARAM, "no picture");
        } else {
            u.avatar = file;
            answer = ok("{\"picture\":\"" + pictureUrl(u) + "\"}");
        }
        // the SDK's raw-socket stack reads until the connection closes
        ex.getResponseHeaders().add("Connection", "close");
        send(ex, 200, answer);
    }

    private void sendAvatar(HttpExchange ex, String uid) throws IOException {
        User u = usersByUid.get(uid);
        if (u == null) {
            send(ex, 404, error(ERR_NO_USER, "no avatar"));
            return;
        }
        // an account that uploaded none has a default picture: the last two digits of its number
        byte[] avatar = u.avatar != null ? u.avatar : CaptchaImage.png(u.mobile.substring(Math.max(0, u.mobile.length() - 2)));
        ex.getResponseHeaders().add("Content-Type", u.avatar != null ? "image/jpeg" : "image/png");
        ex.sendResponseHeaders(200, avatar.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(avatar);
        }
    }

    private String pictureUrl(User u) {
        return getBaseUrl() + "/SdkAccount/avatar/" + u.uid;
    }

    private void sendCaptchaImage(HttpExchange ex, String id) throws IOException {
        if (id == null || !captchas.containsKey(id)) {
            send(ex, 404, error(ERR_PARAM, "no captcha"));
            return;
        }
        byte[] png = CaptchaImage.png(captchas.get(id));
        ex.getResponseHeaders().add("Set-Cookie", "captchaId=" + id + "; Path=/");
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String ok(String bean) {
        return "{\"status\":1,\"errorCode\":0,\"message\":\"\",\"bean\":" + bean + "}";
    }

    private static String error(int code, String message) {
        return "{\"status\":0,\"errorCode\":" + code + ",\"message\":\"" + esc(message) + "\"}";
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        return digest("SHA-256", salt + ":" + password);
    }

    private static String md5(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(readAllBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
