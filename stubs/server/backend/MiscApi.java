// Backend stand-in (see BackendServer), the driver's other calls: oil cards (listOilCard, listChargeRecord,
// sendCode / verifyCode before an oil card operation, saveOilCardNew, reportLoss, deleteOilCard), clock-in
// (signIn, listSignInfo), suggestions (listSuggest with its "q" filter, saveSuggest), changing the registered mobile
// (changeMobileSendVerify, changeMobileCheckVerify, changeMobileNewVerify, changeMobile) and a vehicle's push
// records (rpc vhcDemandService.getPushOrderById). Tables: oilCards, oilCharges, signs, suggests, pushes.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MiscApi {
    private static final List<String> OIL_OPERATIONS = Arrays.asList(
            "vhc_fuelCard_bind", "vhc_fuelCard_loss", "vhc_fuelCard_delete", "vhc_fuelCard_default");

    private final Store store;
    /** "<vhcId>:<operation>" whose SMS code was checked, until that operation is done */
    private final Set<String> oilVerified = new HashSet<>();
    /** ids of the users whose old mobile passed its SMS check */
    private final Set<Object> oldMobileChecked = new HashSet<>();

    MiscApi(BackendServer server) {
        store = server.store;
        server.route("api/listOilCard", this::listOilCard);
        server.route("api/listChargeRecord", this::listChargeRecord);
        server.route("api/sendCode", this::sendCode);
        server.route("api/verifyCode", this::verifyCode);
        server.route("api/saveOilCardNew", this::saveOilCardNew);
        server.route("api/reportLoss", req -> cardOperation(req, "vhc_fuelCard_loss"));
        server.route("api/deleteOilCard", req -> cardOperation(req, "vhc_fuelCard_delete"));
        server.route("api/signIn", this::signIn);
        server.route("api/listSignInfo", this::listSignInfo);
        server.route("api/listSuggest", this::listSuggest);
        server.route("api/saveSuggest", this::saveSuggest);
        server.route("api/changeMobileSendVerify", this::changeMobileSendVerify);
        server.route("api/changeMobileCheckVerify", this::changeMobileCheckVerify);
        server.route("api/changeMobileNewVerify", this::changeMobileNewVerify);
        server.route("api/changeMobile", this::changeMobile);
        server.route("rpc/vhcDemandService.getPushOrderById", this::getPushOrderById);
    }

    /** The logged-in user's vehicle whose id the request gives under the key, or null. */
    private Map<String, Object> vehicle(Request req, String key) {
        Map<String, Object> user = req.user();
        Map<String, Object> vehicle = store.get("vehicles", req.intVal(key));
        return user == null || vehicle == null || !Store.same(vehicle.get("userId"), user.get("id")) ? null : vehicle;
    }

    private static Reply noVehicle(Request req) {
        return req.user() == null ? Reply.needLogin() : Reply.fail("车辆不存在");
    }

    // ---------------------------------------------------------------- oil cards

    private Reply listOilCard(Request req) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        return vhc == null ? noVehicle(req) : Reply.ok(store.list("oilCards", "vhcId", vhc.get("id")));
    }

    /** The charges of the vehicle's card with the full number "no". */
    private Reply listChargeRecord(Request req) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        if (vhc == null) {
            return noVehicle(req);
        }
        if (card(vhc, "fullNo", req.str("no")) == null) {
            return Reply.fail("油卡不存在");
        }
        return Reply.ok(store.list("oilCharges", "cardNo", req.str("no")));
    }

    private Map<String, Object> card(Map<String, Object> vhc, String key, Object value) {
        for (Map<String, Object> card : store.list("oilCards", "vhcId", vhc.get("id"))) {
            if (Store.same(card.get(key), value)) {
                return card;
            }
        }
        return null;
    }

    /** The vehicle owner's mobile, which the oil card SMS codes go to. */
    private String ownerMobile(Map<String, Object> vhc) {
        return (String) store.get("users", vhc.get("userId")).get("mobile");
    }

    /** type: the operation the code is for (vhc_fuelCard_bind / _loss / _delete / _default); data true. */
    private Reply sendCode(Request req) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        if (vhc == null) {
            return noVehicle(req);
        }
        if (!OIL_OPERATIONS.contains(req.str("type"))) {
            return Reply.fail("操作类型错误");
        }
        store.newSmsCode(ownerMobile(vhc));
        return Reply.ok(true);
    }

    /** A right code allows the operation of its type once; data true. */
    private Reply verifyCode(Request req) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        if (vhc == null) {
            return noVehicle(req);
        }
        if (!OIL_OPERATIONS.contains(req.str("type")) || !store.checkSmsCode(ownerMobile(vhc), req.str("code"))) {
            return Reply.fail("验证码错误");
        }
        synchronized (oilVerified) {
            oilVerified.add(vhc.get("id") + ":" + req.str("type"));
        }
        return Reply.ok(true);
    }

    /** Takes the operation's SMS check (true when it was done). */
    private boolean takeVerified(Map<String, Object> vhc, String operation) {
        synchronized (oilVerified) {
            return oilVerified.remove(vhc.get("id") + ":" + operation);
        }
    }

    /** Binds card "no" to the vehicle; with main 1 makes the vehicle's card "no" its default instead. */
    private Reply saveOilCardNew(Request req) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        if (vhc == null) {
            return noVehicle(req);
        }
        String no = req.str("no");
        Map<String, Object> card = card(vhc, "fullNo", no);
        boolean main = req.intVal("main") == 1;
        if (main && card == null || !main && (card != null || no == null || no.isEmpty())) {
            return Reply.fail(main ? "油卡不存在" : "卡号为空或已添加");
        }
        if (!takeVerified(vhc, main ? "vhc_fuelCard_default" : "vhc_fuelCard_bind")) {
            return Reply.fail("请先验证手机");
        }
        List<Map<String, Object>> cards = store.list("oilCards", "vhcId", vhc.get("id"));
        if (main) {
            for (Map<String, Object> c : cards) {
                c.put("main", c == card ? "1" : "0");
            }
            return Reply.ok(true);
        }
        card = new LinkedHashMap<>();
        card.put("vhcId", vhc.get("id"));
        card.put("userId", vhc.get("userId"));
        card.put("fullNo", no);
        card.put("no", no.length() > 8 ? no.substring(0, 4) + "****" + no.substring(no.length() - 4) : no);
        boolean petroChina = no.startsWith("9");
        card.put("code", petroChina ? "OIL_COMPANY_ZSY" : "OIL_COMPANY_ZSH");
        card.put("organ_name", petroChina ? "中国石油" : "中国石化");
        card.put("status", 3);
        card.put("status_name", "已绑定");
        card.put("main", cards.isEmpty() ? "1" : "0");
        store.insert("oilCards", card);
        return Reply.ok(true);
    }

    /** id: the vehicle's card; loss: it waits for the loss to be handled; delete: it leaves the vehicle. */
    private Reply cardOperation(Request req, String operation) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        if (vhc == null) {
            return noVehicle(req);
        }
        Map<String, Object> card = card(vhc, "id", req.intVal("id"));
        if (card == null) {
            return Reply.fail("油卡不存在");
        }
        if (!takeVerified(vhc, operation)) {
            return Reply.fail("请先验证手机");
        }
        if (operation.equals("vhc_fuelCard_loss")) {
            card.put("status", -1);
            card.put("status_name", "已申请挂失");
        } else {
            card.put("vhcId", null);
        }
        return Reply.ok(true);
    }

    // ---------------------------------------------------------------- clock-in

    /** type 1 上班 / 0 下班 at gpsx/gpsy (address ...); the vehicle's clock state ("type") follows it. */
    private Reply signIn(Request req) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        if (vhc == null) {
            return noVehicle(req);
        }
        int type = req.intVal("type");
        if (req.dbl("gpsx") == null || req.dbl("gpsy") == null || req.str("address") == null || type < 0 || type > 1) {
            return Reply.fail("打卡信息不全");
        }
        Map<String, Object> sign = new LinkedHashMap<>(req.params);
        sign.put("vhcId", vhc.get("id"));
        sign.put("type", type);
        Date now = new Date();
        sign.put("day", new SimpleDateFormat("yyyy-MM-dd").format(now));
        sign.put("date", new SimpleDateFormat("HH:mm:ss").format(now));
        store.insert("signs", sign);
        vhc.put("type", type == 1 ? "上班" : "下班");
        return Reply.ok();
    }

    /** Today's signs of the vehicle: [{date, type}], oldest first. */
    private Reply listSignInfo(Request req) {
        Map<String, Object> vhc = vehicle(req, "vhcId");
        if (vhc == null) {
            return noVehicle(req);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<Map<String, Object>> signs = new ArrayList<>();
        for (Map<String, Object> sign : store.list("signs", "vhcId", vhc.get("id"))) {
            if (today.equals(sign.get("day"))) {
                signs.add(sign);
            }
        }
        return Reply.ok(signs);
    }

    // ---------------------------------------------------------------- suggestions

    /**
     * q: JSON {"q": {"<field>__eq": value, ...}, "start": offset, "limit": rows}; a field "a__b" is the row key
     * "aB" (user__id -> userId). Only the logged-in user's suggestions.
     */
    @SuppressWarnings("unchecked")
    private Reply listSuggest(Request req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Reply.needLogin();
        }
        Map<String, Object> query = Store.parseObject(req.str("q"));
        Map<String, Object> filter = (Map<String, Object>) query.get("q");
        List<Map<String, Object>> found = new ArrayList<>();
        rows:
        for (Map<String, Object> row : store.list("suggests", "userId", user.get("id"))) {
            for (Map.Entry<String, Object> f : filter.entrySet()) {
                String[] path = f.getKey().replaceFirst("__eq$", "").split("__");
                StringBuilder key = new StringBuilder(path[0]);
                for (int i = 1; i < path.length; i++) {
                    key.append(Character.toUpperCase(path[i].charAt(0))).append(path[i].substring(1));
                }
                if (!Store.same(row.get(key.toString()), f.getValue())) {
                    continue rows;
                }
            }
            found.add(row);
        }
        int start = Math.min(found.size(), query.get("start") instanceof Number ? ((Number) query.get("start")).intValue() : 0);
        int limit = query.get("limit") instanceof Number ? ((Number) query.get("limit")).intValue() : found.size();
        return Reply.ok(found.subList(start, Math.min(found.size(), start + limit)));
    }

    /**
     * {content, vhcId, mode, orderId (optional: the vehicle's order), type (0 dangerous goods report, 1 complaint)}:
     * a new suggestion (status 新建); a report or complaint becomes the order's reportId / complainId. data: its id.
     */
    private Reply saveSuggest(Request req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Reply.needLogin();
        }
        String content = req.str("content");
        if (content == null || content.trim().isEmpty()) {
            return Reply.fail("内容不能为空");
        }
        Map<String, Object> order = null;
        if (req.str("orderId") != null) {
            Map<String, Object> vhc = vehicle(req, "vhcId");
            order = store.get("orders", req.intVal("orderId"));
            if (vhc == null || order == null || !Store.same(order.get("vhcId"), vhc.get("id"))) {
                return Reply.fail("运单不存在");
            }
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.get("id"));
        row.put("vhcId", req.intVal("vhcId"));
        row.put("mode", req.intVal("mode"));
        row.put("user", user.get("realName") != null ? user.get("realName") : user.get("mobile"));
        row.put("content", content.trim());
        row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        row.put("status", "新建");
        row.put("orderId", order == null ? null : order.get("id"));
        row.put("type", req.str("type") == null ? null : req.intVal("type"));
        store.insert("suggests", row);
        if (order != null && req.str("type") != null) {
            order.put(req.intVal("type") == 0 ? "reportId" : "complainId", row.get("id"));
        }
        return Reply.ok(row.get("id"));
    }

    // ---------------------------------------------------------------- changing the registered mobile

    /** The logged-in user when "mobile" is his, else null. */
    private static Map<String, Object> owner(Request req, String mobile) {
        Map<String, Object> user = req.user();
        return user != null && Store.same(user.get("mobile"), mobile) ? user : null;
    }

    private Reply changeMobileSendVerify(Request req) {
        if (owner(req, req.str("mobile")) == null) {
            return Reply.fail("手机号与账号不符");
        }
        store.newSmsCode(req.str("mobile"));
        return Reply.ok(true);
    }

    private Reply changeMobileCheckVerify(Request req) {
        Map<String, Object> user = owner(req, req.str("mobile"));
        if (user == null || !store.checkSmsCode(req.str("mobile"), req.str("verify"))) {
            return Reply.fail("验证码错误");
        }
        synchronized (oldMobileChecked) {
            oldMobileChecked.add(user.get("id"));
        }
        return Reply.ok(true);
    }

    /** The reason the user cannot move to new_mobile, or null. */
    private String refuseNewMobile(Map<String, Object> user, String mobile) {
        if (user == null) {
            return "手机号与账号不符";
        }
        synchronized (oldMobileChecked) {
            if (!oldMobileChecked.contains(user.get("id"))) {
                return "请先验证原手机号";
            }
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return "手机号格式错误";
        }
        return store.find("users", "mobile", mobile) != null ? "该手机号已注册" : null;
    }

    private Reply changeMobileNewVerify(Request req) {
        String refused = refuseNewMobile(owner(req, req.str("old_mobile")), req.str("new_mobile"));
        if (refused != null) {
            return Reply.fail(refused);
        }
        store.newSmsCode(req.str("new_mobile"));
        return Reply.ok(true);
    }

    /** userId, new_mobile, verify (the code sent to new_mobile): the user and his driver rows take the new mobile. */
    private Reply changeMobile(Request req) {
        Map<String, Object> user = req.user();
        String mobile = req.str("new_mobile");
        String refused = refuseNewMobile(user != null && Store.same(user.get("id"), req.intVal("userId")) ? user : null, mobile);
        if (refused != null) {
            return Reply.fail(refused);
        }
        if (!store.checkSmsCode(mobile, req.str("verify"))) {
            return Reply.fail("验证码错误");
        }
        for (Map<String, Object> driver : store.list("drivers", "mobile", user.get("mobile"))) {
            driver.put("mobile", mobile);
        }
        user.put("mobile", mobile);
        synchronized (oldMobileChecked) {
            oldMobileChecked.remove(user.get("id"));
        }
        return Reply.ok(true);
    }

    // ---------------------------------------------------------------- push records

    /** id: the vehicle; data [{no, fromcity, tocity, createTime}] of the orders pushed to it. */
    private Reply getPushOrderById(Request req) {
        Map<String, Object> vhc = vehicle(req, "id");
        return vhc == null ? noVehicle(req) : Reply.ok(store.list("pushes", "vhcId", vhc.get("id")));
    }
}
