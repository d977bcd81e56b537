/*
 * Shows the profile of a member passed in the launching intent, loads that member's posts from the
 * server into a list, and lets the viewer open, like or share each post. onCreate must call
 * initcomponent before it fills the header views and attaches adapter listeners, because that
 * method looks up the views and creates mAdapter. A like or share tap checks the label on the
 * post's button, the point balances saved in SharedPref and the network before it posts to the
 * server. syncLike and syncShare then write the balances from the reply back to SharedPref and
 * bump the counts on the cached PostDAO row. userPostList is the list the adapter reads, and
 * fetchPosts refills it in place.
 */
package com.app.spacebarlk.sidadiya.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.adapter.AdapterProfilePostList;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.model.Member;
import com.app.spacebarlk.sidadiya.model.Post;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.InternetObserver;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.facebook.appevents.internal.AppEventUtility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityProfile extends AppCompatActivity {

    private static final String TAG = "Profile Activity";
    private static LinearLayoutManager manager;
    private TextView tvName, tvDescription,
            tvCode, tvShares, tvPackNo, tvTpoints, tvLikes, tvJoins, tvLevel, tvRegistered, tvSponsor, tvUserCode, tvPosts, tvHeadingTimeline;
    private CircleImageView imgProfile;
    private LinearLayout layoutMember;
    private Button fabEdit;
    private RecyclerView recyclerViewPost;
    /**
     * Each click handler overwrites this just before reading it, so it carries nothing from one
     * click to the next.
     */
    private volatile boolean internetAvailability;
    /**
     * initcomponent hands this list to the adapter, which keeps reading it. fetchPosts clears and
     * refills it rather than assigning a new list, so the adapter still sees the data.
     */
    public List<Post> userPostList = new ArrayList<>();
    private AdapterProfilePostList mAdapter;
    Member member;
    private Bitmap bitmap;
    public static final int REQUEST_IMAGE = 100;
    private ProgressBar progressBar;
    /**
     * Supplies the session token sent with every request and the four point balances that gate
     * likes and shares.
     */
    private SharedPref pref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Taps on the up arrow reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = new SharedPref(this);

        // getSerializableExtra returns null when the "profile" extra is absent. The getter calls
        // below then throw, so callers must always supply a Member.
        member = (Member) getIntent().getSerializableExtra("profile");

        // This must run before any view or mAdapter is used below; until it runs, those fields are
        // null.
        initcomponent();
        tvName.setText(member.getFirstName() + " " + member.getLastName());
        tvDescription.setText(member.getStatus());
        tvRegistered.setText("Registered on " + member.getDate());
        tvUserCode.setText("User code : " + member.getCode());

        // Prefixing "" turns each value into a String, so setText never gets a bare int, which
        // TextView would treat as a string resource id.
        tvPackNo.setText("" + member.getPack_name());
        tvJoins.setText("" + member.getMember());
        tvPosts.setText("" + member.getPost());
        tvLevel.setText("" + member.getLevel());

        // The level is drawn on a 0–10 scale: level 4 fills 40% of the bar, and ProgressBar clamps
        // anything above 10 to a full bar.
        progressBar.setMax(10);
        progressBar.setProgress(member.getLevel());

        // An empty profile URL shows the bundled default picture instead of a network load.
        if (member.getProfile().equals("")) {
            imgProfile.setBackgroundResource(R.drawable.ic_default_profile);
        } else {
            // Both memory policies make Picasso skip its memory cache when reading and when
            // storing, so the picture is loaded again each time this screen opens.
            Picasso.get().load(member.getProfile())
                    .fit()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(imgProfile);
        }

        // The request is asynchronous, so the list stays empty until the reply arrives in
        // fetchPosts.
        fetchPosts();


        // Opens the full-screen viewer with a one-element list holding the profile URL.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(member.getProfile());
                Intent intent = new Intent(ActivityProfile.this, ActivityFullScreenImage.class);
                intent.putStringArrayListExtra("key.EXTRA_IMGS", imgs);
                startActivity(intent);
            }
        });

        // A tap on a post opens its detail screen with the Post as an extra, but only if the
        // device is online when the tap happens.
        mAdapter.SetOnItemClickListener(new AdapterProfilePostList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Post object) {
                internetAvailability = InternetObserver.isConnectedToInternet(ActivityProfile.this);
                if (internetAvailability) {
                    Intent intent = new Intent(ActivityProfile.this, ActivitySearchPostDetail.class);
                    intent.putExtra("post", object);
                    startActivity(intent);
                } else {
                    snackBarError(getResources().getString(R.string.no_internet_text));
                }
            }
        });

        // Image taps go to the same detail screen under the same online check as item taps.
        mAdapter.SetOnImageClickListener(new AdapterProfilePostList.OnImageClickListener() {
            @Override
            public void onItemClick(View view, int position, Post object) {
                internetAvailability = InternetObserver.isConnectedToInternet(ActivityProfile.this);
                if (internetAvailability) {
                    Intent intent = new Intent(ActivityProfile.this, ActivitySearchPostDetail.class);
                    intent.putExtra("post", object);
                    startActivity(intent);
                } else {
                    snackBarError(getResources().getString(R.string.no_internet_text));
                }
            }
        });

        mAdapter.SetOnLikeClickListener(new AdapterProfilePostList.OnLikeClickListener() {
            @Override
            public void onItemClick(View view, int position, Post object) {
                Button btnLike = view.findViewById(R.id.btnLike);
                // On this screen the button label is the already-liked flag: once it reads
                // "Liked", further taps only show a notice.
                if (btnLike.getText().equals("Liked")) {
                    snackBarError("Already liked!");
                } else if ((pref.getPPoint() + pref.getTPoint() + pref.getAssignPPoint() + pref.getAssignTPoint()) >= 5) {
                    internetAvailability = InternetObserver.isConnectedToInternet(ActivityProfile.this);
                    if (internetAvailability) {
                        // The label and colour change at once, before the server replies to
                        // syncLike.
                        btnLike.setText("Liked");
                        // Context.getColor(int) exists only from API 23. Older devices go through
                        // Resources.getColor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            btnLike.setTextColor(getColor(R.color.blue_A700));
                        } else {
                            btnLike.setTextColor(getResources().getColor(R.color.blue_A700));
                        }
                        syncLike(object.getId());
                        // MediaPlayer.create returns null when the sound can't be prepared, so
                        // nothing plays in that case. When the sound is started, the completion
                        // listener releases the player once it finishes.
                        MediaPlayer mediaPlayer = MediaPlayer.create(ActivityProfile.this, R.raw.likes);
                        try {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                } else {
                                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                    mediaPlayer.start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        snackBarError(getResources().getString(R.string.no_internet_text));
                    }
                } else {
                    snackBarError("Not enough points to like this!");
                }
            }
        });

        mAdapter.SetOnShareClickListener(new AdapterProfilePostList.OnShareClickListener() {
            @Override
            public void onItemClick(View view, int position, Post object) {
                internetAvailability = InternetObserver.isConnectedToInternet(ActivityProfile.this);
                Button btnShare = view.findViewById(R.id.btn_share);
                // The "Shared" label blocks a repeat share on this screen, the same way "Liked"
                // does for likes.
                if (btnShare.getText().equals("Shared")) {
                    snackBarError("Already shared!");
                } else if ((pref.getPPoint() + pref.getTPoint() + pref.getAssignPPoint() + pref.getAssignTPoint()) >= 25) {
                    internetAvailability = InternetObserver.isConnectedToInternet(ActivityProfile.this);
                    if (internetAvailability) {
                        // Only a share sheet that opened marks the post shared and reports it.
                        if (!share(object)) {
                            return;
                        }
                        btnShare.setText("Shared");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            btnShare.setTextColor(getColor(R.color.blue_A700));
                        } else {
                            btnShare.setTextColor(getResources().getColor(R.color.blue_A700));
                        }
                        // The server is told about the share whether or not the user finishes
                        // sharing in the other app.
                        syncShare(object.getId());
                    } else {
                        snackBarError(getResources().getString(R.string.no_internet_text));
                    }
                } else {
                    snackBarError("Not enough points to share this!");
                }
            }
        });
    }


    /**
     * Reports a like for postId. Its precondition is that at least one UserDAO row exists, since
     * get(0) on an empty table throws before any request is built.
     */
    private void syncLike(final int postId) {
        UserDAO offlineUser = DAO.getAll(UserDAO.class).get(0);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.LIKE_POST,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty reply is ignored with no message and no local change.
                        if (response.equals("")) {
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The getInt calls run in order. If a reply lacks a later key, the
                            // balances written before it stay saved when the JSONException is
                            // caught.
                            boolean success = jObj.getBoolean("Success");
                            if (success) {
                                pref.setPPoint(jObj.getInt("ppoint"));
                                pref.setTPoint(jObj.getInt("tpoint"));
                                pref.setAssignPPoint(jObj.getInt("assign_ppoint"));
                                pref.setAssignTPoint(jObj.getInt("assign_tpoint"));
                                pref.setEarnPoint(jObj.getInt("earn_point"));

                                // Updates the cached copy of the post, if one is stored: the like
                                // flag becomes true and likes goes up by one (7 becomes 8). All
                                // other fields are copied unchanged.
                                PostDAO postDAO = DAO.getById(postId, PostDAO.class);
                                if (postDAO != null) {
                                    int newLikes = postDAO.getLikes() + 1;

                                    // The constructor is positional, and the tenth argument is the
                                    // like flag. The order must match PostDAO's constructor
                                    // exactly, or fields land in the wrong columns.
                                    DAO.update(new PostDAO(postDAO.getId(), postDAO.getTitle(), postDAO.getCategory(), postDAO.getSubcategory(), postDAO.getUser_code(),
                                            postDAO.getDescription(), postDAO.getPrice(), postDAO.getShare_point(), postDAO.isIsshare(),
                                            true, postDAO.isShared(), postDAO.getMax_shares(),
                                            postDAO.getCurrent_shares(), newLikes, postDAO.getShares(),
                                            postDAO.getType(), postDAO.getLocation(), postDAO.getYoutube(), postDAO.getThumbnail(),
                                            postDAO.getImage_1(), postDAO.getImage_2(), postDAO.getImage_3(), postDAO.getImage_4(),
                                            postDAO.getImage_5(), postDAO.getContact(),
                                            postDAO.getTimestamp(), postDAO.getPosted_by()), PostDAO.class);
                                }
                            } else {
                                Log.e(TAG, "Error: " + jObj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
            }
        }) {

            // Volley calls this when it builds the POST body. It uses offlineUser and postId
            // captured from the enclosing method.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", offlineUser.getId() + "");
                params.put("post_id", postId + "");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    // Shares the post's first image link through Facebook if installed, otherwise opens its store page.
    // Returns true only when the share sheet was opened.
    private boolean share(final Post post) {
        List<Intent> targetShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Lists every activity that accepts plain-text ACTION_SEND. If none does, the method
        // returns false without starting anything.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            System.out.println("Have package");
            String packageName = "";
            boolean hasFacebook = false;
            ResolveInfo info = null;
            // The loop stops at the first entry whose package name contains com.facebook.katana.
            // Otherwise it runs to the end, and info is then never used.
            for (ResolveInfo resolveInfo : resInfos) {
                info = resolveInfo;
                packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains("com.facebook.katana")) {
                    hasFacebook = true;
                    packageName = resolveInfo.activityInfo.packageName;
                    break;
                }
            }
            if (hasFacebook) {
                Intent sharingIntent = new Intent();
                // The component and package are set so the intent can only reach that Facebook
                // activity.
                sharingIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                sharingIntent.setAction(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The text shared is the post's first image URL.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, post.getImage_1());
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sidadiya App");
                sharingIntent.setPackage(packageName);

                targetShareIntents.add(sharingIntent);
            } else {
                // With no Facebook target, the store page opens and the method returns false. The
                // caller then leaves the share button alone and sends no syncShare.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
            }

            if (!targetShareIntents.isEmpty()) {
                System.out.println("Have Intent");
                // remove(0) takes the single target out of the list as the chooser's main intent.
                // EXTRA_INITIAL_INTENTS then gets whatever is left, which here is empty.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
                return true;
            } else {
                System.out.println("Do not Have Intent");
            }
        }
        return false;
    }

    /**
     * Reports a share for postId. It follows the same steps and the same one-stored-user
     * precondition as syncLike, but posts to SHARE_POST.
     */
    private void syncShare(final int postId) {
        UserDAO offlineUser = DAO.getAll(UserDAO.class).get(0);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.SHARE_POST,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response.equals("")) {
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean success = jObj.getBoolean("Success");
                            if (success) {
                                pref.setPPoint(jObj.getInt("ppoint"));
                                pref.setTPoint(jObj.getInt("tpoint"));
                                pref.setAssignPPoint(jObj.getInt("assign_ppoint"));
                                pref.setAssignTPoint(jObj.getInt("assign_tpoint"));
                                pref.setEarnPoint(jObj.getInt("earn_point"));

                                PostDAO postDAO = DAO.getById(postId, PostDAO.class);
                                if (postDAO != null) {

                                    // The cached share count goes up by one (3 becomes 4). The
                                    // eleventh constructor argument sets the shared flag to true,
                                    // and the like fields are copied unchanged.
                                    int newShares = postDAO.getShares() + 1;

                                    DAO.update(new PostDAO(postDAO.getId(), postDAO.getTitle(), postDAO.getCategory(), postDAO.getSubcategory(), postDAO.getUser_code(),
                                            postDAO.getDescription(), postDAO.getPrice(), postDAO.getShare_point(), postDAO.isIsshare(),
                                            postDAO.isLike(), true, postDAO.getMax_shares(),
                                            postDAO.getCurrent_shares(), postDAO.getLikes(), newShares,
                                            postDAO.getType(), postDAO.getLocation(), postDAO.getYoutube(), postDAO.getThumbnail(),
                                            postDAO.getImage_1(), postDAO.getImage_2(), postDAO.getImage_3(), postDAO.getImage_4(),
                                            postDAO.getImage_5(), postDAO.getContact(),
                                            postDAO.getTimestamp(), postDAO.getPosted_by()), PostDAO.class);
                                }

                            } else {
                                Log.e(TAG, "Error: " + jObj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", offlineUser.getId() + "");
                params.put("post_id", postId + "");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Binds the views and sets up the post list. It creates mAdapter over userPostList, so it must
     * run before any listener is attached.
     */
    private void initcomponent() {
        fabEdit = (Button) findViewById(R.id.btn_edit_profile);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDescription = (TextView) findViewById(R.id.tv_description);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvShares = (TextView) findViewById(R.id.tv_shares);
        tvPackNo = (TextView) findViewById(R.id.tv_package_no);
        tvTpoints = (TextView) findViewById(R.id.tv_tpoints);
        tvLikes = (TextView) findViewById(R.id.tv_likes);
        tvJoins = (TextView) findViewById(R.id.tv_joins);
        tvPosts = (TextView) findViewById(R.id.tv_posts);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvRegistered = (TextView) findViewById(R.id.tv_registered);
        tvSponsor = (TextView) findViewById(R.id.tv_sponsor);
        tvUserCode = (TextView) findViewById(R.id.tv_usercode);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        imgProfile = (CircleImageView) findViewById(R.id.profile_image);
        layoutMember = (LinearLayout) findViewById(R.id.layout_member);

        recyclerViewPost = (RecyclerView) findViewById(R.id.recycler_view_post);
        tvHeadingTimeline = (TextView) findViewById(R.id.tv_heading_timeline);

        // Declares that content changes don't resize the RecyclerView itself, which lets it skip a
        // full relayout on item updates.
        recyclerViewPost.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerViewPost.setLayoutManager(manager);
        recyclerViewPost.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AdapterProfilePostList(this, recyclerViewPost, userPostList);
        recyclerViewPost.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes back the same way as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks GET_USER_POSTS for the posts of the displayed member, sending that member's id rather
     * than the signed-in user's. Every failure path shows the same retry message except a server
     * "Message".
     */
    private void fetchPosts() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.GET_USER_POSTS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response",""+response);
                        // An empty body is treated as a failed fetch.
                        if (response.equals("")) {
                            snackBarError("Couldn't fetch the timeline! Please try again.");
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean success = jObj.getBoolean("Success");
                            if (success) {
                                // An empty JSON array leaves the current list and the heading as
                                // they were. Any other array is parsed by Gson into Post objects
                                // and replaces the list.
                                if (!jObj.getJSONArray("List").toString().equals("[]")) {
                                    List<Post> posts = new Gson().fromJson(jObj.getJSONArray("List").toString(), new TypeToken<List<Post>>() {
                                    }.getType());
                                    // Clearing and refilling keeps the same list object the
                                    // adapter holds.
                                    userPostList.clear();
                                    userPostList.addAll(posts);
                                    tvHeadingTimeline.setVisibility(View.VISIBLE);
                                }
                                // This runs on every successful reply, even when nothing changed.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // When "Success" is false, the server's own message is shown as
                                // is.
                                String message = jObj.getString("Message");
                                snackBarError(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            snackBarError("Couldn't fetch the timeline! Please try again.");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                snackBarError("Couldn't fetch the timeline! Please try again.");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", member.getId() + "");
                params.put("token", pref.getToken());
                return params;
            }
        };

        // The first attempt waits 60 s. For its one retry, Volley grows the timeout by 60000 ×
        // 1.0, so the retry waits 120 s, giving up to 180 s in all before the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Shows msg in a red snackbar with a close icon. The snackbar's own text is empty and its
     * background transparent, so only the inflated layout is seen. Every error and "already"
     * notice on this screen goes through here.
     */
    private void snackBarError(String msg) {
        // Anchors the snackbar to the activity's root content view, so it works whichever layout
        // is on screen.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_SHORT);

        // The layout is inflated with no parent. It gets its layout parameters when it is added to
        // the snackbar layout below.
        View layout = getLayoutInflater().inflate(R.layout.snackbar_icon_text, null);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Removing the padding lets the custom layout fill the whole snackbar area.
        snackbarLayout.setPadding(0, 0, 0, 0);

        TextView textViewMsg = (TextView) layout.findViewById(R.id.message);
        textViewMsg.setText(msg);

        ImageView imageIcon = (ImageView) layout.findViewById(R.id.icon);
        imageIcon.setImageResource(R.drawable.ic_close);

        layout.findViewById(R.id.parent_view).setBackgroundColor(getResources().getColor(R.color.red_600));

        // Index 0 puts the custom layout first among the snackbar's children, ahead of its
        // built-in text view.
        snackbarLayout.addView(layout, 0);
        snackbar.show();
    }
}
