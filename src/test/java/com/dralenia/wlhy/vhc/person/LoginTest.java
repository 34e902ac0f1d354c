/*
 * Login tests for the driver app against TestBackend's fake server. They cover password login, a
 * wrong password, SMS-code login, a lifecycle round trip while the user fetches the code, and a
 * password reset. Each test checks the client side (the MyUserManager user, ClientAPI's token,
 * shared preferences, the next started activity) together with the server's store. Codes sent by
 * the server are read back with SERVER.store.lastSmsCode instead of from a phone.
 */
package com.dralenia.wlhy.vhc.person;

import android.app.Application;
import android.content.Context;

import com.dralenia.wlhy.vhc.HomeActivity;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.TestBackend;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.UserInfo;
import com.dralenia.wlhy.vhc.module.person.LoginActivity;
import com.dralenia.wlhy.vhc.module.person.ModPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.dralenia.wlhy.vhc.TestBackend.SERVER;
import static com.dralenia.wlhy.vhc.TestBackend.click;
import static com.dralenia.wlhy.vhc.TestBackend.nextStarted;
import static com.dralenia.wlhy.vhc.TestBackend.text;
import static com.dralenia.wlhy.vhc.TestBackend.type;
import static com.dralenia.wlhy.vhc.TestBackend.vhcId;
import static com.dralenia.wlhy.vhc.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void passwordLoginStoresUserAndToken() {
        Map<String, Object> user = TestBackend.login("abc123", "京A12345");
        Application app = RuntimeEnvironment.getApplication();
        // After TestBackend.login, the logged-in user is held by MyUserManager.
        UserInfo info = MyUserManager.getInstance(app).getUser().getUserInfo();
        assertEquals(user.get("mobile"), info.getMobile());
        assertEquals(vhcId(user), info.getVhcId());
        // The token saved on the client must resolve on the server to the same user.
        assertEquals(user.get("id"), SERVER.store.userByToken(ClientAPI.getCurrentToken(app)).get("id"));
        // No value in the kv_users preferences may equal the plain password.
        assertFalse(app.getSharedPreferences("kv_users", Context.MODE_PRIVATE).getAll().containsValue("abc123"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        String mobile = TestBackend.newMobile();
        SERVER.auth.addUser(mobile, "abc123", "京A54321");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cet_mobile, mobile);
        type(login, R.id.pwedt_password, "abc124");
        click(login.findViewById(R.id.fbtn_login));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login must leave no user stored and start no activity.
        assertNull(MyUserManager.getInstance(login).getUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginWithServersCode() {
        String mobile = TestBackend.newMobile();
        SERVER.auth.addUser(mobile, "abc123", "京A67890");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.cet_mobile, mobile);
        // Switches the form to code login before asking for a code.
        click(login.findViewById(R.id.tv_switch));
        click(login.findViewById(R.id.btn_get_smscode));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server records each code it sends, so the test types the real one.
        type(login, R.id.cet_code, SERVER.store.lastSmsCode(mobile));
        click(login.findViewById(R.id.fbtn_login));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(mobile, MyUserManager.getInstance(login).getUser().getUserInfo().getMobile());
    }

    @Test
    public void aNumberTypedBeforeReadingTheSmsStaysOnReturn() {
        Map<String, Object> last = TestBackend.login("abc123", "京A13579");
        String mobile = TestBackend.newMobile();
        SERVER.auth.addUser(mobile, "abc123", "京A97531");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The previous login prefills the mobile field with that user's number.
        assertEquals(last.get("mobile"), text(login.get(), R.id.cet_mobile));
        // Replaced by the new number before the code is requested. The lifecycle round trip must
        // not bring back the prefilled one.
        type(login.get(), R.id.cet_mobile, mobile);
        click(login.get().findViewById(R.id.tv_switch));
        click(login.get().findViewById(R.id.btn_get_smscode));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric ActivityController steps that match leaving the app and returning.
        login.pause().stop().restart().start().resume(); // to the messages app and back
        type(login.get(), R.id.cet_code, SERVER.store.lastSmsCode(mobile));
        click(login.get().findViewById(R.id.fbtn_login));
        nextStarted(login.get());
        // The user who logs in must be the one whose number was typed, not the prefilled one.
        assertEquals(mobile, MyUserManager.getInstance(login.get()).getUser().getUserInfo().getMobile());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        String mobile = TestBackend.newMobile();
        SERVER.auth.addUser(mobile, "abc123", "京A24680");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_getPassword));
        ModPwdActivity reset = Robolectric.buildActivity(ModPwdActivity.class, nextStarted(login)).setup().get();
        type(reset, R.id.txt_register_validate_phone, mobile);
        click(reset.findViewById(R.id.btn_get_smscode));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = SERVER.store.lastSmsCode(mobile);
        // Picks a code that surely differs from the server's: 111111 when the real code is 000000,
        // otherwise 000000.
        type(reset, R.id.txt_register_validate_smscode, "000000".equals(code) ? "111111" : "000000");
        type(reset, R.id.pwedt_password, "NewPass88");
        click(reset.findViewById(R.id.btn_mod_pwd_submit));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.txt_register_validate_smscode, code);
        click(reset.findViewById(R.id.btn_mod_pwd_submit));
        // The reset screen finishing marks success. The first LoginActivity instance is then used
        // again.
        waitFor(reset::isFinishing);

        type(login, R.id.cet_mobile, mobile);
        type(login, R.id.pwedt_password, "abc123");
        click(login.findViewById(R.id.fbtn_login));
        // The old password must now be refused with the server's message.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.pwedt_password, "NewPass88");
        click(login.findViewById(R.id.fbtn_login));
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
