// Stand-in for the Baidu map SDK's OverlayOptions: something drawn on the map, lower zIndex first.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public abstract class OverlayOptions {
    int zIndex;

    abstract List<LatLng> getPoints();

    abstract void draw(Canvas canvas, MapView view);
}
