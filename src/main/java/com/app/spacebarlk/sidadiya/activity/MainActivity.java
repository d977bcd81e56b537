package com.app.spacebarlk.sidadiya.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.activity.fragment.FragmentDashboard;
import com.app.spacebarlk.sidadiya.activity.fragment.FragmentHome;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.service.UploadUserDetails;

/**
 * The launcher: the home feed and the dashboard, switched by the bottom navigation bar. The bar's
 * BottomNavigationBehavior, set in the layout, hides it while the content scrolls down.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * One fixed id, so scheduling again replaces the pending upload instead of adding one.
     */
    private static final int UPLOAD_JOB_ID = 126;
    private static final String HOME = "home";
    private static final String DASHBOARD = "dashboard";
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(this);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.navigation_dashboard) {
                    // Guests have no dashboard; they are sent to log in instead.
                    if (!session.isLoggedIn()) {
                        startActivity(new Intent(MainActivity.this, ActivityLogin.class));
                        return false;
                    }
                    showDashboard(true);
                } else {
                    showDashboard(false);
                }
                return true;
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, new FragmentHome(), HOME)
                    .commit();
        }
        if (session.isLoggedIn()) {
            scheduleUploadUserDetails();
        }
    }

    /**
     * The home tab stays added, only hidden, so its replies still find it; the dashboard is made
     * anew each time it is picked, so it shows the latest points.
     */
    private void showDashboard(boolean show) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment dashboard = manager.findFragmentByTag(DASHBOARD);
        if (dashboard != null) {
            transaction.remove(dashboard);
        }
        Fragment home = manager.findFragmentByTag(HOME);
        if (show) {
            transaction.hide(home).add(R.id.frame_container, new FragmentDashboard(), DASHBOARD);
        } else {
            transaction.show(home);
        }
        transaction.commit();
    }

    /**
     * Uploads the stored user's details once a network is available.
     */
    private void scheduleUploadUserDetails() {
        JobInfo info = new JobInfo.Builder(UPLOAD_JOB_ID, new ComponentName(this, UploadUserDetails.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.schedule(info) == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Upload user details job scheduled");
        }
    }
}
