// Backend stand-in (see BackendServer), orders from shippers: the waiting list, the order detail with the
// vehicle's own quote, quoting, one-price take, quote ranking, withdrawing a quote, declining, the running /
// finished / failed lists (getLateOrder), the lists searched by order number, bulk orders taken by scanning
// their number, the shipper's information (getShipperInfo) and the vehicle's KPI (getVhcCredit) from the
// orders it took and the shippers' ratings on them (S2V).
// Tables: shippers, orders, quotes (one row per order and vehicle: q_Id), bulks; shippers.json fills them.
// Order status: 0 open, 10 taken (running), 20 loaded, 30 and above finished, below 0 cancelled by the shipper;
// vhcId/userId: the vehicle that took it (an open order with a vhcId is assigned to that vehicle only).
// Quote status (the app's quite_status): 0 not quoted, 1 quoted, 5 dealt with this vehicle, -1 declined,
// -2 quote withdrawn, -3 dealt with another vehicle, -5 closed before this vehicle quoted.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {
    /** The names of getVhcCredit's KPI rows: the share of taken orders finished (x5), the shippers' mean rating. */
    private static final String[] KPIS = {"运单完成率", "货主评价"};
    /** How many orders one vehicle may have open quotes on at a time. */
    static final int MAX_QUOTES = 3;
    /** The fields of an order that the lists show (the app's PushOrder / LateOrder). */
    private static final List<String> ROW = Arrays.asList("id", "no", "status", "fromcity", "tocity", "fromCode",
            "toCode", "goostype", "mileage", "ord_mode");

    private final BackendServer server;
    private final Store store;

    OrderApi(BackendServer server) {
        this.server = server;
        store = server.store;
        server.route("api/getPushOrderList", this::getPushOrderList);
        server.route("api/getPushOrderDetail", this::orderDetail);
        server.route("api/getFailOrderDetail", this::orderDetail);
        server.route("api/getOrderIsMaxQuote", this::getOrderIsMaxQuote);
        server.route("api/quotePushOrder", this::quotePushOrder);
        server.route("api/onePriceQuote", this::onePriceQuote);
        server.route("api/getOrderQuoteRanking", this::getOrderQuoteRanking);
        server.route("api/cancelOrderQuote", this::cancelOrderQuote);
        server.route("api/denyPushOrder", this::denyPushOrder);
        server.route("api/getLateOrder", this::getLateOrder);
        server.route("api/loadOmsOrderDetail", this::loadOmsOrderDetail);
        server.route("api/acceptDzOrderForApp", this::acceptDzOrderForApp);
        server.route("api/makeDealDzOrder", this::makeDealDzOrder);
        server.route("api/getShipperInfo", this::getShipperInfo);
        server.route("api/getVhcCredit", this::getVhcCredit);
    }

    /** A shipper publishes an order: the given fields over an open BID_VHC order of shipper 1. */
    public Map<String, Object> addOrder(Map<String, Object> fields) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("shipperId", 1);
        order.put("transname", "BID_VHC");
        order.put("status", 0);
        order.putAll(fields);
        store.insert("orders", order);
        order.putIfAbsent("no", String.format("YD%08d", (Integer) order.get("id")));
        return order;
    }

    /** The order goes to the vehicle at the amount (a take, or the shipper accepting a quote). */
    public void deal(Map<String, Object> order, Object vhcId, Object amount) {
        Map<String, Object> vhc = store.get("vehicles", vhcId);
        quote(order, vhcId);
        order.put("status", 10);
        order.put("vhcId", vhc.get("id"));
        order.put("userId", vhc.get("userId"));
        order.put("dealAmount", amount);
        for (Map<String, Object> q : store.list("quotes", "orderId", order.get("id"))) {
            if (Store.same(q.get("vhcId"), vhcId)) {
                q.put("status", 5);
            } else if (num(q, "status") >= 0) {
                q.put("status", -3);
            }
        }
    }

    /** Open orders for the vehicle: not assigned to another one, not declined or withdrawn by it. */
    public List<Map<String, Object>> waitingOrders(Object vhcId) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> order : store.all("orders")) {
            Map<String, Object> q = findQuote(order, vhcId);
            if (num(order, "status") == 0 && (order.get("vhcId") == null || Store.same(order.get("vhcId"), vhcId))
                    && (q == null || num(q, "status") >= 0)) {
                found.add(order);
            }
        }
        return found;
    }

    /** The vehicle's orders of a list tab: 1 running (taken, status 10-29), 2 finished (30 and above), 3 failed (quoted, gone to another or closed). */
    public List<Map<String, Object>> driverOrders(Object vhcId, int tab) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> order : store.all("orders")) {
            int status = num(order, "status");
            boolean mine = Store.same(order.get("vhcId"), vhcId);
            Map<String, Object> q = findQuote(order, vhcId);
            if (tab == 1 && mine && status >= 10 && status < 30 || tab == 2 && mine && status >= 30
                    || tab == 3 && !mine && status != 0 && q != null && q.get("amount") != null) {
                found.add(order);
            }
        }
        return found;
    }

    /** {userId, vhcId, rows, id, no}: PushOrder rows. */
    private Reply getPushOrderList(Request req) {
        Map<String, Object> vhc = vehicle(req);
        return vhc == null ? noVehicle(req) : Reply.ok(page(waitingOrders(vhc.get("id")), req));
    }

    /** {userId, vhcId, rows, status: 1 running, 2 finished, 3 failed, id, no}: LateOrder rows. */
    private Reply getLateOrder(Request req) {
        Map<String, Object> vhc = vehicle(req);
        return vhc == null ? noVehicle(req) : Reply.ok(page(driverOrders(vhc.get("id"), req.intVal("status")), req));
    }

    /** A logged-in driver without a vehicle has no orders; without a login the app must log in again. */
    private static Reply noVehicle(Request req) {
        return req.user() == null ? Reply.needLogin() : Reply.ok(new ArrayList<>());
    }

    /**
     * Highest id first; "id" (the last row the app holds) asks for the rows after it; "no" (a search) keeps the
     * orders whose number contains it; at most "rows".
     */
    private static List<Map<String, Object>> page(List<Map<String, Object>> orders, Request req) {
        orders.sort((a, b) -> num(b, "id") - num(a, "id"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            if (rows.size() < req.intVal("rows") && (req.intVal("id") == 0 || num(order, "id") < req.intVal("id"))
                    && (req.str("no") == null || String.valueOf(order.get("no")).contains(req.str("no")))) {
                Map<String, Object> row = new LinkedHashMap<>(order);
                row.keySet().retainAll(ROW);
                rows.add(row);
            }
        }
        return rows;
    }

    /** getPushOrderDetail / getFailOrderDetail {orderId, vhcId}: the order as OrderInfo reads it, with this vehicle's quote. */
    private Reply orderDetail(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> order = store.get("orders", req.intVal("orderId"));
        if (order == null) {
            return Reply.fail(1002, "运单不存在");
        }
        Map<String, Object> q = quote(order, vhc.get("id"));
        Map<String, Object> info = new LinkedHashMap<>(order);
        info.put("q_Id", q.get("id"));
        info.put("quite_status", q.get("status"));
        info.put("amount", q.get("amount"));
        info.put("action_Amount", isBid(order) ? order.get("dealAmount") : order.get("price"));
        Map<String, Object> taker = store.get("vehicles", order.get("vhcId"));
        info.put("action_plate", taker == null ? null : taker.get("plate"));
        Map<String, Object> shipper = store.get("shippers", order.get("shipperId"));
        if (shipper != null) {
            info.put("goodOwner", goodOwner(shipper));
        }
        Map<String, Object> account = new LinkedHashMap<>();
        Map<String, Object> wallet = store.find("wallets", "vhcId", vhc.get("id"));
        account.put("walletId", wallet == null ? null : wallet.get("id"));
        for (Map<String, Object> card : store.list("bankCards", "vhcId", vhc.get("id"))) {
            if (card.get("deleted") == null) {
                account.put("card_no", card.get("card_no"));
            }
        }
        info.put("account", account);
        List<?> addresses = order.get("orderAddress") == null ? new ArrayList<>() : (List<?>) order.get("orderAddress");
        info.put("orderAddress", addresses);
        for (Object a : addresses) {
            Map<?, ?> address = (Map<?, ?>) a;
            if (Store.same(address.get("type"), 0)) {
                info.put("gpsx", address.get("gpsx"));
                info.put("gpsy", address.get("gpsy"));
                break;
            }
        }
        return Reply.ok(info);
    }

    /** {shipperId}: the shipper's name and rating (OrderInfo.GoodOwner). */
    private Reply getShipperInfo(Request req) {
        Map<String, Object> shipper = store.get("shippers", req.intVal("shipperId"));
        return shipper == null ? Reply.fail(1002, "货主不存在") : Reply.ok(goodOwner(shipper));
    }

    private static Map<String, Object> goodOwner(Map<String, Object> shipper) {
        Map<String, Object> owner = new LinkedHashMap<>();
        owner.put("shipperName", shipper.get("name"));
        owner.put("rate", shipper.get("rate"));
        return owner;
    }

    /** {vhcId, orderId}: isDeny 1 when the vehicle already has MAX_QUOTES open quotes. */
    private Reply getOrderIsMaxQuote(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        int open = 0;
        for (Map<String, Object> q : store.list("quotes", "vhcId", vhc.get("id"))) {
            Map<String, Object> order = store.get("orders", q.get("orderId"));
            if (num(q, "status") == 1 && num(order, "status") == 0) {
                open++;
            }
        }
        Map<String, Object> permit = new LinkedHashMap<>();
        permit.put("isDeny", open >= MAX_QUOTES ? 1 : 0);
        permit.put("maxCount", MAX_QUOTES);
        return Reply.ok(permit);
    }

    /** {orderId, amount, vhcId, userId}: the vehicle's quote on an open bidding order. */
    private Reply quotePushOrder(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> order = store.get("orders", req.intVal("orderId"));
        if (order == null || !isBid(order) || num(order, "status") != 0) {
            return Reply.fail("该运单已不能报价");
        }
        Map<String, Object> q = quote(order, vhc.get("id"));
        Double amount = req.dbl("amount");
        if (num(q, "status") != 0) {
            return Reply.fail("您已处理过该运单");
        }
        if (amount == null || amount <= 0) {
            return Reply.fail("报价金额不正确");
        }
        q.put("status", 1);
        q.put("amount", amount);
        return Reply.ok();
    }

    /** {orderId, userId, vhcId, quote}: takes an open one-price order at its price; data: the order id. */
    private Reply onePriceQuote(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> order = store.get("orders", req.intVal("orderId"));
        if (order == null || isBid(order) || num(order, "status") != 0
                || order.get("vhcId") != null && !Store.same(order.get("vhcId"), vhc.get("id"))) {
            return Reply.fail("该运单已被抢");
        }
        if (num(quote(order, vhc.get("id")), "status") < 0) {
            return Reply.fail("您已处理过该运单");
        }
        if (!Store.same(req.dbl("quote"), ((Number) order.get("price")).doubleValue())) {
            return Reply.fail("运单价格已变更，请刷新");
        }
        deal(order, vhc.get("id"), order.get("price"));
        return Reply.ok(order.get("id"));
    }

    /** {id: orderId, vhcId}: the place of the vehicle's quote among the open ones, lowest price first. */
    private Reply getOrderQuoteRanking(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> order = store.get("orders", req.intVal("id"));
        Map<String, Object> mine = order == null ? null : findQuote(order, vhc.get("id"));
        if (mine == null || num(mine, "status") != 1) {
            return Reply.fail("您没有报价");
        }
        int rank = 1;
        for (Map<String, Object> q : store.list("quotes", "orderId", order.get("id"))) {
            if (num(q, "status") == 1 && ((Number) q.get("amount")).doubleValue() < ((Number) mine.get("amount")).doubleValue()) {
                rank++;
            }
        }
        return Reply.ok(rank);
    }

    /** {id: orderId, vhcId, userId}: withdraws the vehicle's quote on an open order. */
    private Reply cancelOrderQuote(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> order = store.get("orders", req.intVal("id"));
        Map<String, Object> q = order == null ? null : findQuote(order, vhc.get("id"));
        if (q == null || num(q, "status") != 1 || num(order, "status") != 0) {
            return Reply.fail("没有可撤销的报价");
        }
        q.put("status", -2);
        q.remove("amount");
        return Reply.ok();
    }

    /** {id: q_Id}: the vehicle declines an order it has not quoted on. */
    private Reply denyPushOrder(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> q = store.get("quotes", req.intVal("id"));
        if (q == null || !Store.same(q.get("vhcId"), vhc.get("id")) || num(q, "status") != 0) {
            return Reply.fail("该运单已处理");
        }
        q.put("status", -1);
        return Reply.ok();
    }

    /** {no}: the bulk order as OmsOrder reads it. */
    private Reply loadOmsOrderDetail(Request req) {
        Map<String, Object> bulk = store.find("bulks", "no", req.str("no"));
        if (bulk == null) {
            return Reply.fail(1002, "未找到该运单");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("loadAddr", bulk.get("loadAddr"));
        order.put("unloadAddr", bulk.get("unloadAddr"));
        order.put("mileage", bulk.get("mileage"));
        Map<String, Object> shipper = new LinkedHashMap<>(store.get("shippers", bulk.get("shipperId")));
        shipper.keySet().retainAll(Arrays.asList("id", "name"));
        order.put("shipper", shipper);
        Map<String, Object> data = new LinkedHashMap<>(bulk);
        data.put("bulk", Collections.singletonMap("id", bulk.get("id")));
        data.put("order", order);
        return Reply.ok(data);
    }

    /**
     * {bulk, vhc, gpsx, gpsy, deliTime, arriTime}: one truckload (singleWeight) of the bulk order's goods for the
     * vehicle, signed in where it stands: an order assigned to the vehicle; data: its id.
     */
    private Reply acceptDzOrderForApp(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> bulk = store.get("bulks", req.intVal("bulk"));
        if (bulk == null) {
            return Reply.fail("运单不存在");
        }
        if (req.dbl("gpsx") == null || req.dbl("gpsx") == 0 && req.dbl("gpsy") == 0) {
            return Reply.fail("未获取到您的位置，请打开定位后重试");
        }
        double load = ((Number) bulk.get("singleWeight")).doubleValue();
        for (Object g : (List<?>) bulk.get("goods")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> goods = (Map<String, Object>) g;
            double left = ((Number) goods.get("weightValid")).doubleValue();
            if (left >= load) {
                goods.put("weightValid", left - load);
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("shipperId", bulk.get("shipperId"));
                order.put("bulkId", bulk.get("id"));
                order.put("transname", "ASSIGN_VHC");
                order.put("vhcId", vhc.get("id"));
                order.put("goodsDes", goods.get("goods_name"));
                order.put("goostype", goods.get("goods_name"));
                order.put("weight", load);
                order.put("unit_price", bulk.get("unitPrice"));
                order.put("price", load * ((Number) bulk.get("unitPrice")).doubleValue());
                order.put("mileage", bulk.get("mileage"));
                order.put("fromcity", ((Map<?, ?>) bulk.get("loadAddr")).get("region"));
                order.put("tocity", ((Map<?, ?>) bulk.get("unloadAddr")).get("region"));
                order.put("orderAddress", Arrays.asList(address(0, bulk.get("loadAddr"), req.str("deliTime")),
                        address(1, bulk.get("unloadAddr"), req.str("arriTime"))));
                order.put("acceptGpsx", req.dbl("gpsx"));
                order.put("acceptGpsy", req.dbl("gpsy"));
                order = addOrder(order);
                order.put("no", bulk.get("no") + "-" + order.get("id"));
                return Reply.ok(order.get("id"));
            }
        }
        return Reply.fail("该运单余量不足");
    }

    /** {id}: the vehicle takes the order accepted from a bulk order; data: the order id. */
    private Reply makeDealDzOrder(Request req) {
        Map<String, Object> vhc = vehicle(req);
        if (vhc == null) {
            return Reply.needLogin();
        }
        Map<String, Object> order = store.get("orders", req.intVal("id"));
        if (order == null || num(order, "status") != 0 || !Store.same(order.get("vhcId"), vhc.get("id"))) {
            return Reply.fail("运单不存在或已成交");
        }
        deal(order, vhc.get("id"), order.get("price"));
        return Reply.ok(order.get("id"));
    }

    private static Map<String, Object> address(int type, Object place, String time) {
        Map<?, ?> p = (Map<?, ?>) place;
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("type", type);
        a.put("address", "" + p.get("region") + p.get("address"));
        a.put("gpsx", p.get("gpsX"));
        a.put("gpsy", p.get("gpsY"));
        a.put("deli_time", time);
        return a;
    }

    // ---------------------------------------------------------------- KPI

    /**
     * {vhcId} (the user's vehicle): VhcCredit {vhcCredit, vhcTdKpiDtl [{name, score, cp, compareStand}]}. Each KPI
     * (0-5) the vehicle has data for is compared with its average over all vehicles that have it (cp: the
     * difference); vhcCredit is the mean of the vehicle's KPIs, 0 without any.
     */
    private Reply getVhcCredit(Request req) {
        Map<String, Object> user = req.user();
        Map<String, Object> vhc = store.get("vehicles", req.intVal("vhcId"));
        if (user == null || vhc == null || !Store.same(vhc.get("userId"), user.get("id"))) {
            return user == null ? Reply.needLogin() : Reply.fail("车辆不存在");
        }
        Map<Integer, double[]> kpis = new HashMap<>();
        for (Map<String, Object> order : store.all("orders")) {
            if (order.get("vhcId") != null && num(order, "status") >= 10) {
                double[] c = kpis.computeIfAbsent(num(order, "vhcId"), k -> new double[4]);
                c[0]++;
                c[1] += num(order, "status") >= 30 ? 1 : 0;
                for (Object rating : order.get("S2V") == null ? new ArrayList<>() : (List<?>) order.get("S2V")) {
                    c[2] += ((Number) ((Map<?, ?>) rating).get("score")).doubleValue();
                    c[3]++;
                }
            }
        }
        kpis.replaceAll((k, c) -> new double[]{5 * c[1] / c[0], c[3] == 0 ? Double.NaN : c[2] / c[3]});
        double[] mine = kpis.getOrDefault(num(vhc, "id"), new double[]{Double.NaN, Double.NaN});
        List<Map<String, Object>> rows = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < KPIS.length; i++) {
            if (Double.isNaN(mine[i])) {
                continue;
            }
            double sum = 0;
            int n = 0;
            for (double[] k : kpis.values()) {
                sum += Double.isNaN(k[i]) ? 0 : k[i];
                n += Double.isNaN(k[i]) ? 0 : 1;
            }
            double score = round1(mine[i]);
            double stand = round1(sum / n);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", KPIS[i]);
            row.put("score", score);
            row.put("cp", round1(score - stand));
            row.put("compareStand", "平台平均" + stand + "分");
            rows.add(row);
            total += mine[i];
        }
        Map<String, Object> credit = new LinkedHashMap<>();
        credit.put("vhcCredit", rows.isEmpty() ? 0 : round1(total / rows.size()));
        credit.put("vhcTdKpiDtl", rows);
        return Reply.ok(credit);
    }

    private static double round1(double d) {
        return Math.round(d * 10) / 10.0;
    }

    /** The logged-in user's running vehicle, or null. */
    private Map<String, Object> vehicle(Request req) {
        Map<String, Object> user = req.user();
        return user == null ? null : server.auth.runningVehicle(user);
    }

    private Map<String, Object> findQuote(Map<String, Object> order, Object vhcId) {
        for (Map<String, Object> q : store.list("quotes", "orderId", order.get("id"))) {
            if (Store.same(q.get("vhcId"), vhcId)) {
                return q;
            }
        }
        return null;
    }

    /** The vehicle's quote row on the order, made when the vehicle first sees it. */
    private Map<String, Object> quote(Map<String, Object> order, Object vhcId) {
        Map<String, Object> q = findQuote(order, vhcId);
        if (q == null) {
            q = new LinkedHashMap<>();
            q.put("orderId", order.get("id"));
            q.put("vhcId", vhcId);
            q.put("status", num(order, "status") == 0 ? 0 : order.get("vhcId") != null ? -3 : -5);
            store.insert("quotes", q);
        }
        return q;
    }

    private static boolean isBid(Map<String, Object> order) {
        return "BID_VHC".equalsIgnoreCase(String.valueOf(order.get("transname")));
    }

    private static int num(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).intValue();
    }
}
