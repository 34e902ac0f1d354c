// Backend stand-in (see BackendServer), the vehicle location report: rpc vhcLocService.addVhcLoc stores
// the fix for the logged-in user's vehicle.
package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationApi {
    private final Store store;

    LocationApi(BackendServer server) {
        store = server.store;
        server.route("rpc/vhcLocService.addVhcLoc", this::addVhcLoc);
    }

    /** The fixes reported for the vehicle, oldest first. */
    public List<Map<String, Object>> fixes(int vhcId) {
        return store.list("vhcLocs", "vhcId", vhcId);
    }

    /** vhcId, pushId, locType, gpsx (longitude), gpsy (latitude), province, city, area, address, radius, locTime */
    private Reply addVhcLoc(Request req) {
        Map<String, Object> user = req.user();
        if (user == null) {
            return Reply.needLogin();
        }
        Map<String, Object> vehicle = store.get("vehicles", req.intVal("vhcId"));
        if (vehicle == null || !Store.same(vehicle.get("userId"), user.get("id"))) {
            return Reply.fail("车辆不存在");
        }
        if (req.dbl("gpsx") == null || req.dbl("gpsy") == null) {
            return Reply.fail("没有位置");
        }
        Map<String, Object> fix = new LinkedHashMap<>();
        fix.put("vhcId", vehicle.get("id"));
        fix.put("userId", user.get("id"));
        fix.put("pushId", req.str("pushId"));
        fix.put("locType", req.str("locType"));
        fix.put("gpsx", req.dbl("gpsx"));
        fix.put("gpsy", req.dbl("gpsy"));
        fix.put("province", req.str("province"));
        fix.put("city", req.str("city"));
        fix.put("area", req.str("area"));
        fix.put("address", req.str("address"));
        fix.put("radius", req.dbl("radius"));
        fix.put("locTime", req.str("locTime"));
        store.insert("vhcLocs", fix);
        return Reply.ok();
    }
}
