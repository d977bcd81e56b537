package com.app.spacebarlk.sidadiya.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.InternetObserver;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.facebook.appevents.internal.AppEventUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Withdraw form for eZ Cash: a mobile number and an amount. It also holds the form flow the other
 * withdraw screens reuse: a subclass overrides the layout, title, URL and fields below, and the
 * field views must be EditTexts, with a Button btn_send and a ProgressBar progress_bar.
 */
public class ActivityEzcashWithdraw extends AppCompatActivity {

    private static final String SEND_ERROR = "Couldn't send the request! Please try again.";

    private Button btnSend;
    private ProgressBar progressBar;

    protected int getLayoutId() {
        return R.layout.activity_mobile_withdraw;
    }

    protected String getScreenTitle() {
        return "eZ Cash withdraw";
    }

    protected String getUrl() {
        return WebServiceURL.WITHDRAW_EZCASH;
    }

    /**
     * Request field names, each sent with the text of the EditText at the same index in
     * getFieldIds().
     */
    protected String[] getFieldNames() {
        return new String[]{"mobile", "amount"};
    }

    protected int[] getFieldIds() {
        return new int[]{R.id.et_mobile, R.id.et_amount};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setTitle(getScreenTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    /**
     * Marks every empty field and sends nothing while one is empty. Otherwise, with a connection,
     * posts the fields with the app version, the stored user's id and the token.
     */
    private void sendRequest() {
        String[] names = getFieldNames();
        int[] ids = getFieldIds();
        final Map<String, String> params = new HashMap<>();
        boolean complete = true;
        for (int i = 0; i < ids.length; i++) {
            EditText field = (EditText) findViewById(ids[i]);
            String value = field.getText().toString().trim();
            if (value.isEmpty()) {
                field.setError("This field is required");
                complete = false;
            } else {
                field.setError(null);
                params.put(names[i], value);
            }
        }
        if (!complete) return;

        if (!InternetObserver.isConnectedToInternet(this)) {
            snackBarError(getResources().getString(R.string.no_internet_text));
            return;
        }

        UserDAO user = DAO.getAll(UserDAO.class).get(0);
        params.put("app_version", AppEventUtility.getAppVersion());
        params.put("user_id", "" + user.getId());
        params.put("token", new SharedPref(this).getToken());

        progressBar.setVisibility(View.VISIBLE);
        btnSend.setEnabled(false);

        StringRequest strReq = new StringRequest(Request.Method.POST, getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onReply(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                btnSend.setEnabled(true);
                Toast.makeText(ActivityEzcashWithdraw.this, SEND_ERROR, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // No retry: a timed-out request may still have been recorded, and a retry would send a
        // second withdrawal.
        strReq.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Shows the server's message; a successful request closes the screen, any other reply lets
     * the user send again.
     */
    private void onReply(String response) {
        progressBar.setVisibility(View.GONE);
        boolean success = false;
        String message = SEND_ERROR;
        try {
            JSONObject obj = new JSONObject(response);
            success = obj.getBoolean("Success");
            String serverMessage = obj.optString("Message");
            if (!serverMessage.isEmpty()) {
                message = serverMessage;
            } else if (success) {
                message = "Request sent";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (success) {
            finish();
        } else {
            btnSend.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void snackBarError(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_SHORT);
        View layout = getLayoutInflater().inflate(R.layout.snackbar_icon_text, null);
        // Only the red custom view shows: the snackbar's own background and padding are removed.
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);
        ((TextView) layout.findViewById(R.id.message)).setText(msg);
        ((ImageView) layout.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close);
        layout.findViewById(R.id.parent_view).setBackgroundColor(getResources().getColor(R.color.red_600));
        snackbarLayout.addView(layout, 0);
        snackbar.show();
    }
}
