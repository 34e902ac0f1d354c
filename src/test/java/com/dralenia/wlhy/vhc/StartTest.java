/*
 * Tests the launch and location flows against the test backend. They check that the login chooser
 * falls back to password login, that a one-key number leads either to registration or to the home
 * screen, and that location fixes are reported for a driver with a vehicle but not for one
 * without. Screens are built with Robolectric, and background replies are awaited through waitFor
 * and nextStarted, which run the main looper.
 */
package com.dralenia.wlhy.vhc;

import android.app.Application;
import android.content.Intent;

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

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.deviceAt;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One backend is shared across tests, so each test makes new mobile numbers with newMobile to
 * avoid clashing with earlier users.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The chooser's redirect is read straight after setup with no waiting, so without a one-key
     * number it must start LoginActivity synchronously.
     */
    @Test
    public void launcherFallsBackToLoginWithoutOperatorNetwork() {
        LoginChooseActivity start = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Finding the login button shows that the login screen's layout was inflated.
        assertNotNull(login.findViewById(R.id.fbtn_login));
    }

    @Test
    public void launcherWithOneKeyNumberLogsInOrOpensRegister() {
        // One number is unknown to the server; the other is registered below with a vehicle.
        String stranger = TestBackend.newMobile();
        String mobile = TestBackend.newMobile();
        SERVER.auth.addUser(mobile, "pw1234", "京B55555");
        try {
            // The shanyan.phone property supplies the one-key login number the chooser sees.
            System.setProperty("shanyan.phone", stranger);
            Intent next = nextStarted(Robolectric.buildActivity(LoginChooseActivity.class).setup().get());
            // An unknown number opens registration and carries the number in the "mobile" extra.
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(stranger, next.getStringExtra("mobile"));

            System.setProperty("shanyan.phone", mobile);
            next = nextStarted(Robolectric.buildActivity(LoginChooseActivity.class).setup().get());
            // A registered number logs in directly, and the user manager then holds that mobile.
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            Application app = RuntimeEnvironment.getApplication();
            assertEquals(mobile, MyUserManager.getInstance(app).getUser().getUserInfo().getMobile());
        } finally {
            // The property is cleared in finally, so later tests get no one-key number even when
            // an assertion fails.
            System.clearProperty("shanyan.phone");
        }
    }

    @Test
    public void locationFixIsReportedForUserWithVehicleOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // login registers a new driver with this plate and logs him in; the vehicle id is the key
        // the server stores fixes under.
        int vhcId = (int) TestBackend.vhcId(TestBackend.login("pw1234", "冀A12345"));
        // The geocoder answers this fix with province, city, district, street and landmark.
        deviceAt(38.0428, 114.5149, "河北省", "石家庄市", "长安区", "中山东路", "北国商城");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Building HomeActivity triggers the report, and waitFor runs the looper until the server
        // holds exactly one fix.
        waitFor(() -> SERVER.locations.fixes(vhcId).size() == 1);
        Map<String, Object> fix = SERVER.locations.fixes(vhcId).get(0);
        // gpsx holds the longitude and gpsy the latitude.
        assertEquals(114.5149, fix.get("gpsx"));
        assertEquals(38.0428, fix.get("gpsy"));
        assertEquals(JPushInterface.getRegistrationID(app), fix.get("pushId"));
        // The address joins province, city, district and street, then wraps the landmark in 在…附近.
        assertEquals("河北省石家庄市长安区中山东路在北国商城附近", fix.get("address"));

        deviceAt(38.05, 114.52); // the geocoder has nothing here: the fix goes without an address
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> SERVER.locations.fixes(vhcId).size() == 2);
        // The second fix is still stored, with its own longitude.
        assertEquals(114.52, SERVER.locations.fixes(vhcId).get(1).get("gpsx"));

        // another driver, without a vehicle, logs in on this phone: his fixes are not reported
        String mobile = TestBackend.newMobile();
        // A null plate creates a user without a vehicle.
        Map<String, Object> walker = SERVER.auth.addUser(mobile, "pw1234", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cet_mobile, mobile);
        type(login, R.id.pwedt_password, "pw1234");
        TestBackend.click(login.findViewById(R.id.fbtn_login));
        // Waits until the login has made the new driver the current user.
        waitFor(() -> mobile.equals(MyUserManager.getInstance(app).getUser().getUserInfo().getMobile()));
        deviceAt(38.06, 114.48, "河北省", "石家庄市", "桥西区", "中山东路", "北国商城");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs the tasks already queued without advancing the clock, so whatever the HomeActivity
        // start produced has happened before the checks.
        shadowOf(app.getMainLooper()).idle();
        // The saved current address is still the earlier 长安区 one, not the 桥西区 place given for this
        // fix.
        assertEquals("河北省石家庄市长安区中山东路在北国商城附近", new KVUsers(app).getCurrentAddress());
        // No location rows exist for the user without a vehicle.
        assertTrue(SERVER.store.list("vhcLocs", "userId", walker.get("id")).isEmpty());
    }
}
