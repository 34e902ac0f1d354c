// Stand-in for the Baidu location SDK's LocationClient. It acts as the device: on start() it reports
// the newest last-known fix the platform LocationManager holds (GPS when the option opens GPS, and
// network), with the address the platform Geocoder gives for it, to the registered listeners on the
// main thread; every scanSpan ms (>= 1000) again until stop(). Coordinates are passed on as the
// platform gives them (no datum conversion to the requested coorType).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;
    private static final int TYPE_NO_FIX = 167;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.locType = TYPE_NO_FIX;
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location gps = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            fix = gps != null && (network == null || gps.getTime() >= network.getTime()) ? gps : network;
        } catch (RuntimeException e) {
            // no location permission, or no such provider on this device: no fix
        }
        if (fix == null) {
            return result;
        }
        result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.radius = fix.getAccuracy();
        if (option.needAddress || option.needLocationDescribe) {
            fillAddress(result);
        }
        return result;
    }

    private void fillAddress(BDLocation result) {
        List<Address> found = null;
        try {
            found = new Geocoder(context, Locale.CHINA).getFromLocation(result.latitude, result.longitude, 1);
        } catch (Exception e) {
            // no geocoder reachable: the fix goes out without an address
        }
        if (found == null || found.isEmpty()) {
            return;
        }
        Address a = found.get(0);
        if (option.needAddress) {
            result.province = a.getAdminArea();
            result.city = a.getLocality();
            result.district = a.getSubLocality();
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{a.getCountryName(), a.getAdminArea(), a.getLocality(),
                    a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare()}) {
                if (part != null) {
                    sb.append(part);
                }
            }
            result.addrStr = sb.length() > 0 ? sb.toString() : null;
        }
        if (option.needLocationDescribe && a.getFeatureName() != null) {
            result.locationDescribe = "在" + a.getFeatureName() + "附近";
        }
    }
}
