/*
 * Covers the main screen and the login flow under Robolectric against the stub API server.
 * openMain builds MainActivity and waits until the feed has rows and the swipe refresh has
 * stopped. submit fills the login form and taps the button. The tests check what a guest sees,
 * that a login stores the account, token and lookup tables and then leads to scheduled jobs and
 * the dashboard, that bad input is refused, and that the bottom bar slides with nested scrolling.
 */
package com.app.spacebarlk.sidadiya.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.activity.fragment.FragmentDashboard;
import com.app.spacebarlk.sidadiya.activity.fragment.FragmentHome;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.CategoryDAO;
import com.app.spacebarlk.sidadiya.model.PackageDAO;
import com.app.spacebarlk.sidadiya.model.SubCategoryDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.BottomNavigationBehavior;
import com.app.spacebarlk.sidadiya.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

public class MainActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = new SessionManager(app);

    private static MainActivity openMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = activity.findViewById(R.id.recycler_view_post);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // Waiting only for rows could return while a refresh is still running, so both conditions
        // are checked.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && !swipe.isRefreshing());
        return activity;
    }

    /**
     * The fragment now in the main frame, used to tell which tab's content is shown.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static ActivityLogin submit(ActivityLogin activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.edt_username)).setText(username);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Ids of the jobs the JobScheduler holds, so a test can see which background jobs were
     * scheduled.
     */
    private List<Integer> pendingJobs() {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            ids.add(job.getId());
        }
        return ids;
    }

    @Test
    public void guestSeesFeedAndBannerAndDashboardTabAsksToLogIn() {
        MainActivity activity = openMain();
        // openMain waits only for the feed, so the banner text is waited for on its own.
        waitFor(() -> texts(activity).contains("Sell faster with photos"));
        assertTrue(shown(activity) instanceof FragmentHome);
        assertTrue(texts(activity).contains("Toyota Axio 2012 #25"));
        // A guest has no scheduled jobs.
        assertTrue(pendingJobs().isEmpty());

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // A guest who picks the dashboard is sent to login instead: the home fragment stays and
        // the bar's selection returns to home.
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        shadowOf(getMainLooper()).idle();
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(activity) instanceof FragmentHome);
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());
    }

    @Test
    public void loginStoresAccountThenMainSchedulesJobsAndShowsDashboard() {
        ActivityLogin login = submit(Robolectric.buildActivity(ActivityLogin.class).setup().get(), "demo", "secret123");
        // Login replies asynchronously, so the test waits for the session flag before it reads the
        // database.
        waitFor(session::isLoggedIn);
        // The reply fills the local tables: user 1, package 1, 3 categories and 8 subcategories.
        assertEquals(1, DAO.getAll(UserDAO.class).get(0).getId());
        assertEquals(1, DAO.getAll(PackageDAO.class).get(0).id);
        assertEquals(3, DAO.getAll(CategoryDAO.class).size());
        assertEquals(8, DAO.getAll(SubCategoryDAO.class).size());
        SharedPref pref = new SharedPref(app);
        // The stored token is the one the stub issued for user 1, and the username is kept as the
        // first authentication entry.
        assertEquals(ApiServer.tokenFor(1), pref.getToken());
        assertEquals("demo", pref.getAuthentication()[0]);
        String password = pref.getAuthentication()[1]; // kept only as a digest
        assertFalse(password.isEmpty() || password.contains("secret123"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After a login the screen starts MainActivity and finishes itself.
        assertTrue(login.isFinishing());

        MainActivity main = openMain();
        // Opening main after the login schedules jobs 125 and 126.
        assertTrue(pendingJobs().contains(125));
        assertTrue(pendingJobs().contains(126));
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(main) instanceof FragmentDashboard);
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        ActivityLogin login = submit(Robolectric.buildActivity(ActivityLogin.class).setup().get(), "demo", "wrong");
        // The refusal arrives as a toast after the server replies, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(session.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());

        View progress = login.findViewById(R.id.progress);
        EditText username = login.findViewById(R.id.edt_username);
        EditText password = login.findViewById(R.id.edt_password);
        // A username of two spaces counts as empty, and the progress view stays hidden.
        submit(login, "  ", "secret123");
        assertNotNull(username.getError());
        assertEquals(View.GONE, progress.getVisibility());
        // Clears the earlier error so the next check sees only what the second submit sets.
        username.setError(null);
        submit(login, "demo", "");
        assertNull(username.getError());
        assertNotNull(password.getError());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void bottomBarHidesOnScrollDownAndShowsOnScrollUp() {
        MainActivity activity = openMain();
        BottomNavigationView bar = activity.findViewById(R.id.navigation);
        // The bar uses the app's BottomNavigationBehavior; a nonzero height is needed so the
        // hidden position differs from zero.
        assertTrue(((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior() instanceof BottomNavigationBehavior);
        assertTrue(bar.getHeight() > 0);
        View content = activity.findViewById(R.id.nested_content);
        // A vertical nested scroll must be started on the content before pre-scroll deltas reach
        // the bar's behavior.
        assertTrue(content.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL));
        // A downward delta of 40 hides the bar by moving it down by its own height. The one-second
        // idle lets the animation end, and the 0.5 px tolerance absorbs float rounding.
        content.dispatchNestedPreScroll(0, 40, new int[2], null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        // An upward delta slides the bar back to zero.
        content.dispatchNestedPreScroll(0, -40, new int[2], null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, bar.getTranslationY(), 0.5f);
    }
}
