// Stand-in for the freight location SDK's LocationOpenApi (cargo departure/arrival reports to the
// freight platform). The platform is not reachable here; each call checks the shipping notes (number,
// serial and both region codes present), takes one device fix through the Baidu location stand-in and
// answers onSuccess, or onFailure with the reason when a note is incomplete or no fix can be made.
package com.hdgq.locationlib;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

public class LocationOpenApi {

    /** Cargo departure: the trip of each note starts at the device's position. */
    public static void start(Context context, ShippingNoteInfo[] notes, OnResultListener listener) {
        report(context, notes, listener);
    }

    /** Cargo arrival: the trip of each note ends at the device's position. */
    public static void stop(Context context, ShippingNoteInfo[] notes, OnResultListener listener) {
        report(context, notes, listener);
    }

    private static void report(Context context, ShippingNoteInfo[] notes, final OnResultListener listener) {
        if (notes == null || notes.length == 0) {
            listener.onFailure("PARAM", "运单信息为空");
            return;
        }
        for (ShippingNoteInfo note : notes) {
            if (note == null || TextUtils.isEmpty(note.getShippingNoteNumber()) || TextUtils.isEmpty(note.getSerialNumber())
                    || TextUtils.isEmpty(note.getStartCountrySubdivisionCode())
                    || TextUtils.isEmpty(note.getEndCountrySubdivisionCode())) {
                listener.onFailure("PARAM", "运单信息不完整");
                return;
            }
        }
        final LocationClient client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                client.stop();
                if (location.getLocType() == 61 || location.getLocType() == 161) {
                    listener.onSuccess();
                } else {
                    listener.onFailure("LOCATION", "定位失败，请开启定位后重试");
                }
            }
        });
        client.start();
    }
}
