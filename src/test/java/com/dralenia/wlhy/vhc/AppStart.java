/*
 * Boots the app from the login chooser and follows each screen it starts, up to five hops. The
 * final screen's visible text is then walked and printed. Each hop advances the main looper in 100
 * ms steps and also sleeps in real time, so background HTTP replies can arrive. When no new screen
 * appears within about 3 seconds, the current screen counts as the final one.
 */
package com.dralenia.wlhy.vhc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.module.person.LoginChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, runs the launcher as a phone would and
 * prints what the screen it ends on shows. -Dapp.user=mobile,password,plate registers a driver first;
 * -Dshanyan.phone=mobile gives the one-key login stand-in a number.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        String user = System.getProperty("app.user");
        if (user != null) {
            // Expects three comma-separated fields (mobile, password, plate); fewer fields throw
            // ArrayIndexOutOfBoundsException.
            String[] u = user.split(",");
            TestBackend.SERVER.auth.addUser(u[0], u[1], u[2]);
        }
        Activity screen = Robolectric.buildActivity(LoginChooseActivity.class).setup().get();
        // The five-hop limit makes a cycle of redirecting screens still end.
        for (int i = 0; i < 5; i++) {
            Intent next = null;
            // Up to 30 rounds, each with 100 ms of looper time and 100 ms of real sleep, which
            // gives about 3 s for the next screen.
            for (int wait = 0; wait < 30 && next == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the run without printing anything.
                    return;
                }
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            // The next screen is built from the actual intent, so its extras reach it.
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        StringBuilder shown = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        collect(screen.getWindow().getDecorView(), shown);
        System.out.println(shown);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the explicit component's class name; an intent without a component throws
            // NullPointerException here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence over a hint; an empty field that has a hint prints the hint in
            // brackets, such as "[password]".
            if (text.length() > 0) {
                out.append("  ").append(text).append('\n');
            } else if (hint != null) {
                out.append("  [").append(hint).append("]\n");
            }
        } else if (view instanceof ViewGroup) {
            // Children are visited in index order, so the output follows the view tree depth
            // first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
