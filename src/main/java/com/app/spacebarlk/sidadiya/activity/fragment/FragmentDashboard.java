/*
 * Builds a dashboard screen from locally stored point counters, bonus values and the first stored
 * user's package rate, then loads the user's withdrawal history from the server. Lines of history
 * are shown in a list, and tapping one opens a detail dialog. The withdraw button either signs the
 * user out, when the stored authentication has no value, or opens a dialog that launches one of
 * three withdraw screens. Tapping the member area fetches per-member points into a dialog list.
 * Both server calls are Volley POST requests sending the app version, the user id and a token.
 * Their responses fill the shared lists that the adapters display.
 */
package com.app.spacebarlk.sidadiya.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.activity.ActivityBankWithdraw;
import com.app.spacebarlk.sidadiya.activity.ActivityEzcashWithdraw;
import com.app.spacebarlk.sidadiya.activity.ActivityLogin;
import com.app.spacebarlk.sidadiya.activity.ActivityProfile;
import com.app.spacebarlk.sidadiya.activity.ActivityReloadWithdraw;
import com.app.spacebarlk.sidadiya.activity.ActivityWebView;
import com.app.spacebarlk.sidadiya.adapter.AdapterMyMemberList;
import com.app.spacebarlk.sidadiya.adapter.AdapterWithdrawalList;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.BannerDAO;
import com.app.spacebarlk.sidadiya.model.CategoryDAO;
import com.app.spacebarlk.sidadiya.model.Member;
import com.app.spacebarlk.sidadiya.model.PackageDAO;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.app.spacebarlk.sidadiya.model.ShareDAO;
import com.app.spacebarlk.sidadiya.model.SubCategoryDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.model.Withdraw;
import com.app.spacebarlk.sidadiya.util.InternetObserver;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields set in onCreateView are reused later by click handlers, Volley callbacks and dialogs, so
 * none of those paths may run before the view has been created.
 */
public class FragmentDashboard extends Fragment {

    private LinearLayout layoutEmpty, layoutMember;
    private TextView tvRemaining, tvMessage, tvEarn, tvAmount, tvFromPackage, tvFromMember;
    private TextView tvTotalMember, tvGifts, tvWithdrawInfo, tvBonusIntroduce, tvBonusLikeShare, tvBonusPost;
    private CardView cardWithdraw, cardWithdrawalHistory;
    /**
     * Money value of one point, taken from the user's package. It stays 0.00 when no user row
     * exists, and in that case the amount text is never set.
     */
    private double rate = 0.00;
    private int remainingPoints, earnedPoints;
    private Button btnWithdraw;
    private SharedPref pref;
    private RecyclerView recyclerHistory;
    /**
     * Shared two-decimal money format with grouping, for example 1234.5 becomes "1,234.50". Used
     * both for the earned amount and for the withdraw detail figures.
     */
    DecimalFormat decformat = new DecimalFormat("#,##0.00");
    /**
     * Backing list owned by withdrawalAdapter. fetchWithdrawal replaces its contents in place, so
     * the adapter keeps pointing at the same list object.
     */
    private List<Withdraw> withdrawList = new ArrayList<>();
    private AdapterWithdrawalList withdrawalAdapter;
    /**
     * Written by click handlers just before each network action, from a fresh connectivity check,
     * and read right after.
     */
    private volatile boolean internetAvailability;

    /**
     * Backing list for the member dialog, kept across dialog openings. A newly opened dialog first
     * shows the previous fetch's members until the new response replaces them.
     */
    List<Member> memberList = new ArrayList<>();
    AdapterMyMemberList memberAdapter;


    public FragmentDashboard() {
    }

    public static FragmentDashboard newInstance(String param1, String param2) {
        FragmentDashboard fragment = new FragmentDashboard();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu so that onPrepareOptionsMenu is
        // called.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboardt, container, false);
        tvRemaining = (TextView) rootView.findViewById(R.id.tv_remaining_points);
        tvEarn = (TextView) rootView.findViewById(R.id.tv_earn_point);
        tvAmount = (TextView) rootView.findViewById(R.id.tv_amount);
        btnWithdraw = (Button) rootView.findViewById(R.id.btn_withdraw);
        tvMessage = (TextView) rootView.findViewById(R.id.tv_point_message);
        cardWithdraw = (CardView) rootView.findViewById(R.id.card_withdraw);
        cardWithdrawalHistory = (CardView) rootView.findViewById(R.id.card_withdraw_history);
        recyclerHistory = (RecyclerView) rootView.findViewById(R.id.recycler_history);
        layoutEmpty = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        tvWithdrawInfo = (TextView) rootView.findViewById(R.id.tv_send_withdraw_info);

        tvFromPackage = (TextView) rootView.findViewById(R.id.tv_from_package);
        tvFromMember = (TextView) rootView.findViewById(R.id.tv_from_member);
        tvTotalMember = (TextView) rootView.findViewById(R.id.tv_total_member);
        layoutMember = (LinearLayout) rootView.findViewById(R.id.layout_member);

        tvGifts = (TextView) rootView.findViewById(R.id.tv_gifts);
        tvBonusIntroduce = (TextView) rootView.findViewById(R.id.tv_bonus_introduce);
        tvBonusLikeShare = (TextView) rootView.findViewById(R.id.tv_bonus_like_share);
        tvBonusPost = (TextView) rootView.findViewById(R.id.tv_bonus_post);

        pref = new SharedPref(getContext());

        // Member points and package points are shown separately. The package figure is the sum of
        // the P and T counters.
        tvFromMember.setText("" + pref.getDayMemberPoint());
        tvFromPackage.setText("" + (pref.getPPoint() + pref.getTPoint()));

        tvTotalMember.setText("" + (pref.getAssignPPoint() + pref.getAssignTPoint()));
        // Total remaining is the sum of all four counters, for example 3 + 2 + 1 + 0 gives 6. Zero
        // selects the congratulation message below.
        remainingPoints = pref.getPPoint() + pref.getTPoint() + pref.getAssignPPoint() + pref.getAssignTPoint();
        tvRemaining.setText("" + (remainingPoints));

        if (remainingPoints == 0) {
            tvMessage.setTextColor(getResources().getColor(R.color.note));
            tvMessage.setText("Congratulations!");
        } else {
            tvMessage.setText("Don't miss your chance. Hurry Up!");
        }

        // Everything that depends on the package rate is skipped when no user is stored, leaving
        // the earned, amount and withdraw views as the layout defines them.
        if (DAO.getAll(UserDAO.class) != null && !DAO.getAll(UserDAO.class).isEmpty()) {
            UserDAO userDAO = DAO.getAll(UserDAO.class).get(0);

            // Only the first stored user is used. Its package id selects the PackageDAO whose rate
            // converts points to money.
            PackageDAO packageDAO = DAO.getById(userDAO.getPackage_id(), PackageDAO.class);
            rate = packageDAO.getRate();

            earnedPoints = pref.getEarnPoint();

            // Singular label for 0 or 1 and plural otherwise, so 1 shows "1 Point" and 5 shows "5
            // Points".
            if (earnedPoints == 0 || earnedPoints == 1) {
                tvEarn.setText(earnedPoints + " Point");
            } else {
                tvEarn.setText(earnedPoints + " Points");
            }
            // Earned money is points times rate, for example 250 points at rate 4.5 gives 1125.0,
            // shown as "Rs 1,125.00".
            tvAmount.setText("Rs " + decformat.format(earnedPoints * rate));
            // For package id 6 both withdraw cards are hidden regardless of the amount. Reaching
            // 1000 only changes the info text.
            if (userDAO.getPackage_id() == 6) {
                cardWithdraw.setVisibility(View.GONE);
                cardWithdrawalHistory.setVisibility(View.GONE);
                if ((earnedPoints * rate) >= 1000) {
                    tvWithdrawInfo.setText("Get a package and send a withdraw request. Hurry Up!");
                }
            } else {
                cardWithdrawalHistory.setVisibility(View.VISIBLE);
                // Other packages always see the history card, and the withdraw card appears only
                // once earned money reaches 1000. With the 1125.0 example above it is shown; with
                // 999.99 it is hidden.
                if ((earnedPoints * rate) >= 1000) {
                    cardWithdraw.setVisibility(View.VISIBLE);
                } else {
                    cardWithdraw.setVisibility(View.GONE);
                }
            }
        }

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] check = pref.getAuthentication();
                // An empty or null second authentication value ends the session instead of opening
                // the withdraw options.
                if (check[1] == null || check[1].equals("")) {
                    logout();
                } else {
                    showDialogWithdraw();
                }
            }
        });

        layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the day member point count is zero or less. The member
                // dialog needs the network because it fetches its list on opening.
                if (pref.getDayMemberPoint() > 0) {
                    internetAvailability = InternetObserver.isConnectedToInternet(getActivity()); //Check Internet connection
                    if (internetAvailability) {
                        showDialogMembers();
                    } else {
                        snackBarError("No internet connection");
                    }
                }
            }
        });
        // The request is queued before withdrawalAdapter is assigned. This works because Volley
        // delivers the response later on the main thread, after onCreateView has returned and the
        // adapter exists.
        fetchWithdrawal();

        withdrawalAdapter = new AdapterWithdrawalList(getContext(), withdrawList);
        recyclerHistory.setHasFixedSize(true);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerHistory.setLayoutManager(linearLayoutManager);
        recyclerHistory.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        recyclerHistory.setItemAnimator(new DefaultItemAnimator());
        recyclerHistory.setAdapter(withdrawalAdapter);
        // Each history row opens a read-only detail dialog for that Withdraw object.
        withdrawalAdapter.SetOnItemClickListener(new AdapterWithdrawalList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Withdraw obj) {
                showDialogWithdrawDetail(obj);
            }
        });

        tvGifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetAvailability = InternetObserver.isConnectedToInternet(getActivity()); //Check Internet connection
                // The web view is opened only after a fresh connectivity check; otherwise an error
                // snackbar is shown.
                if (internetAvailability) {
                    ActivityWebView.navigate(getActivity(), "https://portal.example/star_plan", false);
                } else {
                    snackBarError(getActivity().getResources().getString(R.string.no_internet_text));
                }
            }
        });

        // Bonus values are stored as strings and go through ParseDouble, so a missing or malformed
        // value shows "0.00". String.format uses the default locale for the decimal separator.
        tvBonusIntroduce.setText(String.format("%.2f", ParseDouble(pref.getBonusIntroduce())));


        // Like and share bonuses are shown as one sum, for example 1.25 + 0.75 shows "2.00".
        double bonusLike = ParseDouble(pref.getBonusLike());
        double bonusShare = ParseDouble(pref.getBonusShare());
        double bonusLikeShare = bonusLike + bonusShare;
        tvBonusLikeShare.setText(String.format("%.2f", bonusLikeShare));

        tvBonusPost.setText(String.format("%.2f", ParseDouble(pref.getBonusPost())));
        return rootView;
    }

    /**
     * Returns 0 for null, empty or unparseable input, for example "abc", instead of throwing.
     * "12.5" returns 12.5.
     */
    double ParseDouble(String strNumber) {
        if (strNumber != null && !strNumber.equals("")) {
            try {
                return Double.parseDouble(strNumber);
            } catch (Exception e) {
                return 0;
            }
        } else return 0;
    }


    /**
     * Each call creates a new dialog and a new adapter over the shared memberList, and starts a
     * fresh fetch.
     */
    private void showDialogMembers() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_members);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The fetch is queued before memberAdapter is reassigned. The response runs later on the
        // main thread, so its notifyDataSetChanged reaches the adapter created here.
        fetchMemberPoints();

        memberAdapter = new AdapterMyMemberList(getContext(), memberList);


        // Wrap-content size is prepared from the window's current attributes, but it is applied
        // only after show() so that it affects the displayed window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        RecyclerView recycler = (RecyclerView) dialog.findViewById(R.id.recycler_member);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(memberAdapter);

        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Opening a profile passes the Member as the "profile" extra and closes the dialog, so
        // returning from the profile does not show it again.
        memberAdapter.SetOnItemClickListener(new AdapterMyMemberList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Member obj) {
                Intent intent = new Intent(getActivity(), ActivityProfile.class);
                intent.putExtra("profile", obj);
                startActivity(intent);
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reads the first stored user without checking that one exists. Callers reach it only through
     * the member dialog opened from this screen.
     */
    private void fetchMemberPoints() {
        final UserDAO userDAO = DAO.getAll(UserDAO.class).get(0);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.GET_MEMBER_POINTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", "" + response);

                // An empty body is ignored, leaving the previous list in place.
                if (response.equals(""))
                    return;
                try {
                    // JSON object
                    JSONObject obj = new JSONObject(response);
                    // Only a true "Success" flag replaces the list. A false flag or a JSON error
                    // leaves memberList unchanged.
                    if (obj.getBoolean("Success")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Member>>() {
                        }.getType();
                        List<Member> items = gson.fromJson(obj.getJSONArray("List").toString(), type);
                        // Clearing and refilling keeps the same list instance that the adapter
                        // holds.
                        memberList.clear();
                        memberList.addAll(items);
                        memberAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(VolleyLog.TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_version", getAppVersion());
                params.put("user_id", "" + userDAO.getId());
                params.put("token", pref.getToken());

                return params;
            }
        };
        // Requests time out after 10000 ms and use Volley's default retry count and backoff
        // multiplier. The same settings are used for the withdrawal fetch.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Returns without a request when no user is stored, so the history list stays empty.
     */
    private void fetchWithdrawal() {
        if (DAO.getAll(UserDAO.class).isEmpty()) return;
        final UserDAO userDAO = DAO.getAll(UserDAO.class).get(0);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.GET_WITHDRAWLS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", "" + response);

                if (response.equals(""))
                    return;
                try {
                    // JSON object
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("Success")) {
                        // An empty "List" array is detected by its JSON text "[]". In that case
                        // the empty placeholder is shown and withdrawList is left as it was rather
                        // than cleared.
                        if (obj.getJSONArray("List").toString().equals("[]")) {
                            layoutEmpty.setVisibility(View.VISIBLE);
                            recyclerHistory.setVisibility(View.GONE);
                        } else {
                            recyclerHistory.setVisibility(View.VISIBLE);
                            layoutEmpty.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Withdraw>>() {
                            }.getType();
                            List<Withdraw> items = gson.fromJson(obj.getJSONArray("List").toString(), type);
                            withdrawList.clear();
                            withdrawList.addAll(items);
                        }
                        // Runs for both the empty and the non-empty result, but only when
                        // "Success" is true.
                        withdrawalAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(VolleyLog.TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_version", getAppVersion());
                params.put("user_id", "" + userDAO.getId());
                params.put("token", pref.getToken());

                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Version name of the installed app, looked up through the hosting activity's package manager,
     * sent as "app_version" in both requests.
     */
    private String getAppVersion() {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_notification);
    }

    /**
     * Offers three withdraw routes. Each button starts its activity and closes the dialog; the
     * close button only dismisses it.
     */
    private void showDialogWithdraw() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_withdraw_option);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btnBank = (Button) dialog.findViewById(R.id.btn_bank);
        btnBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityBankWithdraw.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        Button btnEzCash = (Button) dialog.findViewById(R.id.btn_ezcash);
        btnEzCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityEzcashWithdraw.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Button btnReload = (Button) dialog.findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityReloadWithdraw.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });



        // Size attributes are applied after show(), as in the other dialogs.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Clears every listed local table and the shared preferences, marks the session as logged out,
     * then opens the login screen. The current activity is finished so that back does not return
     * to the dashboard.
     */
    private void logout() {
        DAO.clear(UserDAO.class);
        DAO.clear(PackageDAO.class);
        DAO.clear(PostDAO.class);
        DAO.clear(CategoryDAO.class);
        DAO.clear(SubCategoryDAO.class);
        DAO.clear(ShareDAO.class);
        DAO.clear(BannerDAO.class);


        //delete shared preferences
        pref.clear_shared_pref();
        SessionManager session = new SessionManager(getContext());
        session.setLogin(false);

        startActivity(new Intent(getActivity(), ActivityLogin.class));
        getActivity().finish();
    }

    /**
     * Fills a read-only dialog from one Withdraw entry. Empty optional fields show "N/A", or hide
     * the reason row.
     */
    private void showDialogWithdrawDetail(Withdraw withdraw) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_withdraw_detial);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_reference, tv_amount, tv_trans_method, tv_date_of_payment, tv_status;
        TextView tv_tax, tv_balance, tv_payment_ref, tv_date, tv_reason;
        LinearLayout layout_reason;

        tv_reference = (TextView) dialog.findViewById(R.id.tv_reference);
        tv_amount = (TextView) dialog.findViewById(R.id.tv_amount);
        tv_trans_method = (TextView) dialog.findViewById(R.id.tv_trans_method);
        tv_date_of_payment = (TextView) dialog.findViewById(R.id.tv_date_of_payment);
        tv_tax = (TextView) dialog.findViewById(R.id.tv_tax);
        tv_balance = (TextView) dialog.findViewById(R.id.tv_balance);
        tv_payment_ref = (TextView) dialog.findViewById(R.id.tv_payment_ref);
        tv_status = (TextView) dialog.findViewById(R.id.tv_status);
        tv_date = (TextView) dialog.findViewById(R.id.tv_date);
        tv_reason = (TextView) dialog.findViewById(R.id.tv_reason);
        layout_reason = (LinearLayout) dialog.findViewById(R.id.layout_reason);

        tv_reference.setText("#" + withdraw.getReference());

        // Amounts use the same grouped two-decimal format, for example 1500 becomes "LKR
        // 1,500.00".
        tv_amount.setText("LKR " + decformat.format(withdraw.getAmount()));

        //1=>bank,2=>ezcash, 3=>reload
        if (withdraw.getType() == 1) {
            tv_trans_method.setText("Bank");
        } else if (withdraw.getType() == 2) {
            tv_trans_method.setText("EzCash");
        } else if (withdraw.getType() == 3) {
            tv_trans_method.setText("Reload");
        }

        // A null or empty payment date means no payment has been recorded yet, so "N/A" is shown.
        String payment_date = withdraw.getDate_of_payment();
        if (payment_date == null || payment_date.equals("")) {
            tv_date_of_payment.setText("N/A");
        } else {
            tv_date_of_payment.setText(payment_date);
        }

        tv_tax.setText("LKR " + decformat.format(withdraw.getTax()));

        // Balance is amount minus tax, for example 1500 - 150 gives "LKR 1,350.00".
        double balance = withdraw.getAmount() - withdraw.getTax();
        tv_balance.setText("LKR " + decformat.format(balance));

        String payment_ref = withdraw.getPayment_reference();
        if (payment_ref == null || payment_ref.equals("")) {
            tv_payment_ref.setText("N/A");
        } else {
            tv_payment_ref.setText(payment_ref);
        }

        tv_date.setText(withdraw.getDate());

        // Only status codes "0", "1" and "2" map to labels. Any other value leaves the layout's
        // text in the status field.
        if (withdraw.getStatus().equals("0")) {
            tv_status.setText("Pending");
        } else if (withdraw.getStatus().equals("1")) {
            tv_status.setText("Rejected");
        } else if (withdraw.getStatus().equals("2")) {
            tv_status.setText("Success");
        }

        // The reason row is hidden when there is no reason, so it only appears for entries that
        // carry one.
        String reason = withdraw.getReason();
        if (reason == null || reason.equals("")) {
            layout_reason.setVisibility(View.GONE);
        } else {
            layout_reason.setVisibility(View.VISIBLE);
            tv_reason.setText(withdraw.getReason());
        }



        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });



        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows a short red error bar built from a custom view, with the message and a close icon,
     * inside the activity's content view.
     */
    private void snackBarError(String error_msg) {
        // The Snackbar's own text is empty because the message is shown by the inserted custom
        // view.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "", Snackbar.LENGTH_SHORT);

        // Get the Snackbar's layout view
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();


        // Inflate our custom view
        View snackView = getLayoutInflater().inflate(R.layout.snackbar_icon_text, null);
        // Configure the view
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        // The transparent background and zero padding leave only the custom red view visible.
        layout.setPadding(0, 0, 0, 0);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.message);
        textViewTop.setText(error_msg);
        ImageView icon = (ImageView) snackView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_close);
        View parent = snackView.findViewById(R.id.parent_view);
        // The custom view is added at index 0 of the Snackbar layout, ahead of its built-in
        // children.
        parent.setBackgroundColor(getResources().getColor(R.color.red_600));

        // Add the view to the Snackbar's layout
        layout.addView(snackView, 0);
        // Show the Snackbar
        snackbar.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
