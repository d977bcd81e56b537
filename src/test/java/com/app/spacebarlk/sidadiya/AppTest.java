/*
 * Base class for Robolectric tests: before each test the API test server is started with its
 * seeded data, tests drive the app on the main looper through waitFor, and afterwards the app's
 * request queue is stopped and the database helper released. Its helpers log in through the real
 * login screen, register a fake share target, and collect a screen's visible texts for assertions.
 */
package com.app.spacebarlk.sidadiya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.activity.ActivityLogin;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * Runs each test against a freshly seeded stubs/ server and a new app database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() {
        ApiServer.start();
        // Reset after start, so data an earlier test changed is restored before this one runs.
        ApiServer.reset();
    }

    @After
    public void closeApp() {
        // Stops Volley's threads so a request still in flight can't deliver into the next test.
        AppController.getInstance().getRequestQueue().stop();
        // Gives back the helper taken through OpenHelperManager, so the next test's application
        // opens its own.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Runs the main looper until the condition holds: Volley replies arrive there.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // A fifteen-second limit. A condition that is already true skips the loop and only the
        // final idle runs, which is how tests use waitFor(() -> true) to flush pending main-thread
        // work.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Runs tasks posted to the main looper, where Volley replies and view callbacks
                // arrive.
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep lets Volley's network threads make progress between checks.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep become a failing AssertionError;
            // the timeout's own AssertionError is an Error and passes through unwrapped.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs an app whose activity takes shared plain text.
     */
    public static void installShareApp(String packageName) {
        // For "com.example.x" the activity is "com.example.x.ShareActivity"; the ACTION_SEND
        // text/plain filter makes it a match for plain-text share intents.
        ComponentName activity = new ComponentName(packageName, packageName + ".ShareActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Logs in through the login screen, as a user does.
     */
    public static void login(String username, String password) {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Returns once the session reports a login, that is, after the login reply has been
        // handled on the main looper.
        waitFor(session::isLoggedIn);
    }

    /**
     * The texts of the shown text views under the given view.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view yields nothing, and its children are skipped with it even when they are
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
