/*
 * Checks that a username and password were typed, then posts them with the app version to the
 * login URL through the shared Volley queue. When the reply has Success true, it writes the user,
 * the package and each category and subcategory to the local database, saves the credentials and
 * token, marks the session as logged in, and replaces the whole task with MainActivity. When
 * Success is false, it shows the server's Message; a network error shows a fixed retry message.
 * While a request is in flight the progress bar shows and the button is disabled, and both are
 * reset in either callback.
 */
package com.app.spacebarlk.sidadiya.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.CategoryDAO;
import com.app.spacebarlk.sidadiya.model.PackageDAO;
import com.app.spacebarlk.sidadiya.model.SubCategoryDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.facebook.appevents.internal.AppEventUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in and stores what the server sends back: the user, the package, the categories
 * and subcategories, the token and the credentials.
 */
public class ActivityLogin extends AppCompatActivity {

    private static final String TAG = ActivityLogin.class.getSimpleName();
    private EditText edtUsername, edtPassword;
    private Button btnLogin;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("Log in");

        edtUsername = findViewById(R.id.edt_username);
        edtPassword = findViewById(R.id.edt_password);
        btnLogin = findViewById(R.id.btn_login);
        progress = findViewById(R.id.progress);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = edtUsername.getText().toString().trim();
                // Unlike the username, the password is not trimmed, so leading or trailing spaces
                // are sent as typed.
                String password = edtPassword.getText().toString();
                // Only one error shows at a time, because the password is checked only once the
                // username is filled.
                if (username.equals("")) {
                    edtUsername.setError("Enter your username");
                } else if (password.equals("")) {
                    edtPassword.setError("Enter your password");
                } else {
                    login(username, password);
                }
            }
        });
    }

    private void login(final String username, final String password) {
        progress.setVisibility(View.VISIBLE);
        // Disabling the button stops a second tap from queueing another login while one is in
        // flight.
        btnLogin.setEnabled(false);
        StringRequest strReq = new StringRequest(Request.Method.POST, WebServiceURL.LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.setVisibility(View.GONE);
                // Reset before parsing, so the form is usable again whatever the reply holds.
                btnLogin.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(response);
                    // getBoolean throws JSONException when "Success" is absent, and the catch
                    // below only prints it.
                    if (obj.getBoolean("Success")) {
                        Gson gson = new Gson();
                        // Records are stored one by one as they are parsed, before the token and
                        // the login flag. A JSONException partway through stops the remaining
                        // steps and leaves the user on this screen.
                        DAO.create(gson.fromJson(obj.getJSONObject("User").toString(), UserDAO.class), UserDAO.class);
                        DAO.create(gson.fromJson(obj.getJSONObject("Package").toString(), PackageDAO.class), PackageDAO.class);
                        // The TypeToken carries the generic List type that Gson needs to build
                        // CategoryDAO elements instead of generic maps.
                        List<CategoryDAO> categories = gson.fromJson(obj.getJSONArray("Categories").toString(),
                                new TypeToken<List<CategoryDAO>>() {
                                }.getType());
                        for (CategoryDAO category : categories) {
                            DAO.create(category, CategoryDAO.class);
                        }
                        List<SubCategoryDAO> subCategories = gson.fromJson(obj.getJSONArray("SubCategories").toString(),
                                new TypeToken<List<SubCategoryDAO>>() {
                                }.getType());
                        for (SubCategoryDAO subCategory : subCategories) {
                            DAO.create(subCategory, SubCategoryDAO.class);
                        }

                        SharedPref pref = new SharedPref(ActivityLogin.this);
                        pref.setAuthentication(username, password);
                        // getString throws when "Token" is missing, so the login flag below is set
                        // only after a token has been stored.
                        pref.setToken(obj.getString("Token"));
                        new SessionManager(ActivityLogin.this).setLogin(true);

                        Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
                        // Clearing the task drops this login screen and anything under it, so back
                        // from MainActivity leaves the app instead of returning here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // getString throws if the failure reply has no "Message", and then no
                        // toast is shown.
                        Toast.makeText(ActivityLogin.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                btnLogin.setEnabled(true);
                Toast.makeText(ActivityLogin.this, "Couldn't log in! Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built on each call from the username and password captured by the enclosing
                // method.
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "login");
    }
}
