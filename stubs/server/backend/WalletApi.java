// Backend stand-in (see BackendServer), the driver's e-wallet, bank cards, withdrawals, unlock code and
// billing details. Tables:
//   ebanks      the card bound to a wallet: driverId, cardNo, cardUser, idCardNo
//   wallets     one per driver: driverId, vhcId, ebankId, ecardNo (virtual account), ecardUser, idCardNo
//   walletLogs  the wallet's entries: driverId, billType (1 转入, 2 出金, 3 入金), type, amt, cardUser,
//               cardNo, hostSerialNo, trAcdt; balance = entries in - entries out - pending withdrawals
//   withdraws   driverId, no, amount, cardUser, cardNo, ecardNo, createTime, statusValue/status (VhcBillStatusE)
//   bankCards   a vehicle's plain bank cards (saveEbank); lockCodes  unlock codes customer service gave out
//   incomes     an order's freight for a vehicle (from the shipper side): vhcId, order_id, ord_no, from_city,
//               to_city, deal_time, amount, paid, agent_name, dtl {fee group: [{typeName, amount}]}
// The e-wallet's SMS codes are kept per "<type>:<mobile>" (CREATE_VIR_ACC, MODIFY_VIR_ACC, SHIPPER_WITHDRAW).
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class WalletApi {
    static final String[] BILL_TYPES = {"", "转入", "出金", "入金"};
    static final String[] BILL_STATUS = {"", "待审核", "已提现", "已驳回"};
    static final long LOCK_CODE_MILLIS = 30 * 60 * 1000;

    private final BackendServer server;
    private final Store store;

    WalletApi(BackendServer server) {
        this.server = server;
        store = server.store;
        server.route("api/bank3Factors", this::bank3Factors);
        server.route("api/sendSmsCode", this::sendSmsCode);
        server.route("api/checkSmsCode", this::checkSmsCode);
        server.route("api/requestVerify", this::requestVerify);
        server.route("api/checkVerify", this::checkVerify);
        server.route("api/createDriverVirAcc", this::createDriverVirAcc);
        server.route("api/modifyDriverVirAcc", this::modifyDriverVirAcc);
        server.route("api/getDriverEbankWallet", this::getDriverEbankWallet);
        server.route("api/driverWithdraw", this::driverWithdraw);
        server.route("api/driverWithdrawList", this::driverWithdrawList);
        server.route("api/listDriverEbankWallet", this::listDriverEbankWallet);
        server.route("api/findEnum", this::findEnum);
        server.route("api/saveEbank", this::saveEbank);
        server.route("api/deleteEbank", this::deleteEbank);
        server.route("api/getVhcAccountInfo", this::getVhcAccountInfo);
        server.route("api/getVhcIncDtl", this::getVhcIncDtl);
        server.route("rpc/bankUnusualService.checkLockCode", this::checkLockCode);
    }

    /** A wallet entry (the shipper's freight paid in, a transfer out ...) with its serial number and time. */
    public Map<String, Object> addEntry(Object driverId, int billType, double amt, String cardUser, String cardNo) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("driverId", driverId);
        e.put("billType", billType);
        e.put("type", BILL_TYPES[billType]);
        e.put("amt", amt);
        e.put("cardUser", cardUser);
        e.put("cardNo", cardNo);
        e.put("trAcdt", now());
        store.insert("walletLogs", e);
        e.put("hostSerialNo", String.format("LS%010d", e.get("id")));
        return e;
    }

    /** Customer service gives the vehicle a 4-digit unlock code, valid for 30 minutes. */
    public String issueLockCode(Object vhcId) {
        Map<String, Object> lock = new LinkedHashMap<>();
        lock.put("vhcId", vhcId);
        lock.put("code", String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
        lock.put("time", System.currentTimeMillis());
        store.insert("lockCodes", lock);
        return (String) lock.get("code");
    }

    /** Available balance: entries in less entries out less the pending withdrawals, rounded to cents. */
    public double balance(Object driverId) {
        double sum = -frozen(driverId);
        for (Map<String, Object> e : store.list("walletLogs", "driverId", driverId)) {
            sum += (Store.same(e.get("billType"), 2) ? -1 : 1) * ((Number) e.get("amt")).doubleValue();
        }
        return Math.round(sum * 100) / 100.0;
    }

    private double frozen(Object driverId) {
        double sum = 0;
        for (Map<String, Object> w : store.list("withdraws", "driverId", driverId)) {
            sum += Store.same(w.get("statusValue"), 1) ? (Double) w.get("amount") : 0;
        }
        return sum;
    }

    /** The row of drivers/vehicles with the id when it belongs to the logged-in user, else null. */
    private Map<String, Object> own(Request req, String table, Object id) {
        Map<String, Object> user = req.user();
        Map<String, Object> row = id == null ? null : store.get(table, id);
        return user == null || row == null || !Store.same(row.get("userId"), user.get("id")) ? null : row;
    }

    private static Reply refuse(Request req) {
        return req.user() == null ? Reply.needLogin() : Reply.fail("无权操作该司机或车辆");
    }

    /** The three factors: a card number with a valid check digit, held by the user's certified name and ID. */
    private Reply bank3Factors(Request req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Reply.needLogin();
        }
        String cardNo = req.str("cardNo");
        if (cardNo == null || !cardNo.matches("\\d{12,19}") || !luhn(cardNo)) {
            return Reply.fail("银行卡号有误");
        }
        if (!Store.same(req.str("name"), user.get("realName")) || req.str("idNo") == null
                || !req.str("idNo").equalsIgnoreCase(String.valueOf(user.get("idcardNo")))) {
            return Reply.fail("户名、身份证号与实名认证信息不一致");
        }
        return Reply.ok(true);
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private Reply sendSmsCode(Request req) {
        if (req.user() == null) {
            return Reply.needLogin();
        }
        if (req.str("mobile") == null || req.str("mobile").isEmpty()) {
            return Reply.fail("手机号不能为空");
        }
        store.newSmsCode(req.str("type") + ":" + req.str("mobile"));
        return Reply.ok();
    }

    private Reply checkSmsCode(Request req) {
        if (!store.checkSmsCode(req.str("type") + ":" + req.str("mobile"), req.str("verify"))) {
            return Reply.fail("验证码错误");
        }
        return Reply.ok(true);
    }

    /** The code for the plain bank card goes to the vehicle's driver. */
    private Reply requestVerify(Request req) {
        Map<String, Object> vhc = own(req, "vehicles", req.params.get("vhcId"));
        if (vhc == null) {
            return refuse(req);
        }
        store.newSmsCode(String.valueOf(store.find("drivers", "vhcId", vhc.get("id")).get("mobile")));
        return Reply.ok();
    }

    private Reply checkVerify(Request req) {
        Map<String, Object> vhc = own(req, "vehicles", req.params.get("vhcId"));
        if (vhc == null) {
            return refuse(req);
        }
        String mobile = String.valueOf(store.find("drivers", "vhcId", vhc.get("id")).get("mobile"));
        return store.checkSmsCode(mobile, req.str("verify")) ? Reply.ok(true) : Reply.fail("验证码错误");
    }

    /** Opens the driver's wallet: ebank (JSON: cardUser, cardNo, idCardNo) becomes its bound card. */
    private Reply createDriverVirAcc(Request req) {
        Map<String, Object> driver = own(req, "drivers", req.params.get("driverId"));
        if (driver == null) {
            return refuse(req);
        }
        if (store.find("wallets", "driverId", driver.get("id")) != null) {
            return Reply.fail("已开通电子钱包");
        }
        openWallet(driver.get("id"), req.intVal("vhcId"), Store.parseObject(req.str("ebank")));
        return Reply.ok();
    }

    /** A new wallet (virtual account) for the driver with ebank {cardUser, cardNo, idCardNo} as its card. */
    public Map<String, Object> openWallet(Object driverId, int vhcId, Map<String, Object> ebank) {
        ebank.remove("id");
        ebank.put("driverId", driverId);
        store.insert("ebanks", ebank);
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("driverId", driverId);
        wallet.put("vhcId", vhcId);
        wallet.put("ebankId", ebank.get("id"));
        wallet.put("ecardUser", ebank.get("cardUser"));
        wallet.put("idCardNo", ebank.get("idCardNo"));
        store.insert("wallets", wallet);
        wallet.put("ecardNo", String.format("8888%012d", wallet.get("id")));
        return wallet;
    }

    /** A new card number (and holder) for the wallet's bound card, ebank JSON with its id. */
    private Reply modifyDriverVirAcc(Request req) {
        Map<String, Object> driver = own(req, "drivers", req.params.get("driverId"));
        if (driver == null) {
            return refuse(req);
        }
        Map<String, Object> wallet = store.find("wallets", "driverId", driver.get("id"));
        Map<String, Object> ebank = Store.parseObject(req.str("ebank"));
        if (wallet == null || !Store.same(wallet.get("ebankId"), ebank.get("id"))) {
            return Reply.fail("银行卡不存在");
        }
        Map<String, Object> stored = store.get("ebanks", wallet.get("ebankId"));
        stored.put("cardNo", ebank.get("cardNo"));
        stored.put("cardUser", ebank.get("cardUser"));
        return Reply.ok();
    }

    /** data {wallet: {balance, frozeAmt, ecardNo, ecardUser, idCardNo}, ebank: {id, cardNo, cardUser}} */
    private Reply getDriverEbankWallet(Request req) {
        Map<String, Object> driver = own(req, "drivers", req.params.get("driverId"));
        if (driver == null) {
            return refuse(req);
        }
        Map<String, Object> wallet = store.find("wallets", "driverId", driver.get("id"));
        if (wallet == null) {
            return Reply.fail("未开通电子钱包");
        }
        Map<String, Object> w = new LinkedHashMap<>(wallet);
        w.put("balance", balance(driver.get("id")));
        w.put("frozeAmt", frozen(driver.get("id")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wallet", w);
        data.put("ebank", store.get("ebanks", wallet.get("ebankId")));
        return Reply.ok(data);
    }

    /** amt within the balance, with the SHIPPER_WITHDRAW code sent to the driver's mobile: a pending withdrawal. */
    private Reply driverWithdraw(Request req) {
        Map<String, Object> driver = own(req, "drivers", req.params.get("driverId"));
        if (driver == null) {
            return refuse(req);
        }
        if (!store.checkSmsCode("SHIPPER_WITHDRAW:" + driver.get("mobile"), req.str("code"))) {
            return Reply.fail("验证码错误");
        }
        Map<String, Object> wallet = store.find("wallets", "driverId", driver.get("id"));
        Double amt = req.dbl("amt");
        if (wallet == null) {
            return Reply.fail("未开通电子钱包");
        }
        if (amt == null || amt <= 0) {
            return Reply.fail("提现金额有误");
        }
        if (amt > balance(driver.get("id"))) {
            return Reply.fail("提现金额超过可用余额");
        }
        Map<String, Object> ebank = store.get("ebanks", wallet.get("ebankId"));
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("driverId", driver.get("id"));
        w.put("amount", amt);
        w.put("cardUser", ebank.get("cardUser"));
        w.put("cardNo", ebank.get("cardNo"));
        w.put("ecardNo", wallet.get("ecardNo"));
        w.put("createTime", now());
        w.put("statusValue", 1);
        w.put("status", BILL_STATUS[1]);
        store.insert("withdraws", w);
        w.put("no", String.format("TX%010d", w.get("id")));
        return Reply.ok();
    }

    /** qp: {start, limit, q: {driverId, vhcBillStatusValue}}, newest first */
    private Reply driverWithdrawList(Request req) {
        Map<String, Object> qp = Store.parseObject(req.str("qp"));
        Map<?, ?> q = (Map<?, ?>) qp.get("q");
        Map<String, Object> driver = own(req, "drivers", q.get("driverId"));
        if (driver == null) {
            return refuse(req);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> w : store.list("withdraws", "driverId", driver.get("id"))) {
            if (q.get("vhcBillStatusValue") == null || Store.same(w.get("statusValue"), q.get("vhcBillStatusValue"))) {
                rows.add(0, w);
            }
        }
        return Reply.ok(page(rows, qp));
    }

    /** p: {start, limit, q: {driverId, createTimeFrom, createTimeTo, billType}}, newest first */
    private Reply listDriverEbankWallet(Request req) {
        Map<String, Object> p = Store.parseObject(req.str("p"));
        Map<?, ?> q = (Map<?, ?>) p.get("q");
        Map<String, Object> driver = own(req, "drivers", q.get("driverId"));
        if (driver == null) {
            return refuse(req);
        }
        String type = q.get("billType") == null ? "" : q.get("billType").toString();
        String from = (String) q.get("createTimeFrom");
        String to = (String) q.get("createTimeTo");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : store.list("walletLogs", "driverId", driver.get("id"))) {
            String t = (String) e.get("trAcdt");
            if ((type.isEmpty() || Store.same(e.get("billType"), type))
                    && (from == null || t.compareTo(from) >= 0) && (to == null || t.compareTo(to) <= 0)) {
                rows.add(0, e);
            }
        }
        return Reply.ok(page(rows, p));
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> p) {
        int start = Math.min(((Number) p.get("start")).intValue(), rows.size());
        return rows.subList(start, Math.min(start + ((Number) p.get("limit")).intValue(), rows.size()));
    }

    /** cls VhcBillStatusE: the withdrawal states [{id, value, name}]; the vehicle dictionaries: VehicleApi.carEnum. */
    private Reply findEnum(Request req) {
        if (!"VhcBillStatusE".equals(req.str("cls"))) {
            List<Map<String, Object>> dict = server.vehicles.carEnum(req.str("cls"));
            return dict == null ? Reply.fail("没有该枚举: " + req.str("cls")) : Reply.ok(dict);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i < BILL_STATUS.length; i++) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", i);
            d.put("value", i);
            d.put("name", BILL_STATUS[i]);
            list.add(d);
        }
        return Reply.ok(list);
    }

    /** A plain bank card for the logged-in user's running vehicle (card_user, card_no, bank, prov, city, card_site, flag). */
    private Reply saveEbank(Request req) {
        Map<String, Object> user = req.user();
        Map<String, Object> vhc = user == null ? null : server.auth.runningVehicle(user);
        if (vhc == null) {
            return refuse(req);
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("vhcId", vhc.get("id"));
        for (String key : Arrays.asList("card_user", "card_no", "bank", "prov", "city", "card_site", "flag")) {
            card.put(key, req.str(key));
        }
        return Reply.ok(store.insert("bankCards", card).get("id"));
    }

    /** Removes the vehicle's bank card id, with the code its driver was sent (requestVerify). */
    private Reply deleteEbank(Request req) {
        Map<String, Object> vhc = own(req, "vehicles", req.params.get("vhcId"));
        Map<String, Object> card = store.get("bankCards", req.params.get("id"));
        if (vhc == null || card == null || !Store.same(card.get("vhcId"), vhc.get("id"))) {
            return refuse(req);
        }
        String mobile = String.valueOf(store.find("drivers", "vhcId", vhc.get("id")).get("mobile"));
        if (!store.checkSmsCode(mobile, req.str("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        card.put("deleted", true);
        return Reply.ok();
    }

    /** The accounts the vehicle is paid into: ebank_info (the driver's wallet), card_info (plain bank cards). */
    private Reply getVhcAccountInfo(Request req) {
        Map<String, Object> vhc = own(req, "vehicles", req.params.get("vhcId"));
        if (vhc == null) {
            return refuse(req);
        }
        Map<String, Object> driver = store.find("drivers", "vhcId", vhc.get("id"));
        Map<String, Object> wallet = driver == null ? null : store.find("wallets", "driverId", driver.get("id"));
        List<Map<String, Object>> ebanks = new ArrayList<>();
        if (wallet != null) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("ecardNo", wallet.get("ecardNo"));
            e.put("ecardUser", wallet.get("ecardUser"));
            e.put("cardNo", store.get("ebanks", wallet.get("ebankId")).get("cardNo"));
            ebanks.add(e);
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> c : store.list("bankCards", "vhcId", vhc.get("id"))) {
            if (c.get("deleted") == null) {
                cards.add(c);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ebank_info", ebanks.isEmpty() ? null : ebanks);
        data.put("card_info", cards.isEmpty() ? null : cards);
        return Reply.ok(data);
    }

    /** The vehicle's bill for order_id: route, order number, deal time, amount, agent and fee groups. */
    private Reply getVhcIncDtl(Request req) {
        Map<String, Object> vhc = own(req, "vehicles", req.params.get("vhcId"));
        if (vhc == null) {
            return refuse(req);
        }
        for (Map<String, Object> income : store.list("incomes", "vhcId", vhc.get("id"))) {
            if (Store.same(income.get("order_id"), req.params.get("order_id"))) {
                return Reply.ok(income);
            }
        }
        return Reply.fail("账单不存在");
    }

    /** code, vhcId: data true when it is the vehicle's unlock code from the last 30 minutes. */
    private Reply checkLockCode(Request req) {
        Map<String, Object> vhc = own(req, "vehicles", req.params.get("vhcId"));
        if (vhc == null) {
            return refuse(req);
        }
        List<Map<String, Object>> locks = store.list("lockCodes", "vhcId", vhc.get("id"));
        Map<String, Object> lock = locks.isEmpty() ? null : locks.get(locks.size() - 1);
        if (lock == null || System.currentTimeMillis() - (Long) lock.get("time") > LOCK_CODE_MILLIS) {
            return Reply.fail("解锁码已失效，请联系客服重新获取");
        }
        return Reply.ok(lock.get("code").equals(req.str("code")));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
