/*
 * Tests the UpdatePoint and UploadUserDetails job services by creating each with Robolectric and
 * calling onStartJob directly, then reading jobFinished and its reschedule flag from
 * ShadowJobService. The point sync is checked for what it writes to SharedPref, and for logging
 * out when ApiServer reports a deactivated account or a package other than the one stored at
 * login. The upload is checked by reading ApiServer's live user record.
 */
package com.app.spacebarlk.sidadiya.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobService;

import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.activity.ActivityLogin;
import com.app.spacebarlk.sidadiya.activity.MainActivity;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.PackageDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowJobService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.ApiServer;

public class JobsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPref pref = new SharedPref(app);

    /** As the scheduler would, but with null parameters: ShadowJobService records jobFinished. */
    private static ShadowJobService run(Class<? extends JobService> job) {
        // No scheduler is involved: the job starts as soon as onStartJob is called.
        JobService service = Robolectric.buildService(job).create().get();
        service.onStartJob(null);
        return shadowOf(service);
    }

    @Test
    public void jobsFinishOnTheReplyOrRescheduleWhenLoggedOut() throws Exception {
        List<Class<? extends JobService>> jobs = Arrays.asList(UpdatePoint.class, UploadUserDetails.class);
        for (Class<? extends JobService> job : jobs) {
            // Not logged in: each job still finishes, asking to be rescheduled.
            ShadowJobService loggedOut = run(job);
            waitFor(loggedOut::getIsJobFinished);
            Thread.sleep(100); // the worker thread has ended
            assertTrue(loggedOut.getIsRescheduleNeeded());
        }
        login("demo", "secret123");
        for (Class<? extends JobService> job : jobs) {
            ShadowJobService sync = run(job);
            Thread.sleep(300); // the reply comes only through the main looper, not run here
            assertFalse(sync.getIsJobFinished());
            waitFor(sync::getIsJobFinished);
            // Logged in, the finished job asks for no reschedule.
            assertFalse(sync.getIsRescheduleNeeded());
        }
    }

    @Test
    public void pointsSyncStoresTheServersPoints() {
        login("demo", "secret123");
        run(UpdatePoint.class);
        // Empty until the sync has stored its date.
        waitFor(() -> !pref.getLastUpdatedDate().isEmpty());
        // Today's date, formatted dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), pref.getLastUpdatedDate());
        // In the order of the getters below: ppoint 100, tpoint 50, assign_ppoint 20,
        // assign_tpoint 10, day member point 5, post 2, avail_post 3, join 2, level 2, max_level
        // 5, earn_point 300.
        int[] expected = {100, 50, 20, 10, 5, 2, 3, 2, 2, 5, 300};
        int[] stored = {pref.getPPoint(), pref.getTPoint(), pref.getAssignPPoint(), pref.getAssignTPoint(),
                pref.getDayMemberPoint(), pref.getPost(), pref.getAvailPost(), pref.getJoin(), pref.getLevel(),
                pref.getMaxLevel(), pref.getEarnPoint()};
        assertArrayEquals(expected, stored);
        // The bonus values are kept as strings, two decimals included.
        assertArrayEquals(new String[]{"12.50", "8.00", "15.75", "2"}, new String[]{pref.getBonusIntroduce(),
                pref.getBonusLike(), pref.getBonusShare(), pref.getBonusPost()});
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void deactivatedAccountOrChangedPackageLogsOut() {
        // ApiServer.user returns the live record, so this change is what /user/get/point reports
        // next.
        ApiServer.user(1).addProperty("activate", false);
        assertLoggedOutBy(() -> run(UpdatePoint.class));
        ApiServer.user(1).addProperty("activate", true);
        // Active again: assertLoggedOutBy now changes the package to 2 after login, so the sync
        // sees a package other than the stored one.
        assertLoggedOutBy(() -> run(UpdatePoint.class));

        // The home feed's direct fetch (oppo devices), with both checks failing: one logout.
        ShadowBuild.setManufacturer("oppo");
        ApiServer.user(1).addProperty("activate", false);
        assertLoggedOutBy(() -> {
            // Login stored package 2, left from the previous call, so setting 1 here fails the
            // package check as well as the deactivated one, while the assertions still allow only
            // one login screen.
            ApiServer.user(1).addProperty("package_id", 1);
            Robolectric.buildActivity(MainActivity.class).setup();
        });
    }

    /** Logs in, changes the package unless the account is deactivated, and syncs the points. */
    private void assertLoggedOutBy(Runnable sync) {
        login("demo", "secret123");
        // Clears started intents so the checks below count only this logout's.
        shadowOf(app).clearNextStartedActivities();
        // A deactivated account keeps its package, so each call tests one cause unless the caller
        // adds another.
        if (ApiServer.user(1).get("activate").getAsBoolean()) {
            ApiServer.user(1).addProperty("package_id", 2);
        }
        sync.run();
        SessionManager session = new SessionManager(app);
        // Logout wipes the stored user and package, the credentials, token, points and sync date.
        waitFor(() -> !session.isLoggedIn());
        assertTrue(DAO.getAll(UserDAO.class).isEmpty());
        assertTrue(DAO.getAll(PackageDAO.class).isEmpty());
        assertArrayEquals(new String[]{"", ""}, pref.getAuthentication());
        assertEquals("", pref.getToken());
        assertEquals(0, pref.getPPoint());
        assertEquals("", pref.getLastUpdatedDate());
        assertEquals(ActivityLogin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second ActivityLogin intent would mean the logout ran twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void uploadSendsTheStoredUsersDetails() throws Exception {
        login("demo", "secret123");
        DAO.getdao(UserDAO.class).executeRaw("UPDATE UserDAO SET bio = 'Now in Kandy', phone = '0719999999'");
        run(UploadUserDetails.class);
        JsonObject user = ApiServer.user(1);
        // ApiServer copies first_name, last_name, bio, dob and phone from the form into this same
        // live record.
        waitFor(() -> user.get("bio").getAsString().equals("Now in Kandy"));
        assertEquals("0719999999", user.get("phone").getAsString());
        // The untouched fields arrive as stored at login.
        assertEquals("Demo User 1990-05-14", user.get("first_name").getAsString() + " "
                + user.get("last_name").getAsString() + " " + user.get("dob").getAsString());
    }
}
