/*
 * Stand-in for the game centre's account server: plain HTTP on 127.0.0.1 at the address that the
 * system property "nearme.server" names, accounts and tokens in memory. It answers each call that
 * AccountAgent makes, takes the SMS that a phone sends to its gateway (receiveSms) and lets a run
 * read the SMS code it "sent" to a mobile (sentCode). Started in-process by the tests and the example.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {

    /** The SMS gateway that one-key registration texts the IMSI to. */
    public static final String GATEWAY = "10658000";

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAOdBtBes+Z8EROv/Vt1ZhpBsyiwOgBT0XkX68Ro5Bh8eMuNd2XZHXb9T9I6aSlU5zQSsyxXpigdd2kBiP6gBrfXq7TK4wEMpwBguAXC+g+T8gKBRrP4Y7iyuwImQSPR6Pm0nTaIGhfBmpUHXTEFB1g1dhgjGLlSLdrWWVlCQGgIzAgMBAAECgYBRiGa4WjIAEH9EPVgg3mmFDfYRpmMeADIkth6/Qg+YdQs4AmSjQPIafL0icd93QNO5rDpF1Xrmsf466OjMkRsFh2U/qcbWdLKh3WlQGKsj00P1VniuEb8xZPn3FtDA6fxH/GA4up5xK9rXl6GKawgslNqhOIYFm7ciadj+NyQfEQJBAPUelVQ1MtUzZrmS7NHxV6W0BAiPx5ClAZJdYyUGDYzA/YZgLb92SIUgzncL7usauu2I89clj8POcgKysoJ0dg8CQQDxhZcLQpR30HLKFZkE+ks8KrZF5qFJ2cOEUaTZIEsIYKFHcr+9r6TuNtWwaLdrr/V4WedoKY/pfEcFyRCie7WdAkEA3BJRUAFTWkeD+ykGppdgcc1lsaolKqB7AMYHtb3xfGXpOTQw3q17/sqtlASKxVqCabGD+64lnU9E3VdDHg0h0QJABdGtKPVKtHROP7YzgJ4zL9jrmVWML0ZS4p5A9YZEqIgDesA2BHD17VNe5KgxOyP7KxIndCgEMqDu6SHGB9QpNQJAB5/WHg4s526rQsmQCE+6bh52SD3dKSzsllC17jiD29DR79KW0+xiFb07q0I8+tk2mR/bg2y+PJmTYwBy52guow==";

    /** What sdkSwitchFlag answers: "true" sends new players to registration instead of a visitor account. */
    public volatile String sdkSwitch = "false";

    /** The Ext-System header of the last POST. */
    public volatile String lastExtSystem;

    public static class User {
        public String id, username, status, password, mobile, imei, extendInfo;

        String json() {
            return "{\"id\":\"" + id + "\",\"username\":\"" + username + "\",\"status\":\"" + status + "\"}";
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, String> tokenUsers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tokenSecrets = new ConcurrentHashMap<String, String>();
    private final Map<String, String> smsMobiles = new ConcurrentHashMap<String, String>();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
    private final Random random = new Random();
    private int nextId = 10001;
    private HttpServer server;

    static class Failure extends Exception {
        final int status, code;

        Failure(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    public AccountServer start() throws Exception {
        URI uri = URI.create(System.getProperty("nearme.server", "http://127.0.0.1:18980"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The network delivers a phone's SMS to the gateway: its sender and its body, the IMSI. */
    public void receiveSms(String from, String body) {
        if (GATEWAY.equals(body) || body == null) {
            return;
        }
        smsMobiles.put(body.trim(), from);
    }

    public String sentCode(String mobile) {
        return sentCodes.get(mobile);
    }

    public synchronized User addUser(String username, String password, String status) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.username = username;
        u.password = password;
        u.status = status;
        users.put(u.id, u);
        return u;
    }

    public User user(String id) {
        return users.get(id);
    }

    public User findUser(String name) {
        for (User u : users.values()) {
            if (name.equals(u.username) || name.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** A new token for the account, in the token reply's form. */
    public String issueToken(User u) {
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + u.id;
        String secret = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokenUsers.put(token, u.id);
        tokenSecrets.put(token, secret);
        return "oauth_token=" + token + "&oauth_token_secret=" + secret;
    }

    /** Forgets every token of the account, as when it signs in elsewhere. */
    public void revokeTokens(User u) {
        tokenUsers.values().removeIf(u.id::equals);
    }

    private void handle(HttpExchange ex) {
        int status = 200;
        String reply;
        try {
            Map<String, String> p = new HashMap<String, String>();
            String query = ex.getRequestURI().getRawQuery();
            String body = read(ex.getRequestBody());
            if (query != null) {
                parseForm(query, p);
            }
            if ("POST".equals(ex.getRequestMethod())) {
                lastExtSystem = ex.getRequestHeaders().getFirst("Ext-System");
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("text/xml")) {
                    body = decryptRsa(body);
                }
                parseForm(body, p);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(auth == null ? "" : auth);
            String token = m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : p.get("token");
            User caller = token == null || !tokenUsers.containsKey(token) ? null : users.get(tokenUsers.get(token));
            reply = answer(ex.getRequestURI().getPath(), p, token, caller, imsiOf(lastExtSystem));
        } catch (Failure f) {
            status = f.status;
            reply = "{\"errorCode\":" + f.code + ",\"errorMsg\":\"" + f.getMessage() + "\"}";
        } catch (Exception e) {
            status = 500;
            reply = "{\"errorCode\":500,\"errorMsg\":\"" + e + "\"}";
        }
        try {
            byte[] out = reply.getBytes("UTF-8");
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String answer(String path, Map<String, String> p, String token, User caller, String imsi)
            throws Exception {
        switch (path) {
        case "/account/reg/pwd": {
            String name = p.get("x_auth_username");
            if (findUser(name) != null) {
                throw new Failure(400, 3002, "用户名已存在");
            }
            String pwd = checkedPassword(name, p.get("x_auth_password"), p.get("ciphertext"));
            return issueToken(addUser(name, pwd, "NORMAL"));
        }
        case "/oauth/access_token": {
            User u = findUser(p.get("x_auth_username"));
            if (u == null || !u.password.equals(p.get("x_auth_password"))) {
                throw new Failure(401, 3003, "用户名或密码错误");
            }
            return issueToken(u);
        }
        case "/account/user/info":
            return requireCaller(caller).json();
        case "/account/reg/visitor": {
            String imei = p.get("imei");
            for (User u : users.values()) {
                if (imei.equals(u.imei) && "VISITOR".equals(u.status)) {
                    return issueToken(u);
                }
            }
            User u = addUser("游客" + nextId, "", "VISITOR");
            u.imei = imei;
            return issueToken(u);
        }
        case "/account/login/uid": {
            User u = users.get(p.get("uid"));
            if (u == null) {
                throw new Failure(404, 3005, "帐号不存在");
            }
            return issueToken(u);
        }
        case "/sdk/switch":
            return sdkSwitch;
        case "/account/onekey/channel": {
            if (p.containsKey("imsi")) {
                String addr = gatewayFor(p.get("imsi"));
                return "{\"supportSIM\":" + (addr == null ? 0 : 4) + ",\"sim1NumAddr\":\"" + addr + "\"}";
            }
            // An empty slot sends no IMSI and is not served.
            String a1 = p.get("imsi1").isEmpty() ? null : gatewayFor(p.get("imsi1"));
            String a2 = p.get("imsi2").isEmpty() ? null : gatewayFor(p.get("imsi2"));
            int support = (a1 != null ? 1 : 0) + (a2 != null ? 2 : 0);
            return "{\"supportSIM\":" + support + ",\"sim1NumAddr\":\"" + (a1 != null ? a1 : a2)
                    + "\",\"sim2NumAddr\":\"" + a2 + "\"}";
        }
        case "/account/onekey/info": {
            String mobile = smsMobiles.get(p.get("imsi"));
            if (mobile == null) {
                return result("9004", "未收到短信", "");
            }
            if (findUser(mobile) != null) {
                return result("9005", "帐号已存在", "");
            }
            String verifyCode = newCode(mobile);
            return result("9003", "ok", ",\"mobile\":\"" + mobile + "\",\"verifyCode\":\"" + verifyCode + "\""
                    + ",\"isVisitor\":" + (caller != null && "VISITOR".equals(caller.status)));
        }
        case "/account/onekey/pwd": {
            String mobile = p.get("mobile");
            // The password is keyed with the IMSI that texted this mobile, so only that SIM's
            // request can set it.
            if (!mobile.equals(smsMobiles.get(imsi)) || !p.get("verifyCode").equals(verifyCodes.get(mobile))) {
                return result("2009", "验证失败", "");
            }
            return register(mobile, checkedPassword(imsi, p.get("password"), p.get("ciphertext")), caller);
        }
        case "/account/phone/code": {
            String mobile = p.get("mobile");
            sentCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
            return result("1001", "ok", ",\"verifyCode\":\"" + newCode(mobile) + "\"");
        }
        case "/account/phone/reg": {
            String mobile = p.get("mobile");
            if (!p.get("verifycode").equals(verifyCodes.get(mobile)) || !p.get("smsCode").equals(sentCodes.get(mobile))) {
                return result("2009", "短信验证码错误", "");
            }
            if (findUser(mobile) != null) {
                return result("3004", "手机号已注册", "");
            }
            return register(mobile, checkedPassword(mobile, p.get("pwd"), p.get("ciphertext")), caller);
        }
        case "/account/extend":
            requireCaller(caller).extendInfo = "gameId=" + p.get("gameId") + "&service=" + p.get("service")
                    + "&role=" + p.get("role") + "&grade=" + p.get("grade");
            return result("1001", "ok", "");
        default:
            throw new Failure(404, 404, "no such call");
        }
    }

    private User requireCaller(User caller) throws Failure {
        if (caller == null) {
            throw new Failure(401, 4001, "token无效");
        }
        return caller;
    }

    /** A new account for the mobile, or the calling visitor's account bound to it. */
    private String register(String mobile, String password, User caller) {
        User u = caller != null && "VISITOR".equals(caller.status) ? caller : addUser(mobile, password, "NORMAL");
        u.username = mobile;
        u.mobile = mobile;
        u.password = password;
        u.status = "NORMAL";
        String[] t = issueToken(u).split("&");
        return result("1001", "ok", ",\"token\":\"" + t[0].substring(12) + "\",\"tokenSecret\":\"" + t[1].substring(19)
                + "\"");
    }

    private String newCode(String mobile) {
        String code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        verifyCodes.put(mobile, code);
        return code;
    }

    private static String result(String code, String msg, String more) {
        return "{\"resultCode\":\"" + code + "\",\"resultMsg\":\"" + msg + "\"" + more + "}";
    }

    /** Carriers of mainland China (MCC 460) are served; a phone that sends no IMSI gets the gateway too. */
    private static String gatewayFor(String imsi) {
        return imsi == null || imsi.isEmpty() || imsi.startsWith("460") ? GATEWAY : null;
    }

    private static String imsiOf(String extSystem) {
        String[] f = extSystem == null ? new String[0] : extSystem.split("/", -1);
        return f.length > 1 ? f[1] : "";
    }

    /** Checks the ciphertext, MD5(key + encrypted password), and decrypts the password with the key. */
    private static String checkedPassword(String key, String pwdEnc, String ciphertext) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest((key + pwdEnc).getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(ciphertext)) {
            throw new Failure(400, 3006, "校验失败");
        }
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest(key.getBytes("UTF-8")), "AES"));
        return new String(aes.doFinal(Base64.getDecoder().decode(pwdEnc)), "UTF-8");
    }

    private static String decryptRsa(String body) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        byte[] data = Base64.getDecoder().decode(body.trim());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(rsa.doFinal(data, i, 128));
        }
        return out.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> into) throws Exception {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
