/*
 * Checks the dashboard tab of the main screen against the stub server, and provides helpers that
 * WithdrawTest reuses. open logs in and builds MainActivity. It then runs the UpdatePoint job
 * directly and waits until the job stores an update date, so the dashboard reads stored points,
 * and finally selects the dashboard. reopen goes through the home tab so the dashboard reads what
 * a test changed. history and detail wait for list rows and open a row's dialog. The tests cover
 * points and bonuses, the withdraw card's rules, the history, logout when the password is missing,
 * the members dialog and gifts.
 */
package com.app.spacebarlk.sidadiya.activity.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.activity.ActivityLogin;
import com.app.spacebarlk.sidadiya.activity.ActivityProfile;
import com.app.spacebarlk.sidadiya.activity.ActivityWebView;
import com.app.spacebarlk.sidadiya.activity.MainActivity;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.Member;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.service.UpdatePoint;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.balysv.materialripple.MaterialRippleLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

public class FragmentDashboardTest extends AppTest {

    /** Logs in, opens the app, lets the points job store the points and selects the dashboard tab. */
    public static MainActivity open(String user) {
        login(user, "secret123");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The job is started by hand with no parameters. Its stored last-updated date shows when
        // it has written the points.
        Robolectric.setupService(UpdatePoint.class).onStartJob(null);
        SharedPref pref = new SharedPref(a);
        waitFor(() -> !pref.getLastUpdatedDate().isEmpty());
        tab(a, R.id.navigation_dashboard);
        return a;
    }

    private static void tab(MainActivity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(item);
        // Idling the main looper lets the tab's fragment transaction commit before the caller
        // looks up views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dashboard again, through the home tab. */
    public static void reopen(MainActivity a) {
        tab(a, R.id.navigation_home);
        tab(a, R.id.navigation_dashboard);
    }

    /** The history list once its rows are shown. */
    public static RecyclerView history(MainActivity a) {
        RecyclerView list = a.findViewById(R.id.recycler_history);
        // The rows come from a request, so the list is polled until it has children.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps a history row and returns the detail dialog. */
    public static Dialog detail(RecyclerView list, int row) {
        ((MaterialRippleLayout) list.getChildAt(row)).getChildView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Window w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    private static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Compares each id's text with the value at the same index, so expected needs at least as many
     * entries as ids.
     */
    private static void assertTexts(Window root, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(root, ids[i]));
        }
    }

    @Test
    public void showsPointsEarnedAmountAndBonuses() {
        MainActivity a = open("demo");
        // The demo user's figures after the points job: 300 earned points show as Rs 1,200.00,
        // which is 4.0 rupees a point.
        assertTexts(a.getWindow(), new int[]{R.id.tv_remaining_points, R.id.tv_from_package, R.id.tv_from_member,
                        R.id.tv_total_member, R.id.tv_earn_point, R.id.tv_amount, R.id.tv_bonus_introduce,
                        R.id.tv_bonus_like_share, R.id.tv_bonus_post},
                "180", "150", "5", "30", "300 Points", "Rs 1,200.00", "12.50", "23.75", "2.00");
        assertTrue(shown(a, R.id.card_withdraw));
    }

    @Test
    public void withoutAStoredUserKeepsTheLayoutDefaults() {
        MainActivity a = open("demo");
        // With the user row deleted, earned points and amount fall back to "0 Point" and "Rs
        // 0.00", while the remaining points still read 180.
        DAO.clear(UserDAO.class);
        reopen(a);
        assertTexts(a.getWindow(), new int[]{R.id.tv_remaining_points, R.id.tv_earn_point, R.id.tv_amount},
                "180", "0 Point", "Rs 0.00");
    }

    @Test
    public void withdrawCardFromAThousandAndEmptyHistory() {
        ApiServer.user(3).addProperty("ppoint", 0);
        ApiServer.user(3).addProperty("tpoint", 0);
        MainActivity a = open("kamala"); // 40 points x 4.0 = Rs 160.00
        // At Rs 160.00 the withdraw card is hidden, but the history card shows, with its empty
        // layout.
        waitFor(() -> shown(a, R.id.layout_empty));
        assertFalse(shown(a, R.id.card_withdraw));
        assertTrue(shown(a, R.id.card_withdraw_history));
        assertEquals("Congratulations!", text(a.getWindow(), R.id.tv_point_message));
        new SharedPref(a).setEarnPoint(250); // x 4.0 = Rs 1,000.00
        // reopen makes the dashboard read the new earned points; at Rs 1,000.00 the card appears.
        reopen(a);
        assertTrue(shown(a, R.id.card_withdraw));
    }

    @Test
    public void freePackageHidesBothCards() {
        MainActivity a = open("free");
        assertFalse(shown(a, R.id.card_withdraw));
        assertFalse(shown(a, R.id.card_withdraw_history));
    }

    @Test
    public void historyWithStatusIconsAndDetails() {
        RecyclerView list = history(open("demo"));
        // Three requests, newest first. Only the rejected one shows a reason, and the reason text
        // is empty for the others.
        assertEquals(3, list.getChildCount());
        int[] icons = {R.drawable.ic_pending, R.drawable.ic_reject, R.drawable.ic_success};
        int[] ids = {R.id.tv_reference, R.id.tv_status, R.id.tv_trans_method, R.id.tv_date_of_payment,
                R.id.tv_payment_ref, R.id.tv_balance};
        String[][] expected = {
                {"#WD000003", "Pending", "Reload", "N/A", "N/A", "LKR 200.00"},
                {"#WD000002", "Rejected", "EzCash", "N/A", "N/A", "LKR 500.00"},
                {"#WD000001", "Success", "Bank", "2024-01-15", "BOC-778812", "LKR 950.00"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[i][0], texts(row).get(0));
            ImageView icon = row.findViewById(R.id.image_status);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            Dialog d = detail(list, i);
            assertTexts(d.getWindow(), ids, expected[i]);
            assertEquals(i == 1, d.findViewById(R.id.layout_reason).isShown());
            assertEquals(i == 1 ? "Mobile number is not registered for eZ Cash" : "", text(d.getWindow(), R.id.tv_reason));
            d.dismiss();
        }
    }

    @Test
    public void withdrawButtonOffersChoicesOrLogsOutWithoutPassword() {
        MainActivity a = open("demo");
        a.findViewById(R.id.btn_withdraw).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && d.findViewById(R.id.btn_bank).isShown());
        d.dismiss();

        // An empty stored password makes the withdraw button log out. Login starts, the screen
        // finishes, the session ends, the user table empties and the token is cleared.
        new SharedPref(a).setAuthentication("demo", "");
        a.findViewById(R.id.btn_withdraw).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(new SessionManager(a).isLoggedIn());
        assertTrue(DAO.getAll(UserDAO.class).isEmpty());
        assertEquals("", new SharedPref(a).getToken());
    }

    @Test
    public void membersDialogListsMembersAndOpensProfile() {
        MainActivity a = open("demo");
        a.findViewById(R.id.layout_member).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_member);
        // The members load into the dialog's list after a request, so the test waits for both
        // rows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Nimal Perera", texts(list.getChildAt(0)).get(0));
        list.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), i.getComponent().getClassName());
        // Tapping the second member opens their profile, passing the Member as the "profile"
        // extra.
        assertEquals("SD1003", ((Member) i.getSerializableExtra("profile")).getCode());
    }

    @Test
    public void membersNeedDayPointsAndAConnection() {
        MainActivity a = open("demo");
        // With no day member points, the tap opens no dialog.
        new SharedPref(a).setDayMemberPoint(0);
        a.findViewById(R.id.layout_member).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        new SharedPref(a).setDayMemberPoint(1);
        // With points but offline, it still opens none and shows the message, which here has no
        // exclamation mark.
        offline();
        a.findViewById(R.id.layout_member).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(texts(a).contains("No internet connection"));
    }

    @Test
    public void giftsOpensWebViewOrSaysOffline() {
        MainActivity a = open("demo");
        a.findViewById(R.id.tv_gifts).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The gifts link starts ActivityWebView, which loads the star plan page it was given.
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, i).setup().get();
        assertEquals("https://portal.example/star_plan",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Offline, the same tap shows the connection message instead.
        offline();
        a.findViewById(R.id.tv_gifts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(a).contains("No internet connection!"));
    }
}
