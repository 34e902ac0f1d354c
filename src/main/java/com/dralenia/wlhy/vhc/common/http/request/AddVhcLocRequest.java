/*
 * Builds the ClientAPI form map for one vehicle location report; requestAPIServer later turns
 * every value into text and leaves out null ones.
 */
package com.dralenia.wlhy.vhc.common.http.request;

import com.dralenia.wlhy.vhc.baidu.lbs.LocationInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上报车辆位置
 */
public class AddVhcLocRequest {
    private int vhcId;
    private String pushId;
    private LocationInfo location;
    private String locType;

    public AddVhcLocRequest(int vhcId, String pushId) {
        this.vhcId = vhcId;
        this.pushId = pushId;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "vhcLocService.addVhcLoc");
        map.put("vhcId", vhcId);
        map.put("pushId", pushId);
        // locType is null unless setLocType was called; a null value is then left out of the form.
        map.put("locType", locType);
        // Without a location only the method, vhcId, pushId and locType go out; null fields inside
        // a location, such as a missing city, are left out the same way.
        if (location != null) {
            // Longitude goes out as gpsx and latitude as gpsy: latitude 30.25 and longitude 120.5
            // give gpsx "120.5" and gpsy "30.25".
            map.put("gpsx", location.getLongitude());
            map.put("gpsy", location.getLatitude());
            map.put("province", location.getProvince());
            map.put("city", location.getCity());
            map.put("area", location.getDistrict());
            map.put("address", location.getAddrStr());
            map.put("radius", location.getRadius());
            map.put("locTime", location.getLocationTime());
        }
        return map;
    }
}
