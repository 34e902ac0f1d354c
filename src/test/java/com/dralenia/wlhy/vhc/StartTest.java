package com.dralenia.wlhy.vhc;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.dralenia.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.module.person.LoginActivity;
import com.dralenia.wlhy.vhc.module.person.LoginChooseActivity;
import com.dralenia.wlhy.vhc.module.person.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The device's geocoder: answers the places the test puts in (none: no address to be had). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static final List<Address> PLACES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(PLACES);
        }
    }

    @Test
    public void launcherFallsBackToLoginWithoutOperatorNetwork() {
        LoginChooseActivity start = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.fbtn_login));
    }

    @Test
    public void launcherWithOneKeyNumberLogsInOrOpensRegister() {
        String stranger = TestBackend.newMobile();
        String mobile = TestBackend.newMobile();
        SERVER.auth.addUser(mobile, "pw1234", "京B55555");
        try {
            System.setProperty("shanyan.phone", stranger);
            Intent next = nextStarted(Robolectric.buildActivity(LoginChooseActivity.class).setup().get());
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(stranger, next.getStringExtra("mobile"));

            System.setProperty("shanyan.phone", mobile);
            next = nextStarted(Robolectric.buildActivity(LoginChooseActivity.class).setup().get());
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            Application app = RuntimeEnvironment.getApplication();
            assertEquals(mobile, MyUserManager.getInstance(app).getUser().getUserInfo().getMobile());
        } finally {
            System.clearProperty("shanyan.phone");
        }
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void locationFixIsReportedForUserWithVehicleOnly() {
        Application app = RuntimeEnvironment.getApplication();
        int vhcId = (int) SERVER.store.find("vehicles", "userId", TestBackend.login("pw1234", "冀A12345").get("id")).get("id");
        fixAt(38.0428, 114.5149, "长安区");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> SERVER.locations.fixes(vhcId).size() == 1);
        Map<String, Object> fix = SERVER.locations.fixes(vhcId).get(0);
        assertEquals(114.5149, fix.get("gpsx"));
        assertEquals(38.0428, fix.get("gpsy"));
        assertEquals(JPushInterface.getRegistrationID(app), fix.get("pushId"));
        assertEquals("河北省石家庄市长安区中山东路在北国商城附近", fix.get("address"));

        fixAt(38.05, 114.52, null); // the geocoder has nothing here: the fix goes without an address
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> SERVER.locations.fixes(vhcId).size() == 2);
        assertEquals(114.52, SERVER.locations.fixes(vhcId).get(1).get("gpsx"));

        // another driver, without a vehicle, logs in on this phone: his fixes are not reported
        String mobile = TestBackend.newMobile();
        Map<String, Object> walker = SERVER.auth.addUser(mobile, "pw1234", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.cet_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwedt_password)).setText("pw1234");
        TestBackend.click(login.findViewById(R.id.fbtn_login));
        waitFor(() -> mobile.equals(MyUserManager.getInstance(app).getUser().getUserInfo().getMobile()));
        fixAt(38.06, 114.48, "桥西区");
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(app.getMainLooper()).idle();
        assertEquals("河北省石家庄市长安区中山东路在北国商城附近", new KVUsers(app).getCurrentAddress());
        assertTrue(SERVER.store.list("vhcLocs", "userId", walker.get("id")).isEmpty());
    }

    /** A new GPS fix on the device, in the given district (null: no address for it). */
    private static void fixAt(double latitude, double longitude, String district) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix);
        PlaceGeocoder.PLACES.clear();
        if (district != null) {
            Address place = new Address(Locale.CHINA);
            place.setCountryName("中国");
            place.setAdminArea("河北省");
            place.setLocality("石家庄市");
            place.setSubLocality(district);
            place.setThoroughfare("中山东路");
            place.setFeatureName("北国商城");
            PlaceGeocoder.PLACES.add(place);
        }
    }
}
