// Stand-in for the Baidu map SDK's BaiduMap: the overlays and status of a MapView, which draws them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    final List<OverlayOptions> overlays = new ArrayList<>();
    MapStatus status;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void addOverlay(OverlayOptions overlay) {
        overlays.add(overlay);
        view.invalidate();
    }

    public void addOverlays(List<OverlayOptions> list) {
        overlays.addAll(list);
        view.invalidate();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        view.invalidate();
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }
}
