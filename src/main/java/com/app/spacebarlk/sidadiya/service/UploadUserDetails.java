/*
 * Scheduled job that sends the logged-in user's profile fields to the server. onStartJob starts a
 * worker thread that first checks jobFinish, then the session, then calls uploadDetails, which
 * checks connectivity, takes the first stored user row and queues a Volley POST. A successful
 * reply sets jobFinish, so later starts of the same service instance end at once without
 * uploading. Once the request is queued, the reply or error listener calls jobFinished; in every
 * other path the worker thread calls it.
 */
package com.app.spacebarlk.sidadiya.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.InternetObserver;
import com.app.spacebarlk.sidadiya.util.SharedPref;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadUserDetails extends JobService {

    /**
     * This job logs under the same tag string as UpdatePoint.
     */
    private static final String TAG = "UpdatePoints";
    private boolean jobCancelled = false;
    /**
     * Set only after a successful upload reply. It is an instance field, so it lasts only as long
     * as this service object does.
     */
    private boolean jobFinish = false;
    private UserDAO userDAO;
    private volatile boolean internetAvailability;

    private String currentDate;
    private String currentTime;
    SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm:ss");
    private SharedPref pref;

    private SessionManager session;


    @Override
    public boolean onStartJob(JobParameters params) {

        Log.d(TAG, "Upload User Details Job started");
        doBackgroundWork(params);

        // Returning true keeps the job active until jobFinished is called from the worker thread
        // or a request listener.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Upload User Details  Job cancelled before completion");
        jobCancelled = true;
        // Returning true asks JobScheduler to reschedule the stopped job.
        return true;
    }

    private void doBackgroundWork(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (jobFinish){
                    // Passes needsReschedule true, so the system schedules the job again even
                    // though nothing is uploaded.
                    jobFinished(params, true);//job stop if details already uploaded
                    return;
                }else {
                    session = new SessionManager(getApplicationContext());
                    if (session.isLoggedIn()) {
                        if (uploadDetails(params)) {
                            return; // the request's reply or error finishes the job
                        }
                    } else{
                        // A logged-out user also ends the job with a reschedule request.
                        jobFinished(params, true);//job stop if user not logged in
                        return;
                    }
                }
                Log.d(TAG, "Update Job finished");
                // Reached when uploadDetails queued nothing: offline, no user rows, or the session
                // ended between checks.
                jobFinished(params, false);
            }
        }).start();
    }


    /**
     * Returns true once the request is queued; its reply or error then finishes the job.
     */
    private boolean uploadDetails(final JobParameters params) {

        internetAvailability = InternetObserver.isConnectedToInternet(getApplicationContext());
        // Offline runs return false, and the caller then finishes the job without rescheduling.
        if (internetAvailability) {
            session = new SessionManager(getApplicationContext());
            if (session.isLoggedIn()) {//check is user logged in
                // Only a null result is checked here, so the code expects at least one stored user
                // row; the first row is used.
                if (DAO.getAll(UserDAO.class) != null) {
                    userDAO = DAO.getAll(UserDAO.class).get(0);

                    pref = new SharedPref(getApplicationContext());

                    final Calendar c = Calendar.getInstance();
                    currentDate = formatDate.format(c.getTime());
                    currentTime = formatTime.format(c.getTime());

                    StringRequest request = new StringRequest(Request.Method.POST, WebServiceURL.UPDATE_USER, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("response", "" + response);
                            // The job is marked finished before parsing, so a bad or failed reply
                            // never triggers a reschedule.
                            jobFinished(params, false);
                            try {
                                if (!response.equals("")) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    boolean success = jsonObject.getBoolean("Success");
                                    if (success) {
                                        // Marks the upload as done for this service instance,
                                        // which short-circuits later runs in doBackgroundWork.
                                        jobFinish = true;
                                        Log.d(TAG, "Upload User Details Success!");
                                    } else {
                                        // When Success is false, jobFinish stays false and the
                                        // message is only logged, so the next run uploads again.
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
                            // Errors end the job without rescheduling, and jobFinish is left
                            // unchanged.
                            jobFinished(params, false);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            // Sends the app version, the user id and the five profile fields from
                            // the stored user row as form fields.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("app_version", getAppVersion());
                            params.put("user_id", "" + userDAO.getId());
                            params.put("first_name",userDAO.getFirst_name());
                            params.put("last_name",userDAO.getLast_name());
                            params.put("bio",userDAO.getBio());
                            params.put("dob",userDAO.getDob());
                            params.put("phone",userDAO.getPhone());
                            return params;
                        }
                    };
                    // Allows one retry with a backoff multiplier of 1, so the timeouts are 10000
                    // ms and then 20000 ms.
                    request.setRetryPolicy(new DefaultRetryPolicy(10000,
                            1,
                            1));

                    // Queued under the "upload_user_details" tag. Returning true hands finishing
                    // the job to the listeners.
                    AppController.getInstance().addToRequestQueue(request, "upload_user_details");
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Reads the app's own versionName. If the package lookup fails, packageInfo stays null and the
     * return line throws.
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
