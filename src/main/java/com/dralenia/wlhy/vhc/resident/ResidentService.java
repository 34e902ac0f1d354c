/*
 * Each start command asks for a single location fix. The client is built once per service instance
 * and started again on every call, and the listener stops it as soon as a result arrives. A valid
 * fix is combined with the vehicle id and push id from shared preferences into an AddVhcLocRequest
 * and sent without looking at the reply. START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.dralenia.wlhy.vhc.resident;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralenia.wlhy.vhc.baidu.lbs.LocationInfo;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.common.http.ClientAPIAbstract;
import com.dralenia.wlhy.vhc.common.http.request.AddVhcLocRequest;
import com.dralenia.wlhy.vhc.common.util.LocationUtils;
import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常驻定位服务：每次被启动（页面打开时由 BaseActivity，之后由 AckReceiver 定时）取一次定位，
 * 有车辆和推送 id 时上报车辆位置
 */
public class ResidentService extends Service {
    /**
     * Created lazily on the first start command and reused for later ones. It is null until then,
     * which onDestroy checks.
     */
    private LocationClient mLocationClient;

    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopped before any checks, so the client does not keep delivering fixes after this
            // one, whether or not this fix is used.
            mLocationClient.stop();
            if (location == null || !LocationUtils.locationIsValid(location)) {
                return;
            }
            KVUsers kvUser = new KVUsers(ResidentService.this);
            int vhcId = kvUser.getVhcId();
            String pushId = kvUser.getPushId();
            // Without a vehicle id (0) or a push id the fix is dropped and nothing is sent.
            if (vhcId == 0 || TextUtils.isEmpty(pushId)) {
                return;
            }
            LocationInfo locationInfo = new LocationInfo();
            // The timestamp is the device time when the callback runs, not the fix's own time, and
            // it uses slashes in the date.
            locationInfo.setLocationTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            locationInfo.setLatitude(location.getLatitude());
            locationInfo.setLongitude(location.getLongitude());
            locationInfo.setProvince(location.getProvince());
            locationInfo.setCity(location.getCity());
            locationInfo.setDistrict(location.getDistrict());
            locationInfo.setRadius(location.getRadius());
            locationInfo.setAddrStr(location.getAddrStr());
            AddVhcLocRequest request = new AddVhcLocRequest(vhcId, pushId);
            request.setLocation(locationInfo);
            // 上报结果不处理
            ClientAPI.requestAPIServer(ResidentService.this, request.getMap(), new ClientAPIAbstract.MyHttpRequestCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String content) {
                }

                @Override
                public void onFailure(int errorCode, String content) {
                }

                @Override
                public void onFinish() {
                }
            });
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The option setup runs only once; later starts just restart the existing client.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            LocationClientOption locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationOption.setIsNeedAddress(true);
            // bd09ll is Baidu's map coordinate system, so the reported latitude and longitude are
            // in that system rather than WGS84.
            locationOption.setCoorType("bd09ll");
            locationOption.setOpenGps(true);
            mLocationClient.setLocOption(locationOption);
            mLocationClient.registerLocationListener(locationListener);
        }
        mLocationClient.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            // The listener is removed and the client stopped only if a start command ever created
            // the client.
            mLocationClient.unRegisterLocationListener(locationListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
