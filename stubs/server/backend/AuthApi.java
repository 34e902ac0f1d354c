// Backend stand-in (see BackendServer), start and login calls: one-key login number (shanyan/getShanyanPhone),
// fetchloginUserByMobile, login (password, MD5 password or SMS code), getSmsCode and resetPassword.
// Passwords are kept as the app sends them at registration: lower-case hex MD5 of the plain password.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthApi {
    /** The one-key login app the app is registered as (placeholders, as in the app). */
    static final String SHANYAN_APP_ID = "YOUR_SHANYAN_APP_ID";
    static final String SHANYAN_APP_KEY = "YOUR_SHANYAN_APP_KEY";

    private final Store store;

    AuthApi(BackendServer server) {
        store = server.store;
        server.route("shanyan/getShanyanPhone", this::getShanyanPhone);
        server.route("api/fetchloginUserByMobile", this::fetchloginUserByMobile);
        server.route("api/login", this::login);
        server.route("api/getSmsCode", this::getSmsCode);
        server.route("api/resetPassword", this::resetPassword);
    }

    /**
     * A registered driver with his vehicle: the user (password stored as MD5), the vehicle (plate, owned by
     * the user) and the user as its driver; nothing certified yet (status 0); no plate: no vehicle.
     * Returns the user row.
     */
    public Map<String, Object> addUser(String mobile, String password, String plate) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("mobile", mobile);
        user.put("password", md5(password));
        user.put("verified", false);
        store.insert("users", user);
        if (plate == null) {
            return user;
        }
        Map<String, Object> vhc = new LinkedHashMap<>();
        vhc.put("userId", user.get("id"));
        vhc.put("plate", plate);
        vhc.put("status", 0);
        store.insert("vehicles", vhc);
        Map<String, Object> driver = new LinkedHashMap<>();
        driver.put("userId", user.get("id"));
        driver.put("vhcId", vhc.get("id"));
        driver.put("mobile", mobile);
        driver.put("status", 0);
        store.insert("drivers", driver);
        return user;
    }

    /** The user's running vehicle: his vhcId (which 我的车辆 sets), else his first vehicle; null without vehicle. */
    public Map<String, Object> runningVehicle(Map<String, Object> user) {
        Map<String, Object> running = store.get("vehicles", user.get("vhcId"));
        return running != null ? running : store.find("vehicles", "userId", user.get("id"));
    }

    /** The user's running vehicle as vhcInfo(user, vehicle) gives it. */
    public Map<String, Object> vhcInfo(Map<String, Object> user) {
        return vhcInfo(user, runningVehicle(user));
    }

    /**
     * The user's vehicle as the app's UserInfo reads it (login's "vhc"): the vehicle row's fields with vhcId,
     * the owner's userId/mobile/realName/idcardNo/verified, his carNum (vehicles) and its driver's driver_* fields;
     * null without vehicle.
     */
    public Map<String, Object> vhcInfo(Map<String, Object> user, Map<String, Object> vehicle) {
        if (vehicle == null) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>(vehicle);
        info.remove("id");
        info.put("vhcId", vehicle.get("id"));
        info.put("userId", user.get("id"));
        info.put("mobile", user.get("mobile"));
        info.put("owner_mobile", user.get("mobile"));
        info.put("realName", user.get("realName"));
        info.put("idcardNo", user.get("idcardNo"));
        info.put("verified", user.get("verified"));
        info.put("carNum", store.list("vehicles", "userId", user.get("id")).size());
        Map<String, Object> driver = store.find("drivers", "vhcId", vehicle.get("id"));
        if (driver != null) {
            info.put("driver_id", driver.get("id"));
            info.put("driver_name", driver.get("name"));
            info.put("driver_mobile", driver.get("mobile"));
            info.put("driver_status", driver.get("status"));
        }
        return info;
    }

    /** Token "SY-<phone>" from the one-key login; answers the number AES-encrypted with the app key. */
    private Reply getShanyanPhone(Request req) throws Exception {
        Map<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, Object> p : req.params.entrySet()) {
            if (!"sign".equals(p.getKey())) {
                signed.put(p.getKey(), String.valueOf(p.getValue()));
            }
        }
        String token = req.str("token");
        if (!SHANYAN_APP_ID.equals(req.str("appId")) || !sign(signed, SHANYAN_APP_KEY).equals(req.str("sign"))) {
            return shanyanReply("400002", "签名校验失败", null);
        }
        if (token == null || !token.matches("SY-1\\d{10}")) {
            return shanyanReply("400001", "token无效", null);
        }
        String md5Key = md5(SHANYAN_APP_KEY);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(md5Key.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(md5Key.substring(md5Key.length() - 16).getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobileName", hex(cipher.doFinal(token.substring(3).getBytes(StandardCharsets.UTF_8))));
        return shanyanReply("200000", "成功", data);
    }

    private static Reply shanyanReply(String code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return Reply.json(body);
    }

    /** data: the stored (MD5) password, which the launcher logs in with (usemd5Pwd 1). */
    private Reply fetchloginUserByMobile(Request req) {
        Map<String, Object> user = store.find("users", "mobile", req.str("mobile"));
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        return Reply.ok(user.get("password"));
    }

    /**
     * loginName with password (plain, or MD5 when usemd5Pwd is 1) or with smsCode. The reply carries "user"
     * and, when the user has a vehicle, "vhc" beside the envelope, and the new token in the SHARETOKEN header.
     */
    private Reply login(Request req) {
        Map<String, Object> user = store.find("users", "mobile", req.str("loginName"));
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        String password = req.str("password");
        if (password == null) {
            if (!store.checkSmsCode(req.str("loginName"), req.str("smsCode"))) {
                return Reply.fail("验证码错误");
            }
        } else {
            String md5 = req.intVal("usemd5Pwd") == 1 ? password : md5(password);
            if (!md5.equals(user.get("password"))) {
                return Reply.fail("密码错误");
            }
        }
        Map<String, Object> vhc = vhcInfo(user);
        Reply reply = Reply.ok().put("user", new LinkedHashMap<>(user));
        if (vhc != null) {
            reply.put("vhc", vhc);
        }
        return reply.header("SHARETOKEN", store.newToken(user.get("id")));
    }

    /** The SMS code for logging in by code: only for a registered mobile. */
    private Reply getSmsCode(Request req) {
        String mobile = req.str("mobile");
        if (store.find("users", "mobile", mobile) == null) {
            return Reply.fail("该手机号未注册");
        }
        store.newSmsCode(mobile);
        return Reply.ok();
    }

    /** A forgotten password: mobile, smsCode (the last one getSmsCode sent) and newPassword (MD5, as at registration). */
    private Reply resetPassword(Request req) {
        Map<String, Object> user = store.find("users", "mobile", req.str("mobile"));
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!store.checkSmsCode(req.str("mobile"), req.str("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        String password = req.str("newPassword");
        if (password == null || password.isEmpty()) {
            return Reply.fail("新密码不能为空");
        }
        user.put("password", password);
        return Reply.ok();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** HmacSHA256 of key1value1key2value2... (keys sorted) with the app key, hex: how the app signs. */
    static String sign(Map<String, String> sorted, String appKey) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append(e.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
