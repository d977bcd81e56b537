/*
 * Scheduled job that refreshes the logged-in user's points from the server. onStartJob passes
 * control to a worker thread that checks the session, then updatePoints checks connectivity, takes
 * the first stored user row and queues a Volley POST. Once the request is queued, its reply or
 * error listener calls jobFinished; otherwise the worker thread calls it. A successful reply
 * either logs the user out, when the account is deactivated or its package id no longer matches
 * the stored row, or copies point, post, level and bonus values into SharedPref.
 */
package com.app.spacebarlk.sidadiya.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.activity.ActivityLogin;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.PackageDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.InternetObserver;
import com.app.spacebarlk.sidadiya.util.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is limited to API 21 and up, the level at which JobService is available.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class UpdatePoint extends JobService {

    private static final String TAG = "UpdatePoints";
    private boolean jobCancelled = false;

    private UserDAO userDAO;
    /**
     * Holds the result of the most recent connectivity check made on the worker thread.
     */
    private volatile boolean internetAvailability;

    private String currentDate;
    private String currentTime;
    /**
     * Each service instance gets its own formatters, both using the default locale; hh is a
     * 12-hour field with no AM/PM marker.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm:ss");
    private SharedPref pref;

    /**
     * Replaced with a fresh SessionManager each time the worker thread or updatePoints runs.
     */
    private SessionManager session;


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Update Job started");
        doBackgroundWork(params);
        // Returning true tells JobScheduler the work continues asynchronously, so the job stays
        // active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Update Job cancelled before completion");
        jobCancelled = true;
        // Returning true asks JobScheduler to reschedule the stopped job.
        return true;
    }

    /**
     * The session check and DAO reads run off the main thread. Once the request is queued, its
     * reply or error reports jobFinished.
     */
    private void doBackgroundWork(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                session = new SessionManager(getApplicationContext());
                // If the user is logged out, the job ends with needsReschedule true, so the system
                // runs it again later.
                if (session.isLoggedIn()) {
                    if (updatePoints(params)) {
                        return; // the request's reply or error finishes the job
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        jobFinished(params, true);//job stop if user not logged in
                    }
                    return;
                }

                // Reached when updatePoints queued nothing: no network, no stored user row, or the
                // session ended between the two checks.
                Log.d(TAG, "Update Job finished");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    jobFinished(params, false);  // job finished as normal
                }

            }
        }).start();
    }


    /**
     * Returns true once the request is queued.
     */
    private boolean updatePoints(final JobParameters params) {

        // Checking connectivity first means an offline run returns false, and the caller finishes
        // the job without rescheduling.
        internetAvailability = InternetObserver.isConnectedToInternet(getApplicationContext());
        if (internetAvailability) {
            session = new SessionManager(getApplicationContext());
            if (session.isLoggedIn()) {//check is user logged in
                // At least one stored user row is required, and the first row is treated as the
                // current user.
                if (DAO.getAll(UserDAO.class) != null && !DAO.getAll(UserDAO.class).isEmpty()) {
                    userDAO = DAO.getAll(UserDAO.class).get(0);

                    pref = new SharedPref(getApplicationContext());

                    final Calendar c = Calendar.getInstance();
                    // currentDate is stored later as the last-updated date, in day-month-year
                    // form.
                    currentDate = formatDate.format(c.getTime());
                    currentTime = formatTime.format(c.getTime());

                    StringRequest request = new StringRequest(Request.Method.POST, WebServiceURL.GET_USER_POINTS, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("response", "" + response);
                            // The job is marked finished before the body is parsed, so a malformed
                            // reply never causes a reschedule.
                            jobFinished(params, false);
                            try {
                                // An empty body skips all parsing and storage.
                                if (!response.equals("")) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A missing key makes getBoolean, getInt or getString throw
                                    // JSONException, which is caught below, so values already
                                    // written to pref stay and later ones are skipped.
                                    boolean success = jsonObject.getBoolean("Success");
                                    if (success) {
                                        // A deactivated account wipes the user and package tables
                                        // and the shared prefs, marks the session logged out and
                                        // opens the login screen. NEW_TASK is required because the
                                        // activity is started from a service context.
                                        if (!jsonObject.getBoolean("activate")) {//check is activation deactivate
                                            DAO.clear(UserDAO.class);
                                            DAO.clear(PackageDAO.class);
                                            pref.clear_shared_pref();
                                            SessionManager sessionManager = new SessionManager(getApplicationContext());
                                            sessionManager.setLogin(false);
                                            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            return; // logged out: store nothing more
                                        }
                                        // A server package id that differs from the stored user's
                                        // triggers the same full logout as deactivation.
                                        if (jsonObject.getInt("package_id") != userDAO.getPackage_id()) {
                                            DAO.clear(UserDAO.class);
                                            DAO.clear(PackageDAO.class);
                                            pref.clear_shared_pref();
                                            SessionManager sessionManager = new SessionManager(getApplicationContext());
                                            sessionManager.setLogin(false);
                                            Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            return; // logged out: store nothing more
                                        }
                                        // From here on, each value comes straight from the reply,
                                        // and the first missing key stops the remaining writes.
                                        pref.setPPoint(jsonObject.getInt("ppoint"));
                                        pref.setTPoint(jsonObject.getInt("tpoint"));
                                        pref.setAssignPPoint(jsonObject.getInt("assign_ppoint"));
                                        pref.setAssignTPoint(jsonObject.getInt("assign_tpoint"));
                                        pref.setDayMemberPoint(jsonObject.getInt("dailyMemberPoint"));//set daily member points
                                        pref.setPost(jsonObject.getInt("post"));//set post
                                        pref.setAvailPost(jsonObject.getInt("avail_post"));//set available post
                                        pref.setJoin(jsonObject.getInt("join"));
                                        pref.setLevel(jsonObject.getInt("level"));//set level
                                        pref.setMaxLevel(jsonObject.getInt("max_level"));//set max_level
                                        pref.setEarnPoint(jsonObject.getInt("earn_point"));//set earn point
                                        // Records the date on which this refresh succeeded.
                                        pref.setLastUpdatedDate(currentDate);
                                        pref.setBonusIntroduce(jsonObject.getString("introduce"));
                                        pref.setBonusLike(jsonObject.getString("like"));
                                        pref.setBonusShare(jsonObject.getString("share"));
                                        pref.setBonusPost(jsonObject.getString("post"));
                                    } else {
                                        // When Success is false, the Message text is only logged,
                                        // and nothing is stored or cleared.
                                        String message = jsonObject.getString("Message");
                                        Log.d(TAG, message);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("Seq", String.valueOf(AppController.getInstance().getRequestQueue().getSequenceNumber()));
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error", error.toString());
                            // Network and server errors end the job without rescheduling, so the
                            // next attempt waits for the job's next scheduled run.
                            jobFinished(params, false);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Volley calls this when it builds the form body. The local params
                            // shadows the JobParameters argument only inside this method.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("app_version", getAppVersion());
                            params.put("user_id", "" + userDAO.getId());
                            return params;
                        }
                    };
                    // With a 10000 ms timeout, 1 retry and a backoff multiplier of 1, the retry's
                    // timeout doubles: 10000 + 10000 × 1 = 20000 ms, so the worst case is about 30
                    // s before the error listener runs.
                    request.setRetryPolicy(new DefaultRetryPolicy(10000,
                            1,
                            1));

                    // Queued under the "update_points" tag. Returning true leaves finishing the
                    // job to the listeners.
                    AppController.getInstance().addToRequestQueue(request, "update_points");
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Reads versionName from the app's own package info. If the lookup throws
     * NameNotFoundException, packageInfo stays null and the return line throws
     * NullPointerException.
     */
    private String getAppVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

}
