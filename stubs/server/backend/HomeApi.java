// Backend stand-in (see BackendServer), the calls of the home, order and me tabs: pendingTip (badges),
// getVhcStatus, getVhcInfo, listAppBroadCast (banners) and the banner page (GET banner?id=), getShareOrderDetail
// (an order shared by another driver), checkDriverEbankWallet and getVhcIncome (income totals and records).
// Reads: banners {id, title, imageUrl, content} (shipper side), orders (see OrderApi), wallets and incomes (see WalletApi).
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeApi {
    private final BackendServer server;
    private final Store store;

    HomeApi(BackendServer server) {
        this.server = server;
        store = server.store;
        server.route("api/pendingTip", this::pendingTip);
        server.route("api/getVhcStatus", this::getVhcStatus);
        server.route("api/getVhcInfo", this::getVhcInfo);
        server.route("api/listAppBroadCast", this::listAppBroadCast);
        server.route("banner", this::banner);
        server.route("api/getShareOrderDetail", this::getShareOrderDetail);
        server.route("api/checkDriverEbankWallet", this::checkDriverEbankWallet);
        server.route("api/getVhcIncome", this::getVhcIncome);
    }

    /** The logged-in user's vehicle with the id the request gives under vhcId, or null. */
    private Map<String, Object> vehicle(Request req) {
        Map<String, Object> user = req.user();
        Map<String, Object> vhc = store.get("vehicles", req.intVal("vhcId"));
        return user == null || vhc == null || !Store.same(vhc.get("userId"), user.get("id")) ? null : vhc;
    }

    private static Reply noVehicle(Request req) {
        return req.user() == null ? Reply.needLogin() : Reply.fail("车辆不存在");
    }

    /** recommand: the orders the vehicle's waiting list shows; order: those of them assigned to it alone (not taken yet). */
    private Reply pendingTip(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return noVehicle(req);
        }
        List<Map<String, Object>> waiting = server.orders.waitingOrders(vhc.get("id"));
        int order = 0;
        for (Map<String, Object> o : waiting) {
            order += o.get("vhcId") != null ? 1 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("recommand", waiting.size());
        data.put("order", order);
        return Reply.ok(data);
    }

    /** The vehicle with its owner's and driver's fields, as login gives it (AuthApi.vhcInfo). */
    private Reply getVhcInfo(Request req) {
        Map<String, Object> vhc = vehicle(req);
        return vhc == null ? noVehicle(req) : Reply.ok(server.auth.vhcInfo(req.user(), vhc));
    }

    /** status of the vehicle, driver_status of its driver (0 first certification, 1 certified, -1 review failed, -2 expired certificates). */
    private Reply getVhcStatus(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return noVehicle(req);
        }
        Map<String, Object> driver = store.find("drivers", "vhcId", vhc.get("id"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", vhc.get("status"));
        data.put("driver_status", driver == null ? null : driver.get("status"));
        return Reply.ok(data);
    }

    private Reply listAppBroadCast(Request req) {
        return Reply.ok(store.all("banners"));
    }

    /** The page a banner links to: its title, picture and text. */
    private Reply banner(Request req) {
        Map<String, Object> b = store.get("banners", req.intVal("id"));
        if (b == null) {
            Reply r = Reply.fail(404, "广告不存在");
            r.status = 404;
            return r;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(b.get("title")) + "</title></head><body><h3>"
                + esc(b.get("title")) + "</h3><img src=\"" + esc(b.get("imageUrl")) + "\" width=\"100%\"/><p>"
                + esc(b.get("content")) + "</p></body></html>";
        return Reply.file("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(Object s) {
        return s == null ? "" : s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** id: the order, user_Id: the user who shared it (the share code holds both). */
    private Reply getShareOrderDetail(Request req) {
        Map<String, Object> order = store.get("orders", req.str("id"));
        if (order == null || store.get("users", req.str("user_Id")) == null) {
            return Reply.fail("分享的运单不存在");
        }
        return Reply.ok(order);
    }

    /** data true when the driver (one of the logged-in user's) has an e-wallet. */
    private Reply checkDriverEbankWallet(Request req) {
        Map<String, Object> user = req.user();
        Map<String, Object> driver = store.get("drivers", req.intVal("driverId"));
        if (user == null || driver == null || !Store.same(driver.get("userId"), user.get("id"))) {
            return user == null ? Reply.needLogin() : Reply.fail("司机不存在");
        }
        return Reply.ok(store.find("wallets", "driverId", driver.get("id")) != null);
    }

    /** The vehicle's freight: paid and unpaid sums and the records, list [{order_id, ord_no, ..., amount, paid}]. */
    private Reply getVhcIncome(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return noVehicle(req);
        }
        double paid = 0;
        double unpaid = 0;
        List<Map<String, Object>> list = store.list("incomes", "vhcId", vhc.get("id"));
        for (Map<String, Object> income : list) {
            double amount = ((Number) income.get("amount")).doubleValue();
            if (Boolean.TRUE.equals(income.get("paid"))) {
                paid += amount;
            } else {
                unpaid += amount;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("paid", paid);
        data.put("unpaid", unpaid);
        data.put("list", list);
        return Reply.ok(data);
    }
}
