package com.dralenia.wlhy.vhc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dralenia.wlhy.vhc.module.person.LoginActivity;

import org.robolectric.Robolectric;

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

    /** A tap as a driver makes it, after the app's fast-click guard has let time pass. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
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
        ((EditText) login.findViewById(R.id.cet_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwedt_password)).setText(password);
        click(login.findViewById(R.id.fbtn_login));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        return user;
    }
}
