package com.dralenia.wlhy.vhc;

import android.content.Intent;

import com.dralenia.wlhy.vhc.module.person.LoginActivity;
import com.dralenia.wlhy.vhc.module.person.LoginChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherFallsBackToLoginWithoutOperatorNetwork() {
        LoginChooseActivity start = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.fbtn_login));
    }

    @Test
    public void passwordLoginOpensHome() {
        TestBackend.login("abc123", "京A12345");
    }
}
