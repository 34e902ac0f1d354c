// Backend stand-in (see BackendServer), registering and certifying a driver: the register SMS code
// (sendRegisterCode, validateRegisterCode), userRegister, validateMobilePlate, the platform's protocols
// (previewPrc), completing the certificates (carRegister, rpc vhcAccountService.accountUP) and the real-name
// certification (adminRealNameVerify, submitAdminRealName, realAddDriver, getRealDriverLics,
// getEsignDriverInfo). Certificate pictures are rows of "licences" (as VehicleApi's), a driver's with driverId.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RegisterApi {
    /** request key of carRegister -> picture code, vehicle pictures first */
    private static final String[][] CAR_PICS = {{"drivingLicenseImgId", "VHC_LICENCE"},
            {"roadTransportImgId", "ROAD_LICENCE"}, {"vhcPurchaseTaxId", "VHC_PURCHASE_TAX"},
            {"sweepImgId", "SWEEP"}, {"insuranceImgId", "INSURANCE"}};
    private static final String[][] DRIVER_PICS = {{"driverImgId", "DRIVER_LICENCE"},
            {"certCardId", "QUALIFICATION_CERT"}, {"driverIdcardFt", "DRIVER_IDCARD"},
            {"driverIdcardRe", "DRIVER_IDCARD_RE"}};
    /** request key of realAddDriver -> picture code */
    private static final String[][] REAL_PICS = {{"driverImgId", "DRIVER_LICENCE"},
            {"driverLicReId", "DRIVER_LICENCE_RE"}, {"headImgId", "DRIVER_HEADER"}, {"idCardImgId", "DRIVER_IDCARD"},
            {"driverIdcardReId", "DRIVER_IDCARD_RE"}, {"certCardId", "QUALIFICATION_CERT"}};

    /** The platform has real-name verification (e-sign) on: a real name is confirmed by an SMS code. */
    public boolean esign = true;
    private final BackendServer server;
    private final Store store;

    RegisterApi(BackendServer server) {
        this.server = server;
        store = server.store;
        addProtocol("app_privacy_policy", "<h3>隐私协议</h3><p>平台仅为提供运输服务收集您的手机号、位置、证件照片等信息，不向无关第三方提供。</p>");
        addProtocol("prc_reg_vhc", "<h3>司机注册协议</h3><p>注册即表示您同意遵守平台的运输服务规则，并保证所填信息真实有效。</p>");
        server.route("api/sendRegisterCode", this::sendRegisterCode);
        server.route("api/validateRegisterCode", this::validateRegisterCode);
        server.route("api/validateMobilePlate", req -> Reply.ok()); // no push id: registering goes on without push
        server.route("api/userRegister", this::userRegister);
        server.route("api/previewPrc", this::previewPrc);
        server.route("api/carRegister", this::carRegister);
        server.route("rpc/vhcAccountService.accountUP", this::accountUP);
        server.route("api/adminRealNameVerify", this::adminRealNameVerify);
        server.route("api/submitAdminRealName", this::submitAdminRealName);
        server.route("api/realAddDriver", this::realAddDriver);
        server.route("api/getRealDriverLics", this::getRealDriverLics);
        server.route("api/getEsignDriverInfo", this::getEsignDriverInfo);
    }

    private void addProtocol(String type, String content) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("type", type);
        row.put("content", content);
        store.insert("protocols", row);
    }

    private Reply sendRegisterCode(Request req) {
        String mobile = req.str("phoneNo");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return Reply.fail("手机号格式不正确");
        }
        store.newSmsCode(mobile);
        return Reply.ok();
    }

    /** 1004: the mobile has an account already (the app then offers to use it). */
    private Reply validateRegisterCode(Request req) {
        if (!store.checkSmsCode(req.str("mobile"), req.str("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        if (store.find("users", "mobile", req.str("mobile")) != null) {
            return Reply.fail(1004, "该手机号已注册，是否直接使用该账号？");
        }
        return Reply.ok();
    }

    /** Creates the account (password as sent: MD5, as the login compares it); an existing one is kept. */
    private Reply userRegister(Request req) {
        String mobile = req.str("mobile");
        if (!store.checkSmsCode(mobile, req.str("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        Map<String, Object> user = store.find("users", "mobile", mobile);
        if (user == null) {
            String password = req.str("password");
            if (password == null || !password.matches("[0-9a-f]{32}")) {
                return Reply.fail("密码不正确");
            }
            user = new LinkedHashMap<>();
            user.put("mobile", mobile);
            user.put("password", password);
            user.put("verified", false);
            store.insert("users", user);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.get("id"));
        info.put("mobile", mobile);
        info.put("verified", user.get("verified"));
        return Reply.ok(info);
    }

    /**
     * contTypes; the transport contract (trans_contract_vhc, with orderId and vhcId) has the order's {fields}, the
     * vehicle's {plate} and the {amount} (the deal or the one price, else 待定) filled in.
     * data: [{id, type, content}]
     */
    private Reply previewPrc(Request req) {
        Map<String, Object> order = store.get("orders", req.intVal("orderId"));
        Map<String, Object> vhc = store.get("vehicles", req.intVal("vhcId"));
        boolean contract = "trans_contract_vhc".equals(req.str("contTypes"));
        if (contract && (order == null || vhc == null)) {
            return Reply.fail(1002, "运单不存在");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : store.list("protocols", "type", req.str("contTypes"))) {
            found.add(contract ? filled(row, order, vhc) : row);
        }
        return found.isEmpty() ? Reply.fail("协议不存在") : Reply.ok(found);
    }

    /** The row with each {field} replaced; a field the order lacks is left blank. */
    private static Map<String, Object> filled(Map<String, Object> row, Map<String, Object> order, Map<String, Object> vhc) {
        Map<String, Object> fields = new LinkedHashMap<>(order);
        fields.put("plate", vhc.get("plate"));
        Object amount = order.get("dealAmount") != null ? order.get("dealAmount") : order.get("price");
        fields.put("amount", amount != null ? amount : "待定");
        String content = (String) row.get("content");
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            content = content.replace("{" + f.getKey() + "}", String.valueOf(f.getValue()));
        }
        Map<String, Object> filled = new LinkedHashMap<>(row);
        filled.put("content", content.replaceAll("\\{\\w+}", ""));
        return filled;
    }

    /**
     * The logged-in user's vehicle (carNo) and its driver with their certificate pictures, submitted (status 1,
     * which counts as certified: the stand-in has no reviewer). data: the vehicle as login's "vhc".
     */
    private Reply carRegister(Request req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Reply.needLogin();
        }
        String plate = req.str("carNo");
        if (plate == null || plate.trim().isEmpty()) {
            return Reply.fail("车牌号不能为空");
        }
        Map<String, Object> vhc = store.find("vehicles", "plate", plate);
        if (vhc != null && !Store.same(vhc.get("userId"), user.get("id"))) {
            return Reply.fail("该车牌已被其他用户注册");
        }
        if (!ownPictures(req, user, CAR_PICS, DRIVER_PICS)) {
            return Reply.fail("证件照片不存在，请重新上传");
        }
        if (vhc == null) {
            vhc = store.find("vehicles", "userId", user.get("id"));
        }
        if (vhc == null) {
            vhc = new LinkedHashMap<>();
            vhc.put("userId", user.get("id"));
            store.insert("vehicles", vhc);
        }
        vhc.put("plate", plate);
        vhc.put("status", 1);
        Map<String, Object> driver = store.find("drivers", "vhcId", vhc.get("id"));
        if (driver == null) {
            driver = new LinkedHashMap<>();
            driver.put("userId", user.get("id"));
            driver.put("vhcId", vhc.get("id"));
            driver.put("mobile", user.get("mobile"));
            store.insert("drivers", driver);
        }
        driver.put("status", 1);
        putLicences(req, CAR_PICS, "vhcId", vhc.get("id"));
        putLicences(req, DRIVER_PICS, "driverId", driver.get("id"));
        return Reply.ok(server.auth.vhcInfo(user));
    }

    /** After a failed review (status -1) the vehicle's certification starts over (status 0). */
    private Reply accountUP(Request req) {
        Map<String, Object> vhc = store.find("vehicles", "plate", req.str("carNo"));
        Map<String, Object> driver = vhc == null ? null : store.find("drivers", "vhcId", vhc.get("id"));
        if (driver == null || !Store.same(driver.get("status"), -1)) {
            return Reply.fail("没有审核未通过的车辆");
        }
        vhc.put("status", 0);
        driver.put("status", 0);
        return Reply.ok();
    }

    /** Checks name and ID number, then sends the SMS code that confirms them. */
    private Reply adminRealNameVerify(Request req) {
        Map<String, Object> user = req.user();
        if (user == null || !Store.same(user.get("mobile"), req.str("mobile"))) {
            return Reply.needLogin();
        }
        String error = checkRealName(req);
        if (error != null) {
            return Reply.fail(error);
        }
        store.newSmsCode(req.str("mobile"));
        return Reply.ok();
    }

    /**
     * Keeps the real name and ID number; with e-sign on the SMS code verifies them. 1001: the app did not
     * know e-sign is on (oldEnableEsign false), it must come back with the code.
     */
    private Reply submitAdminRealName(Request req) {
        Map<String, Object> user = req.user();
        if (user == null || !Store.same(user.get("mobile"), req.str("mobile"))) {
            return Reply.needLogin();
        }
        String error = checkRealName(req);
        if (error != null) {
            return Reply.fail(error);
        }
        if (esign && !Boolean.TRUE.equals(req.params.get("oldEnableEsign"))) {
            return Reply.fail(1001, "平台已开启实名验证，请重新进入页面完成验证");
        }
        String no = req.str("no").toUpperCase();
        boolean verified = Boolean.TRUE.equals(user.get("verified")) && no.equals(user.get("idcardNo"))
                && req.str("realName").equals(user.get("realName"));
        user.put("realName", req.str("realName"));
        user.put("idcardNo", no);
        for (Map<String, Object> driver : store.list("drivers", "mobile", req.str("mobile"))) {
            driver.put("name", req.str("realName"));
        }
        if (esign && !verified) { // a verified name and number need no new code
            user.put("verified", store.checkSmsCode(req.str("mobile"), req.str("smsCode")));
            if (!Boolean.TRUE.equals(user.get("verified"))) {
                return Reply.fail("验证码错误，实名验证未通过");
            }
        }
        return Reply.ok();
    }

    /** Replaces the driver's pictures whose id is not 0 and puts them to review. */
    private Reply realAddDriver(Request req) {
        Map<String, Object> user = req.user();
        Map<String, Object> driver = store.find("drivers", "mobile", req.str("mobile"));
        if (user == null) {
            return Reply.needLogin();
        }
        if (driver == null || !Store.same(driver.get("mobile"), user.get("mobile"))) {
            return Reply.fail("司机不存在");
        }
        if (!ownPictures(req, user, REAL_PICS)) {
            return Reply.fail("证件照片不存在，请重新上传");
        }
        if (req.str("cardNo") != null) {
            user.put("idcardNo", req.str("cardNo"));
        }
        putLicences(req, REAL_PICS, "driverId", driver.get("id"));
        driver.put("status", 1);
        return Reply.ok();
    }

    /** data: the driver's pictures (licenceSlots) */
    private Reply getRealDriverLics(Request req) {
        Map<String, Object> driver = store.find("drivers", "mobile", req.str("mobile"));
        return Reply.ok(driver == null ? new ArrayList<>() : licenceSlots(REAL_PICS, "driverId", driver.get("id")));
    }

    /** data: {status: {value, name}}: 0 no real name, 1 given but not verified, 3 verified */
    private Reply getEsignDriverInfo(Request req) {
        Map<String, Object> user = store.find("users", "mobile", req.str("mobile"));
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        Map<String, Object> status = new LinkedHashMap<>();
        boolean verified = Boolean.TRUE.equals(user.get("verified"));
        status.put("value", verified ? 3 : user.get("realName") == null ? 0 : 1);
        status.put("name", verified ? "已认证" : user.get("realName") == null ? "未认证" : "待验证");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", status);
        return Reply.ok(data);
    }

    /** null when the name is given and the ID number is a valid 18-character one (check digit). */
    private static String checkRealName(Request req) {
        String no = req.str("no") == null ? "" : req.str("no").toUpperCase();
        if (req.str("realName") == null || req.str("realName").trim().isEmpty()) {
            return "请填写姓名";
        }
        if (!no.matches("\\d{17}[\\dX]")) {
            return "身份证号不正确";
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (no.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == no.charAt(17) ? null : "身份证号不正确";
    }

    /** Whether every picture id the request gives (0: none) is a file this user uploaded. */
    boolean ownPictures(Request req, Map<String, Object> user, String[][]... groups) {
        for (String[][] pics : groups) {
            for (String[] pic : pics) {
                String id = req.str(pic[0]);
                Map<String, Object> file = id == null || "0".equals(id) ? null : store.get("files", id);
                if (id != null && !"0".equals(id) && (file == null || !Store.same(file.get("userId"), user.get("id")))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The owner's picture of the code, or null. */
    private Map<String, Object> licence(String ownerKey, Object ownerId, String code) {
        Map<String, Object> lic = null;
        for (Map<String, Object> row : store.list("licences", ownerKey, ownerId)) {
            lic = code.equals(row.get("code")) ? row : lic;
        }
        return lic;
    }

    /**
     * The owner's picture of each code: {code, fileId, guid, filePath, fileStatus (the file is there and not
     * rejected or expired), status, level}. A code without picture is a slot with no file, not passed (status
     * -1), under a guid of its own that names no file.
     */
    List<Map<String, Object>> licenceSlots(String[][] pics, String ownerKey, Object ownerId) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] pic : pics) {
            Map<String, Object> lic = licence(ownerKey, ownerId, pic[1]);
            Map<String, Object> item = new LinkedHashMap<>();
            if (lic == null) {
                item.put("code", pic[1]);
                item.put("fileId", 0);
                item.put("guid", UUID.randomUUID().toString().replace("-", ""));
                item.put("status", -1);
            } else {
                item.putAll(lic);
            }
            Map<String, Object> file = store.get("files", item.get("fileId"));
            item.put("fileStatus", file != null && ((Number) item.get("status")).intValue() >= 0);
            if (file != null) {
                item.put("guid", file.get("guid"));
                item.put("filePath", server.url() + "filestorage/" + file.get("guid"));
            }
            items.add(item);
        }
        return items;
    }

    /** One picture per code and owner: a new file replaces the old one and goes to review (status 0). */
    void putLicences(Request req, String[][] pics, String ownerKey, Object ownerId) {
        for (String[] pic : pics) {
            String fileId = req.str(pic[0]);
            if (fileId == null || "0".equals(fileId)) {
                continue;
            }
            Map<String, Object> lic = licence(ownerKey, ownerId, pic[1]);
            if (lic == null) {
                lic = new LinkedHashMap<>();
                lic.put(ownerKey, ownerId);
                lic.put("code", pic[1]);
                store.insert("licences", lic);
            }
            lic.put("fileId", req.intVal(pic[0]));
            lic.put("status", 0);
            lic.put("level", 0);
        }
    }
}
