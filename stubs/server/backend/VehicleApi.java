// Backend stand-in (see BackendServer), the vehicle and trailer certificate calls: updateVhcInfo (basic
// information), getVhcLics and updateVhcLic (certificate pictures), saveTrailer (the trailer's plate, length,
// weight and pictures), listMyVhc and changeRunVhc (我的车辆: the user's vehicles and the one that runs).
// getVhcInfo is HomeApi's; carEnum gives the vehicle dictionaries for findEnum. Tables:
//   vehicles  a trailer is a vehicles row with tractorId (its vehicle); the vehicle row keeps trailerId and
//             the trailer row itself under "trailer", so getVhcInfo hands both out as the app's UserInfo reads them
//   licences  a certificate picture of a vehicle or trailer: vhcId, code (VHC_LICENCE ...), fileId (files),
//             status (1 passed, 0 under review, -1 rejected, -2 expired), level (2 overdue)
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VehicleApi {
    /** request key -> certificate code */
    static final String[][] VHC_LICS = {{"vhcLicenceId", "VHC_LICENCE"}, {"vhcLicSideId", "VHC_LIC_SIDE"},
            {"vhcLicSideReId", "VHC_LIC_SIDE_RE"}, {"roadLicenceId", "ROAD_LICENCE"}, {"insuranceId", "INSURANCE"},
            {"mancarId", "MANCAR"}, {"vhcPurchaseTaxId", "VHC_PURCHASE_TAX"}, {"sweepId", "SWEEP"}};
    static final String[][] TRAILER_LICS = {{"vhcLicId", "VHC_LICENCE"}, {"vhcLicSideId", "VHC_LIC_SIDE"},
            {"vhcLicSideReId", "VHC_LIC_SIDE_RE"}};

    /** The platform's vehicle dictionaries, which findEnum answers for cls VHC_BOARD, VHC_COLOR ... (ids from 1). */
    static final Map<String, List<String>> CAR_DICTS = new LinkedHashMap<>();

    static {
        CAR_DICTS.put("VHC_BOARD", Arrays.asList("厢式货车", "平板货车", "高栏货车", "自卸货车", "冷藏厢式车"));
        CAR_DICTS.put("VHC_COLOR", Arrays.asList("黄色", "蓝色", "黄绿色"));
        CAR_DICTS.put("VHC_LENGTH", Arrays.asList("4.2", "6.8", "9.6", "13", "17.5"));
        CAR_DICTS.put("VHC_WIDTH", Arrays.asList("2.0", "2.3", "2.5"));
        CAR_DICTS.put("VHC_HEIGHT", Arrays.asList("2.0", "2.5", "2.7"));
    }

    private final BackendServer server;
    private final Store store;

    VehicleApi(BackendServer server) {
        this.server = server;
        store = server.store;
        server.route("api/updateVhcInfo", this::updateVhcInfo);
        server.route("api/getVhcLics", this::getVhcLics);
        server.route("api/updateVhcLic", this::updateVhcLic);
        server.route("api/saveTrailer", this::saveTrailer);
        server.route("api/listMyVhc", this::listMyVhc);
        server.route("api/changeRunVhc", this::changeRunVhc);
    }

    /** findEnum's answer [{id, value, name}] for a vehicle dictionary, or null for another cls. */
    public List<Map<String, Object>> carEnum(String cls) {
        if (!CAR_DICTS.containsKey(cls)) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String name : CAR_DICTS.get(cls)) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", list.size() + 1);
            d.put("value", list.size() + 1);
            d.put("name", name);
            list.add(d);
        }
        return list;
    }

    /** The vehicle or trailer under vhcId when the logged-in user owns it (a trailer through its vehicle), or null. */
    private Map<String, Object> owned(Request req) {
        Map<String, Object> user = req.user();
        Map<String, Object> vhc = store.get("vehicles", req.intVal("vhcId"));
        Map<String, Object> owner = vhc == null || vhc.get("tractorId") == null ? vhc : store.get("vehicles", vhc.get("tractorId"));
        return user == null || owner == null || !Store.same(owner.get("userId"), user.get("id")) ? null : vhc;
    }

    private static Reply refuse(Request req) {
        return req.user() == null ? Reply.needLogin() : Reply.fail("车辆不存在");
    }

    /** Basic information; the vehicle goes back to review (status 0). */
    private Reply updateVhcInfo(Request req) {
        Map<String, Object> vhc = owned(req);
        if (vhc == null || vhc.get("tractorId") != null) {
            return refuse(req);
        }
        String[][] ids = {{"carBoardTypeId", "boardTypeId"}, {"plateColorId", "plateColorId"}, {"carBoardLenthId", "boardLengthId"},
                {"carBoardWidthId", "boardWidthId"}, {"carBoxHeightId", "carBoxHeightId"}};
        for (String[] k : ids) {
            if (req.str(k[0]) != null) {
                vhc.put(k[1], req.intVal(k[0]));
            }
        }
        if (req.dbl("maxLoadWeight") != null) {
            vhc.put("maxWeight", req.dbl("maxLoadWeight"));
        }
        if (req.dbl("maxLoadVolume") != null) {
            vhc.put("maxVolume", req.dbl("maxLoadVolume"));
        }
        vhc.put("status", 0);
        return Reply.ok();
    }

    /** The vehicle's or trailer's pictures (RegisterApi.licenceSlots). */
    private Reply getVhcLics(Request req) {
        Map<String, Object> vhc = owned(req);
        if (vhc == null) {
            return refuse(req);
        }
        return Reply.ok(server.register.licenceSlots(vhc.get("tractorId") == null ? VHC_LICS : TRAILER_LICS, "vhcId", vhc.get("id")));
    }

    /** New pictures (ids of uploaded files, 0 = unchanged) go to review, and so does the vehicle. */
    private Reply updateVhcLic(Request req) {
        Map<String, Object> vhc = owned(req);
        if (vhc == null || vhc.get("tractorId") != null) {
            return refuse(req);
        }
        if (!saveLics(req, vhc, VHC_LICS)) {
            return Reply.fail("证件图片不存在，请重新上传");
        }
        vhc.put("status", 0);
        return Reply.ok();
    }

    /**
     * vhcId is the vehicle (its trailer is made on the first save) or the trailer; carNo, carBoardLenth,
     * maxLoadWeight and the trailer's pictures (vhcLicId, vhcLicSideId, vhcLicSideReId).
     */
    private Reply saveTrailer(Request req) {
        Map<String, Object> vhc = owned(req);
        if (vhc == null) {
            return refuse(req);
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> trailer = vhc.get("tractorId") != null ? vhc : (Map<String, Object>) vhc.get("trailer");
        if (trailer == null) {
            trailer = new LinkedHashMap<>();
            trailer.put("tractorId", vhc.get("id"));
            trailer.put("status", 0);
            store.insert("vehicles", trailer);
            vhc.put("trailerId", trailer.get("id"));
            vhc.put("trailer", trailer);
        }
        if (!saveLics(req, trailer, TRAILER_LICS)) {
            return Reply.fail("证件图片不存在，请重新上传");
        }
        if (req.str("carNo") != null) {
            trailer.put("plate", req.str("carNo"));
        }
        if (req.str("carBoardLenth") != null) {
            trailer.put("boardLengthId", req.intVal("carBoardLenth"));
        }
        if (req.dbl("maxLoadWeight") != null) {
            trailer.put("maxWeight", req.dbl("maxLoadWeight"));
        }
        return Reply.ok();
    }

    /** The logged-in user's vehicles, each as getVhcInfo gives it. */
    private Reply listMyVhc(Request req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Reply.needLogin();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> vhc : store.list("vehicles", "userId", user.get("id"))) {
            list.add(server.auth.vhcInfo(user, vhc));
        }
        return Reply.ok(list);
    }

    /** vhcId becomes the user's running vehicle, which login and the app's vhcInfo answer from now on; data: its vhcInfo. */
    private Reply changeRunVhc(Request req) {
        Map<String, Object> vhc = owned(req);
        if (vhc == null || vhc.get("tractorId") != null) {
            return refuse(req);
        }
        req.user().put("vhcId", vhc.get("id"));
        return Reply.ok(server.auth.vhcInfo(req.user(), vhc));
    }

    /** Each non-zero id must be a file the user uploaded; then its certificate is that file, under review. */
    private boolean saveLics(Request req, Map<String, Object> vhc, String[][] keys) {
        if (!server.register.ownPictures(req, req.user(), keys)) {
            return false;
        }
        server.register.putLicences(req, keys, "vhcId", vhc.get("id"));
        return true;
    }
}
