// Stand-in for the Baidu map SDK's MapView. There are no map tiles: it is a plain view that draws the
// overlays its BaiduMap is given on a blank ground, centred on the map status target (else on the
// middle of the overlays) and scaled so every overlay point fits.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private LatLng centre = new LatLng(0, 0);
    private double cosLat = 1;
    private double pxPerDegree = 1;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEFEBE3);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing renders in the background, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<OverlayOptions> overlays = new ArrayList<>(map.overlays);
        List<LatLng> points = new ArrayList<>();
        for (OverlayOptions o : overlays) {
            points.addAll(o.getPoints());
        }
        if (points.isEmpty()) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        centre = map.status != null && map.status.target != null ? map.status.target
                : new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        cosLat = Math.cos(Math.toRadians(centre.latitude));
        double span = 0;
        for (LatLng p : points) {
            span = Math.max(span, Math.max(Math.abs(p.latitude - centre.latitude),
                    Math.abs(p.longitude - centre.longitude) * cosLat));
        }
        pxPerDegree = span > 0 ? Math.min(getWidth(), getHeight()) * 0.4 / span : 1;
        Collections.sort(overlays, new Comparator<OverlayOptions>() {
            @Override
            public int compare(OverlayOptions a, OverlayOptions b) {
                return a.zIndex - b.zIndex;
            }
        });
        for (OverlayOptions o : overlays) {
            o.draw(canvas, this);
        }
    }

    PointF toScreen(LatLng p) {
        return new PointF((float) (getWidth() / 2 + (p.longitude - centre.longitude) * cosLat * pxPerDegree),
                (float) (getHeight() / 2 - (p.latitude - centre.latitude) * pxPerDegree));
    }
}
