// Stand-in for the Baidu map SDK's MarkerOptions: a picture pinned at a point of the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float alpha = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in map takes no touch input, so a marker is never dragged. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** The stand-in map is never tilted, so flat and upright markers look the same. */
    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    List<LatLng> getPoints() {
        return position == null ? Collections.<LatLng>emptyList() : Collections.singletonList(position);
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        if (position == null) {
            return;
        }
        PointF p = view.toScreen(position);
        Drawable d = icon == null ? null : view.getContext().getResources().getDrawable(icon.resId);
        if (d == null || d.getIntrinsicWidth() <= 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            paint.setAlpha((int) (alpha * 255));
            canvas.drawCircle(p.x, p.y, 12, paint);
            return;
        }
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
        d.setAlpha((int) (alpha * 255));
        d.draw(canvas);
    }
}
