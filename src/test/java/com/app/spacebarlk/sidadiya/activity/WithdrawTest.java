/*
 * Exercises the three withdrawal forms, which are reached through the dashboard's withdraw dialog,
 * against the stub server. send fills a form's fields, putting the amount in the amount field and
 * a phone number in each other one, then taps send. One test sends a request from each form and
 * checks that each shows as pending in the history. The other checks empty fields, an amount above
 * the earnings, and no connection.
 */
package com.app.spacebarlk.sidadiya.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.activity.fragment.FragmentDashboardTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppTest {

    /**
     * Field ids for the bank form and for the two phone-number forms, with the amount last in
     * each.
     */
    private static final int[] BANK = {R.id.et_account_name, R.id.et_account_number, R.id.et_bank, R.id.et_branch, R.id.et_amount};
    private static final int[] MOBILE = {R.id.et_mobile, R.id.et_amount};

    /** Fills the form's fields (the last one is the amount) and taps send. */
    private static void send(Activity form, int[] fields, String amount) {
        for (int id : fields) {
            ((EditText) form.findViewById(id)).setText(id == R.id.et_amount ? amount : "0771234567");
        }
        form.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void eachFormSendsARequestThatShowsAsPending() throws Exception {
        MainActivity a = FragmentDashboardTest.open("demo");
        int[] choices = {R.id.btn_bank, R.id.btn_ezcash, R.id.btn_reload};
        // Each pass picks a method from the withdraw dialog and builds the activity the started
        // intent names. It then sends 100, 200 or 300 and waits for the form to finish. The
        // references follow the three requests already in the history: WD000004 to WD000006.
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.btn_withdraw).performClick();
            ShadowDialog.getLatestDialog().findViewById(choices[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            // Unchecked cast: the class name comes from the intent, so one loop handles every
            // form.
            Class<Activity> c = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            Activity form = Robolectric.buildActivity(c, next).setup().get();
            send(form, i == 0 ? BANK : MOBILE, "" + (i + 1) * 100);
            waitFor(form::isFinishing);
            assertEquals("Your withdrawal request WD00000" + (4 + i) + " was sent", ShadowToast.getTextOfLatestToast());
        }
        FragmentDashboardTest.reopen(a);
        RecyclerView list = FragmentDashboardTest.history(a);
        // The history lists newest first, so the reload request, sent last, is row 0.
        String[] methods = {"Reload", "EzCash", "Bank"};
        for (int i = 0; i < 3; i++) {
            TextView status = FragmentDashboardTest.detail(list, i).findViewById(R.id.tv_status);
            assertEquals("Pending", status.getText().toString());
            // detail has just shown this row's dialog, so the latest dialog is the one for row i.
            TextView method = ShadowDialog.getLatestDialog().findViewById(R.id.tv_trans_method);
            assertEquals(methods[i], method.getText().toString());
        }
    }

    @Test
    public void emptyFieldsOverAmountAndOffline() {
        login("demo", "secret123");
        ActivityBankWithdraw bank = Robolectric.buildActivity(ActivityBankWithdraw.class).setup().get();
        // Only the bank name is filled. Every other field, the amount included, gets an error, and
        // the button stays enabled.
        send(bank, new int[]{R.id.et_bank}, "");
        for (int id : BANK) {
            assertEquals(id != R.id.et_bank, ((EditText) bank.findViewById(id)).getError() != null);
        }
        assertTrue(bank.findViewById(R.id.btn_send).isEnabled());

        ActivityEzcashWithdraw ezcash = Robolectric.buildActivity(ActivityEzcashWithdraw.class).setup().get();
        // 1200.01 is just above the Rs 1,200.00 the dashboard shows for this user, so it is
        // refused and the form stays open.
        send(ezcash, MOBILE, "1200.01");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Amount exceeds your earnings", ShadowToast.getTextOfLatestToast());
        assertFalse(ezcash.isFinishing());
        assertTrue(ezcash.findViewById(R.id.btn_send).isEnabled());

        // Without a connection the form shows the message instead of sending.
        shadowOf((ConnectivityManager) ezcash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(ezcash, MOBILE, "100");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ezcash).contains("No internet connection!"));
    }
}
