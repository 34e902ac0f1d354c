// Backend stand-in (see BackendServer), the transport of a running order (an OrderApi order taken by the
// driver's vehicle): its detail, signing in near its addresses and load/unload confirmation (status 10 -> 20
// at the pickup), the shipper's address changes (rpc orderService.modifyAddr), the contract PDF
// (download/getProtocol), the trace (getOrderSimple, findOrderRoute from the vehicle's location reports and
// sign-ins), run photos, pound weights and slips, and the driver's comment on the platform with its config
// (rpc commentService.getCommentCfg).
// Tables: addrChanges {orderId, newDeli, newArri, status 0 pending / 1 accepted / -1 refused}, signIns,
// orderPics {orderId, type, uuid, status}, comments {orderId, scoreIds, cmt, reply (the platform's)}, commentCfgs
// {kind V2P/P2V, item, score, name}. On the order: pound weights and slip file ids (deliWeight, deliPounds,
// arri...), the shipper's comment (S2V [{name, score}], S2V_COMMENT) and the driver's reply to it (S2V_REPLY).
// An order address's id is its place in orderAddress, from 1.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the driver's running-order routes on the server, and keeps all state as Store rows or
 * as keys written straight into the shared order map. Most handlers first pass the order through
 * myOrder, which keeps it only when its vhcId matches the running vehicle of the logged-in user;
 * otherwise they answer needLogin or failure 1002. A pickup sign-in or a type-0 load moves an
 * order from status 10 to 20. Order addresses are chosen by their 1-based place in orderAddress,
 * and a sign-in must fall within 3000 m by haversine distance. The constructor seeds 20 comment
 * configurations: five levels for each of three V2P items and one P2V item.
 */
public class TransportApi {
    /** How near (metres) the driver must be to an order address to sign in there. */
    static final double NEAR_METERS = 3000;
    private static final String[] LEVELS = {"很差", "较差", "一般", "满意", "非常满意"};
    /** upLoadOrderRunPic key -> picture type */
    private static final String[][] PIC_TYPES = {{"deliPicIds", "TD_ATTA_DELI"}, {"delBillPicIds", "TD_ATTA_DELBILL"},
            {"arriPicIds", "TD_ATTA_ARRI"}, {"receiptPicIds", "TD_ATTA_RECEIPT"}};

    private final BackendServer server;
    private final Store store;

    TransportApi(BackendServer server) {
        this.server = server;
        store = server.store;
        server.route("api/getRunOrderDetail", this::getRunOrderDetail);
        server.route("api/findNearAddr", this::findNearAddr);
        server.route("api/signInOrder", this::signInOrder);
        server.route("api/loadOrder", this::loadOrder);
        server.route("rpc/orderService.modifyAddr", this::modifyAddr);
        server.route("download/getProtocol", this::getProtocol);
        server.route("api/getOrderSimple", this::getOrderSimple);
        server.route("api/findOrderRoute", this::findOrderRoute);
        server.route("api/getOrderRunPic", this::getOrderRunPic);
        server.route("api/upLoadOrderRunPic", this::upLoadOrderRunPic);
        server.route("api/getPoundPic", this::getPoundPic);
        server.route("api/upLoadPoundPic", this::upLoadPoundPic);
        server.route("rpc/commentService.getCommentCfg", this::getCommentCfg);
        server.route("api/getOrderComment", this::getOrderComment);
        server.route("api/cmtV2P", this::cmtV2P);
        server.route("api/vhcReply", this::vhcReply);
        for (String item : new String[]{"服务态度", "结算速度", "平台操作"}) {
            addCfgs("V2P", item);
        }
        addCfgs("P2V", "平台评价");
    }

    /** The shipper moves the order's first pickup / unloading address (null: unchanged) to {address, gpsx, gpsy}. */
    public Map<String, Object> changeAddress(Object orderId, Map<String, Object> newDeli, Map<String, Object> newArri) {
        Map<String, Object> chg = new LinkedHashMap<>();
        chg.put("orderId", orderId);
        chg.put("newDeli", newDeli);
        chg.put("newArri", newArri);
        chg.put("status", 0);
        return store.insert("addrChanges", chg);
    }

    // ---------------------------------------------------------------- the running order

    /** {orderId}: RunOrderDetail; no data when the order is not the vehicle's (the app shows it as failed). */
    private Reply getRunOrderDetail(Request req) {
        if (vehicle(req) == null) {
            return Reply.needLogin();
        }
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return Reply.ok();
        }
        Map<String, Object> detail = new LinkedHashMap<>(order);
        detail.put("fromcode", order.get("fromCode"));
        detail.put("tocode", order.get("toCode"));
        detail.put("prcId", order.get("id"));
        detail.put("shipper_id", order.get("shipperId"));
        detail.put("realPay", order.get("dealAmount") != null ? order.get("dealAmount") : order.get("price"));
        Map<String, Object> shipper = store.get("shippers", order.get("shipperId"));
        if (shipper != null) {
            Map<String, Object> repute = new LinkedHashMap<>();
            repute.put("shipperName", shipper.get("name"));
            repute.put("rate", shipper.get("rate"));
            detail.put("repute", repute);
        }
        for (Map<String, Object> chg : store.list("addrChanges", "orderId", order.get("id"))) {
            if (Store.same(chg.get("status"), 0)) {
                Map<String, Object> add = new LinkedHashMap<>();
                add.put("chg_id", chg.get("id"));
                add.put("oldAddr_deli", firstAddr(order, 0).get("address"));
                add.put("oldAddr_arri", firstAddr(order, 1).get("address"));
                add.put("newAddr_deli", (chg.get("newDeli") == null ? firstAddr(order, 0) : (Map<?, ?>) chg.get("newDeli")).get("address"));
                add.put("newAddr_arri", (chg.get("newArri") == null ? firstAddr(order, 1) : (Map<?, ?>) chg.get("newArri")).get("address"));
                detail.put("add_chg", add);
                detail.put("chg_id", chg.get("id"));
                detail.put("chg_show", true);
                detail.put("chg_status_name", "地址调整待确认");
            }
        }
        return Reply.ok(detail);
    }

    /** {orderId, gpsx, gpsy}: ClockAddress {id, region, street} of the order's addresses near the position. */
    private Reply findNearAddr(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        List<Map<String, Object>> near = new ArrayList<>();
        List<Map<String, Object>> addrs = addresses(order);
        for (int i = 0; i < addrs.size(); i++) {
            Map<String, Object> a = addrs.get(i);
            if (near(a, req)) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", i + 1);
                c.put("region", Store.same(a.get("type"), 0) ? "提货：" : "卸货：");
                c.put("street", a.get("address"));
                near.add(c);
            }
        }
        return near.isEmpty() ? Reply.fail("您不在运单的装卸货地址附近") : Reply.ok(near);
    }

    /** {orderId, addrId, driverId, gpsx, gpsy, province, city, area, address}: signs in near the order address. */
    private Reply signInOrder(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        List<Map<String, Object>> addrs = addresses(order);
        int i = req.intVal("addrId") - 1;
        if (i < 0 || i >= addrs.size()) {
            return Reply.fail("打卡地址不存在");
        }
        if (!near(addrs.get(i), req)) {
            return Reply.fail("您不在该地址附近，不能打卡");
        }
        arrive(order, req, "addr" + (i + 1), ((Number) addrs.get(i).get("type")).intValue());
        return Reply.ok();
    }

    /** {orderId, vhcId, userId, type 0 load / 1 unload, gpsx, gpsy, province, city, area, address, source}. */
    private Reply loadOrder(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        if (req.dbl("gpsx") == null || req.dbl("gpsy") == null) {
            return Reply.fail("没有位置");
        }
        arrive(order, req, req.intVal("type") == 0 ? "load" : "unload", req.intVal("type"));
        return Reply.ok();
    }

    /** Records where and when the vehicle was; at a pickup (type 0) a taken order becomes loaded (20). */
    private void arrive(Map<String, Object> order, Request req, String kind, int type) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("orderId", order.get("id"));
        s.put("vhcId", order.get("vhcId"));
        s.put("kind", kind);
        s.put("gpsx", req.dbl("gpsx"));
        s.put("gpsy", req.dbl("gpsy"));
        s.put("address", req.str("address"));
        s.put("time", now());
        store.insert("signIns", s);
        if (type == 0 && Store.same(order.get("status"), 10)) {
            order.put("status", 20);
        }
    }

    /** rpc {chgId, accept}: the driver accepts (the order's addresses change) or refuses the shipper's change. */
    private Reply modifyAddr(Request req) {
        Map<String, Object> chg = store.get("addrChanges", req.intVal("chgId"));
        Map<String, Object> order = chg == null ? null : myOrder(req, store.get("orders", chg.get("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        if (!Store.same(chg.get("status"), 0)) {
            return Reply.fail("该调整已处理");
        }
        boolean accept = "true".equals(req.str("accept"));
        chg.put("status", accept ? 1 : -1);
        for (int type = 0; accept && type < 2; type++) {
            Object to = chg.get(type == 0 ? "newDeli" : "newArri");
            if (to != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> newAddr = (Map<String, Object>) to;
                firstAddr(order, type).putAll(newAddr);
            }
        }
        return Reply.ok().put("msg", accept ? "已同意运单调整" : "已拒绝运单调整");
    }

    /** {prcId (the order's id), download}: the transport contract of the order as a one-page PDF. */
    private Reply getProtocol(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("prcId")));
        if (order == null) {
            return noOrder(req);
        }
        Object amount = order.get("dealAmount") != null ? order.get("dealAmount") : order.get("price");
        return Reply.file("application/pdf", pdf("Transport Agreement", "Order No: " + order.get("no"),
                "Route: " + order.get("fromCode") + " -> " + order.get("toCode") + ", " + order.get("mileage") + " km",
                "Shipper: #" + order.get("shipperId") + "    Carrier vehicle: #" + order.get("vhcId"),
                "Freight: " + amount + " CNY", "Date: " + now()));
    }

    // ---------------------------------------------------------------- trace

    /** {no}: OrderTrace: the order, vehicle and driver, the time span and the load / unload points. */
    private Reply getOrderSimple(Request req) {
        Map<String, Object> order = myOrder(req, store.find("orders", "no", req.str("no")));
        if (order == null) {
            return noOrder(req);
        }
        Map<String, Object> vhc = store.get("vehicles", order.get("vhcId"));
        Map<String, Object> user = store.get("users", vhc.get("userId"));
        Map<String, Object> driver = store.find("drivers", "vhcId", vhc.get("id"));
        Map<String, Object> trace = new LinkedHashMap<>();
        trace.put("no", order.get("no"));
        int status = ((Number) order.get("status")).intValue();
        trace.put("status", status >= 30 ? "已完成" : status >= 20 ? "已装货" : "待装货");
        trace.put("deliRegion", order.get("fromcity"));
        trace.put("arriRegion", order.get("tocity"));
        trace.put("plate", vhc.get("plate"));
        trace.put("driverName", driver != null && driver.get("name") != null ? driver.get("name") : user.get("realName"));
        trace.put("mobile", user.get("mobile"));
        trace.put("beginTime", firstAddr(order, 0).get("deli_time"));
        trace.put("endTime", now());
        Map<String, Object> addrs = new LinkedHashMap<>();
        addrs.put("loadAddr", point(firstAddr(order, 0)));
        addrs.put("unloadAddr", point(firstAddr(order, 1)));
        trace.put("addrs", addrs);
        return Reply.ok(trace);
    }

    /**
     * {qParams: {"q": {orderId, beginTime, endTime, gps_type "1,2,"}, start, limit}}: OrderRoute points between the
     * times, oldest first; start (offset) and limit, when given, page them. Only the app reports positions here (gps_type 1): the vehicle's fixes and sign-ins.
     */
    private Reply findOrderRoute(Request req) {
        Map<String, Object> query = Store.parseObject(req.str("qParams"));
        Map<?, ?> q = (Map<?, ?>) query.get("q");
        Map<String, Object> order = myOrder(req, store.get("orders", q.get("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        List<Map<String, Object>> points = new ArrayList<>();
        if (Arrays.asList(String.valueOf(q.get("gps_type")).split(",")).contains("1")) {
            List<Map<String, Object>> fixes = store.list("vhcLocs", "vhcId", order.get("vhcId"));
            fixes.addAll(store.list("signIns", "orderId", order.get("id")));
            for (Map<String, Object> fix : fixes) {
                Object at = fix.containsKey("locTime") ? fix.get("locTime") : fix.get("time");
                String time = at == null ? "" : at.toString().replace('/', '-');
                String minute = time.length() > 16 ? time.substring(0, 16) : time;
                if (!time.isEmpty() && minute.compareTo(q.get("beginTime").toString()) >= 0
                        && minute.compareTo(q.get("endTime").toString()) <= 0) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("address", fix.get("address"));
                    p.put("gpsTime", time);
                    p.put("createTime", time);
                    p.put("gpsX", fix.get("gpsx"));
                    p.put("gpsY", fix.get("gpsy"));
                    p.put("source", "APP定位");
                    points.add(p);
                }
            }
        }
        points.sort((a, b) -> a.get("gpsTime").toString().compareTo(b.get("gpsTime").toString()));
        int start = Math.min(points.size(), query.get("start") instanceof Number ? ((Number) query.get("start")).intValue() : 0);
        int limit = query.get("limit") instanceof Number ? ((Number) query.get("limit")).intValue() : points.size();
        return Reply.ok(points.subList(start, Math.min(points.size(), start + limit)));
    }

    // ---------------------------------------------------------------- photos and pound slips

    /** {orderId}: PicObject {type, uuid, filePath, status} of the order's run photos. */
    private Reply getOrderRunPic(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        List<Map<String, Object>> pics = new ArrayList<>();
        for (Map<String, Object> pic : store.list("orderPics", "orderId", order.get("id"))) {
            Map<String, Object> p = new LinkedHashMap<>(pic);
            p.put("filePath", server.url() + "filestorage/" + pic.get("uuid"));
            pics.add(p);
        }
        return Reply.ok(pics);
    }

    /** {orderId, userId, deliPicIds, delBillPicIds, arriPicIds, receiptPicIds}: adds the uploaded files (guids). */
    private Reply upLoadOrderRunPic(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        List<Map<String, Object>> pics = new ArrayList<>();
        for (String[] type : PIC_TYPES) {
            List<Map<String, Object>> files = files(req, type[0], "guid");
            if (files == null) {
                return Reply.fail("图片不存在，请重新上传");
            }
            for (Map<String, Object> file : files) {
                Map<String, Object> pic = new LinkedHashMap<>();
                pic.put("orderId", order.get("id"));
                pic.put("type", type[1]);
                pic.put("uuid", file.get("guid"));
                pic.put("status", 0);
                pics.add(pic);
            }
        }
        if (pics.isEmpty()) {
            return Reply.fail("请上传图片信息");
        }
        for (Map<String, Object> pic : pics) {
            store.insert("orderPics", pic);
        }
        return Reply.ok();
    }

    /** {orderId}: PoundPic {deliWeight, arriWeight, deli_pounds, arri_pounds: [{fileId, uuid, filePath, status}]}. */
    private Reply getPoundPic(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        Map<String, Object> pic = new LinkedHashMap<>();
        for (String side : new String[]{"deli", "arri"}) {
            pic.put(side + "Weight", order.get(side + "Weight"));
            List<Map<String, Object>> pounds = new ArrayList<>();
            for (Object id : order.containsKey(side + "Pounds") ? (List<?>) order.get(side + "Pounds") : new ArrayList<>()) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("fileId", id);
                p.put("uuid", store.get("files", id).get("guid"));
                p.put("filePath", server.url() + "filestorage/" + p.get("uuid"));
                p.put("status", 0);
                pounds.add(p);
            }
            pic.put(side + "_pounds", pounds);
        }
        return Reply.ok(pic);
    }

    /** {orderId, userId, deliWeight, deliPicIds, arriWeight, arriPicIds}: the weights and slips (file ids), replaced. */
    private Reply upLoadPoundPic(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("orderId")));
        if (order == null) {
            return noOrder(req);
        }
        Double deli = req.dbl("deliWeight");
        Double arri = req.dbl("arriWeight");
        boolean hasArri = req.str("arriWeight") != null && !req.str("arriWeight").trim().isEmpty();
        List<Map<String, Object>> deliFiles = files(req, "deliPicIds", "id");
        List<Map<String, Object>> arriFiles = files(req, "arriPicIds", "id");
        if (deli == null || deli <= 0 || hasArri && (arri == null || arri <= 0)) {
            return Reply.fail("吨位不正确");
        }
        if (deliFiles == null || arriFiles == null) {
            return Reply.fail("磅单图片不存在，请重新上传");
        }
        if (deliFiles.isEmpty() || hasArri && arriFiles.isEmpty()) {
            return Reply.fail(deliFiles.isEmpty() ? "请上传提货磅单图片" : "请上传卸货磅单图片");
        }
        order.put("deliWeight", deli);
        order.put("arriWeight", arri);
        order.put("deliPounds", ids(deliFiles));
        order.put("arriPounds", ids(arriFiles));
        return Reply.ok();
    }

    /** The files named (by key) in the comma list of the request's field, each uploaded by the user; null if one is not. */
    private List<Map<String, Object>> files(Request req, String field, String key) {
        List<Map<String, Object>> files = new ArrayList<>();
        for (String id : String.valueOf(req.params.getOrDefault(field, "")).split(",")) {
            Map<String, Object> file = id.trim().isEmpty() ? null : store.find("files", key, id.trim());
            if (file == null && !id.trim().isEmpty() || file != null && !Store.same(file.get("userId"), req.user().get("id"))) {
                return null;
            }
            if (file != null) {
                files.add(file);
            }
        }
        return files;
    }

    private static List<Object> ids(List<Map<String, Object>> rows) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            ids.add(row.get("id"));
        }
        return ids;
    }

    // ---------------------------------------------------------------- comments

    private void addCfgs(String kind, String item) {
        for (int star = 1; star <= LEVELS.length; star++) {
            Map<String, Object> cfg = new LinkedHashMap<>();
            cfg.put("kind", kind);
            cfg.put("item", item);
            cfg.put("score", star);
            cfg.put("name", LEVELS[star - 1]);
            store.insert("commentCfgs", cfg);
        }
    }

    /** rpc: CommentCfgs {p2V: [cfg], v2P: {item: [cfg by star]}}, cfg {id, score, name}. */
    private Reply getCommentCfg(Request req) {
        List<Map<String, Object>> p2v = new ArrayList<>();
        Map<String, List<Map<String, Object>>> v2p = new LinkedHashMap<>();
        for (Map<String, Object> cfg : store.all("commentCfgs")) {
            Map<String, Object> c = new LinkedHashMap<>(cfg);
            c.keySet().retainAll(Arrays.asList("id", "score", "name"));
            if ("P2V".equals(cfg.get("kind"))) {
                p2v.add(c);
            } else {
                v2p.computeIfAbsent((String) cfg.get("item"), k -> new ArrayList<>()).add(c);
            }
        }
        Map<String, Object> cfgs = new LinkedHashMap<>();
        cfgs.put("p2V", p2v);
        cfgs.put("v2P", v2p);
        return Reply.ok(cfgs);
    }

    /** {order_id, shipper_id}: OrderComments: the driver's V2P rating and comment with the platform's reply, the shipper's S2V. */
    private Reply getOrderComment(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("order_id")));
        if (order == null) {
            return noOrder(req);
        }
        Map<String, Object> c = store.find("comments", "orderId", order.get("id"));
        List<Map<String, Object>> v2p = new ArrayList<>();
        for (Object id : c == null ? new ArrayList<>() : (List<?>) c.get("scoreIds")) {
            Map<String, Object> cfg = store.get("commentCfgs", id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("name", cfg.get("item"));
            row.put("score", cfg.get("score"));
            v2p.add(row);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("V2P", v2p);
        data.put("V2P_COMMENT", c == null ? null : c.get("cmt"));
        data.put("V2P_REP", c == null ? null : c.get("reply"));// the platform's reply
        data.put("S2V", order.containsKey("S2V") ? order.get("S2V") : new ArrayList<>());
        data.put("S2V_COMMENT", order.get("S2V_COMMENT"));
        return Reply.ok(data);
    }

    /** {order_id, scoreIds (one V2P level per item), cmt, username}: the driver rates the platform once, after the transport. */
    private Reply cmtV2P(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("order_id")));
        if (order == null) {
            return noOrder(req);
        }
        if (((Number) order.get("status")).intValue() < 30) {
            return Reply.fail("运单完成后才能评价");
        }
        if (store.find("comments", "orderId", order.get("id")) != null) {
            return Reply.fail("您已评价过该运单");
        }
        List<Object> ids = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        for (String id : String.valueOf(req.str("scoreIds")).split(",")) {
            Map<String, Object> cfg = store.get("commentCfgs", id.trim());
            if (cfg != null && "V2P".equals(cfg.get("kind")) && !items.contains(cfg.get("item"))) {
                ids.add(cfg.get("id"));
                items.add(cfg.get("item"));
            }
        }
        for (Map<String, Object> cfg : store.list("commentCfgs", "kind", "V2P")) {
            if (!items.contains(cfg.get("item"))) {
                return Reply.fail("平台评分不能为空");
            }
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("orderId", order.get("id"));
        c.put("scoreIds", ids);
        c.put("cmt", req.str("cmt"));
        c.put("username", req.str("username"));
        store.insert("comments", c);
        return Reply.ok(true);
    }

    /** {order_id, reply}: the driver's reply to the shipper's comment on him (S2V). */
    private Reply vhcReply(Request req) {
        Map<String, Object> order = myOrder(req, store.get("orders", req.intVal("order_id")));
        if (order == null) {
            return noOrder(req);
        }
        if (order.get("S2V") == null) {
            return Reply.fail("货主还未评价");
        }
        if (req.str("reply") == null || req.str("reply").trim().isEmpty()) {
            return Reply.fail("回复内容不能为空");
        }
        order.put("S2V_REPLY", req.str("reply"));
        return Reply.ok(true);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> vehicle(Request req) {
        Map<String, Object> user = req.user();
        return user == null ? null : server.auth.runningVehicle(user);
    }

    /** The order when it belongs to the logged-in driver's vehicle, else null. */
    private Map<String, Object> myOrder(Request req, Map<String, Object> order) {
        Map<String, Object> vhc = vehicle(req);
        return vhc != null && order != null && Store.same(order.get("vhcId"), vhc.get("id")) ? order : null;
    }

    private static Reply noOrder(Request req) {
        return req.user() == null ? Reply.needLogin() : Reply.fail(1002, "运单不存在");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> addresses(Map<String, Object> order) {
        Object list = order.get("orderAddress");
        return list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
    }

    /** The first address of the type (0 pickup, 1 unloading), or an empty one. */
    private static Map<String, Object> firstAddr(Map<String, Object> order, int type) {
        for (Map<String, Object> a : addresses(order)) {
            if (Store.same(a.get("type"), type)) {
                return a;
            }
        }
        return new LinkedHashMap<>();
    }

    private static Map<String, Object> point(Map<String, Object> addr) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("gpsX", addr.get("gpsx"));
        p.put("gpsY", addr.get("gpsy"));
        return p;
    }

    /** Whether the request's position (gpsx longitude, gpsy latitude) is within NEAR_METERS of the address. */
    private static boolean near(Map<String, Object> addr, Request req) {
        Double x = req.dbl("gpsx");
        Double y = req.dbl("gpsy");
        if (x == null || y == null || addr.get("gpsx") == null || addr.get("gpsy") == null) {
            return false;
        }
        double lat1 = Math.toRadians(y);
        double lat2 = Math.toRadians(((Number) addr.get("gpsy")).doubleValue());
        double dLon = Math.toRadians(((Number) addr.get("gpsx")).doubleValue() - x);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= NEAR_METERS;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A one-page PDF (Helvetica) with the lines; characters outside printable ASCII become "?". */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 60 780 Td 24 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
