package com.dralenia.wlhy.vhc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.module.person.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in for the tests (one per test JVM) and the waits a screen under Robolectric needs. */
public final class TestBackend {
    public static final BackendServer SERVER = new BackendServer();
    private static int nextMobile = 10000000;

    static {
        try {
            System.setProperty("vhc.server.url", SERVER.start(0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestBackend() {
    }

    /** Runs the main looper until the condition holds (background HTTP answers come through it). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("timed out waiting");
    }

    /** The next screen the activity started, waiting for it. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * A tap as a driver makes it, after time has passed. The fast-click guard's last tap is static and
     * outlives the clock of an earlier test, so it is forgotten first.
     */
    public static void click(View view) {
        try {
            Field last = ClickUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, -1000);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The id of the user's vehicle on the server. */
    public static Object vhcId(Map<String, Object> user) {
        return SERVER.store.find("vehicles", "userId", user.get("id")).get("id");
    }

    /** The id of the user's driver row on the server. */
    public static Object driverId(Map<String, Object> user) {
        return SERVER.store.find("drivers", "userId", user.get("id")).get("id");
    }

    /** The device's geocoder (registered in robolectric.properties): the places deviceAt put in (none: no address). */
    @Implements(Geocoder.class)
    public static class Places {
        static final List<Address> ALL = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(ALL);
        }
    }

    /**
     * A new GPS fix on the device, its location permissions granted, and the place the geocoder gives for it:
     * province, city, district, street and optionally a landmark (none: no address to be had).
     */
    public static void deviceAt(double latitude, double longitude, String... place) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Places.ALL.clear();
        if (place.length > 0) {
            Address a = new Address(Locale.CHINA);
            a.setCountryName("中国");
            a.setAdminArea(place[0]);
            a.setLocality(place[1]);
            a.setSubLocality(place[2]);
            a.setThoroughfare(place[3]);
            a.setFeatureName(place.length > 4 ? place[4] : null);
            Places.ALL.add(a);
        }
    }

    /** A mobile number no other test has used. */
    public static synchronized String newMobile() {
        return "139" + (nextMobile++);
    }

    /** Registers a driver with a vehicle on the server and logs him in through the login screen. */
    public static Map<String, Object> login(String password, String plate) {
        String mobile = newMobile();
        Map<String, Object> user = SERVER.auth.addUser(mobile, password, plate);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cet_mobile, mobile);
        type(login, R.id.pwedt_password, password);
        click(login.findViewById(R.id.fbtn_login));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        return user;
    }
}
