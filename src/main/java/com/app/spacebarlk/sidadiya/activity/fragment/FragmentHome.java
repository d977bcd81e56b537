/*
 * Shows a home feed with a banner slider and a list of posts, lets a logged-in user like, share
 * and create posts, and keeps local copies of posts, banners and notifications in stored tables.
 * onCreateView wires the views, checks the session and requests notifications and banners. It then
 * posts a runnable that picks the feed source: a full filtered fetch when no posts are stored, a
 * fetch of newer posts when online, or PrepareData reading stored rows when offline; guests get an
 * unfiltered list that is not stored. Every server call is a Volley StringRequest on the app's
 * shared queue, and its listener writes back into postList, the adapters, the tables and the
 * SharedPref point balances. Those balances gate liking, sharing and posting, and are refreshed by
 * a scheduled job or by manualUpdatePoints. The session, the first stored user row and the userDAO
 * field must agree; when the session is logged in but no user row is stored, logout wipes the
 * tables and returns to the login screen.
 */
package com.app.spacebarlk.sidadiya.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.activity.ActivityBannerDetails;
import com.app.spacebarlk.sidadiya.activity.ActivityCreatePost;
import com.app.spacebarlk.sidadiya.activity.ActivityLogin;
import com.app.spacebarlk.sidadiya.activity.ActivityPostDetail;
import com.app.spacebarlk.sidadiya.activity.ActivityProfile;
import com.app.spacebarlk.sidadiya.adapter.AdapterBanner;
import com.app.spacebarlk.sidadiya.adapter.AdapterPostList;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.app.WebServiceURL;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.BannerDAO;
import com.app.spacebarlk.sidadiya.model.CategoryDAO;
import com.app.spacebarlk.sidadiya.model.Member;
import com.app.spacebarlk.sidadiya.model.NotificationDAO;
import com.app.spacebarlk.sidadiya.model.PackageDAO;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.app.spacebarlk.sidadiya.model.ShareDAO;
import com.app.spacebarlk.sidadiya.model.SubCategoryDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.service.UpdatePoint;
import com.app.spacebarlk.sidadiya.util.InternetObserver;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.app.spacebarlk.sidadiya.util.Tools;
import com.facebook.CallbackManager;
import com.facebook.appevents.internal.AppEventUtility;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View parent_view;
    private RecyclerView recyclerViewPost;
    private LinearLayout bottomLayout;
    private LinearLayoutManager manager;
    private RecyclerView recyclerViewSponsor;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdapterPostList mAdapter;
    /**
     * The list handed to AdapterPostList at construction; each add, remove or clear on it is
     * followed by a notify call on mAdapter so the rows on screen match its contents. On the
     * latest-posts and offline paths it holds the stored sponsored posts first, then normal ones.
     */
    private List<PostDAO> postList = new ArrayList<>();
    private SessionManager session;
    private View rootView;
    private FloatingActionButton fab;
    /**
     * First stored user row, set in onCreateView and manualUpdatePoints. The refresh and paging
     * paths read its id directly, so it must be set before a logged-in refresh or loadMore runs.
     */
    private UserDAO userDAO;
    /**
     * Request code that onActivityResult matches to pick up a chosen image for a photo share.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private ViewPager viewPager;
    private TextView features_news_title;
    private LinearLayout layout_dots;
    private AdapterBanner adapter;
    private ShimmerFrameLayout mShimmerViewContainer;
    private View lyt_main_content;
    private ImageButton bt_prev;
    private ImageButton bt_next;
    /**
     * Scroll bookkeeping for initScrollListener: isScrolling turns true on a touch scroll and back
     * to false once a load starts or finishes, so one drag starts at most one loadMore from that
     * listener.
     */
    boolean isScrolling = false;
    int currentItems;
    int totalItems;
    int scrollOutItems;
    private NestedScrollView nestedScrollView;
    /**
     * Overwritten from InternetObserver right before each use, so it holds only the result of the
     * check made for the current action.
     */
    private volatile boolean internetAvailability;
    private SharedPref pref;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * runnableCode is the banner auto-slide step posted on handler; it reposts itself every 3
     * seconds until onDestroy removes it.
     */
    private Runnable runnableCode = null;
    private Handler handler = new Handler();
    /**
     * Fixed job id for UpdatePoint: JobScheduler replaces a pending job with the same id, so
     * repeated scheduling from the load paths keeps a single periodic job.
     */
    private static final int JOB_ID = 125;
    /**
     * formatDate gives the day string stored as the last points update date in manualUpdatePoints;
     * formatTime uses hh, a 12-hour clock.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm:ss");
    private String currentDate;
    private String currentTime;


    /**
     * Builds the fragment with an empty arguments bundle; the fragment takes its state from the
     * session, SharedPref and the stored tables.
     */
    public static FragmentHome newInstance(String param1, String param2) {
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host activity calls onPrepareOptionsMenu on this fragment when the menu is
        // rebuilt.
        setHasOptionsMenu(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Session and prefs are created before initcomponent and the listeners below, because
        // those callbacks read both fields.
        session = new SessionManager(getActivity());
        pref = new SharedPref(getActivity());
        initcomponent();
        getActivity().invalidateOptionsMenu();
        // Highest stored notification id, sent as last_id with the notification request made just
        // below.
        int last_id = DAO.getMaxId(NotificationDAO.class);
        // A logged-in session with a null or empty user table is inconsistent, so both cases call
        // logout. With a row, userDAO is set here and the create button is shown; later refresh
        // paths read userDAO. Guests send user and package 0.
        if (session.isLoggedIn()) {
            if (DAO.getAll(UserDAO.class) != null) {
                if (!DAO.getAll(UserDAO.class).isEmpty()) {
                    userDAO = DAO.getAll(UserDAO.class).get(0);
                    fetchNotification(userDAO.getId(), userDAO.getPackage_id(), last_id);
                    fab.show();
                } else {
                    logout();
                }
            } else {
                logout();
            }
        } else {
            fetchNotification(0, 0, last_id);
        }

        // Banners are fetched only when the table query returns a list. The first stored row's
        // updated_at is sent as last_updated_at; with no stored rows the value sent is empty.
        if (DAO.getAll(BannerDAO.class) != null) {
            List<BannerDAO> bannerDAO = DAO.getAll(BannerDAO.class);
            if (bannerDAO.size() != 0) {
                fetchBanners(bannerDAO.get(0).getUpdated_at());
            } else {
                fetchBanners("");
            }
        }

        // Hides the create button while scrolling down and shows it again on scrolling up, only
        // for logged-in users, then checks whether the bottom of the content was reached.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > oldScrollY) {
                    //Scrolled Down
                    if (fab.getVisibility() == View.VISIBLE) {
                        fab.hide();
                    }
                } else if (scrollY < oldScrollY) {
                    //Scrolled Up
                    if (!(fab.getVisibility() == View.VISIBLE)) {
                        if (session.isLoggedIn()) {
                            fab.show();
                        }
                    }
                }

                // The last child is the scroll content and diff is the farthest it can scroll.
                // Example: content 3000 px tall in an 1800 px viewport gives diff 1200, so scrollY
                // of 1200 or more is the bottom.
                View view = v.getChildAt(v.getChildCount() - 1);
                if (view != null) {
                    int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());
                    // Only a downward move that reaches the end loads more. Upward movement at the
                    // bottom does nothing, and a guest has nothing stored or paged to load.
                    if (scrollY >= diff && scrollY > oldScrollY && session.isLoggedIn()) {
                        loadMore();
                    }
                }
            }
        });

        // The banner card stays hidden until displayResultData has banners to show and makes it
        // visible.
        lyt_main_content.setVisibility(View.GONE);

        // ShareDialog and CallbackManager back the photo share in onActivityResult;
        // callbackManager must exist before any result arrives, since that method calls it first.
        shareDialog = new ShareDialog(this);
        callbackManager = CallbackManager.Factory.create();

        if (!session.isLoggedIn()) {
            fab.setVisibility(View.GONE);
        }

        // Posting opens only while the avail_post count stored by manualUpdatePoints is non-zero;
        // at zero an error bar is shown instead.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pref.getAvailPost() != 0) {
                    Intent intent = new Intent(getContext(), ActivityCreatePost.class);
                    startActivity(intent);
                } else {
                    snackBarError("Opz... Your free post over! Try tomorrow.");
                }
            }
        });

        // Posted so it runs after the layout is attached and the refresh spinner can show. For
        // logged-in users points are refreshed first, through the scheduled job on Lollipop and
        // later, except on devices whose Build.MANUFACTURER matches the string tested here, which
        // use a direct request; then the feed source is chosen from the stored posts and
        // connectivity.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        if (session.isLoggedIn()) {
                                            if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
                                                manualUpdatePoints();
                                            } else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    startUpdateJob();
                                                } else {
                                                    manualUpdatePoints();
                                                }
                                            }
                                            if (DAO.getAll(UserDAO.class) != null) {
                                                // An empty post table means a first load, and
                                                // fetchFilterPosts replaces the table with the full
                                                // list. Otherwise the id of the last row from the
                                                // type 0 query is sent as max_id to fetch only posts
                                                // after it.
                                                if (DAO.getAll(PostDAO.class).size() == 0) {
                                                    UserDAO user = DAO.getAll(UserDAO.class).get(0);
                                                    fetchFilterPosts(user.getId());
                                                } else {
                                                    internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
                                                    if (internetAvailability) {
                                                        List<PostDAO> postDAOS = DAO.getAllByIntPropertyOrderByValue("type", 0, "id", true, PostDAO.class);
                                                        fetchFilterLatestPosts(userDAO.getId(), postDAOS.get(postDAOS.size() - 1).getId());
                                                    } else {
                                                        // Offline with stored posts: the list is rebuilt
                                                        // from the tables without any request.
                                                        new PrepareData().execute();
                                                    }
                                                }
                                            }
                                        } else {
                                            fetchPosts();
                                        }
                                    }
                                }
        );


        // SwipeRefreshLayout keeps one refresh listener, so this replaces the fragment set in
        // initcomponent and a pull runs this logic rather than onRefresh below. Logged-in users
        // fetch newer posts after the last stored type 0 id; guests reload the whole list; offline
        // pulls show an error and stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (session.isLoggedIn()) {
                    if (DAO.getAll(UserDAO.class) != null) {
                        internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
                        if (internetAvailability) {
                            List<PostDAO> postDAOS = DAO.getAllByIntPropertyOrderByValue("type", 0, "id", true, PostDAO.class);
                            fetchFilterLatestPosts(userDAO.getId(), postDAOS.get(postDAOS.size() - 1).getId());
                        } else {
                            snackBarError(getString(R.string.no_internet_text));
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                } else {
                    fetchPosts();
                }
            }
        });

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_dark),
                getResources().getColor(android.R.color.holo_green_dark),
                getResources().getColor(android.R.color.holo_orange_dark),
                getResources().getColor(android.R.color.holo_red_dark));


        //Set Click Listeners

        mAdapter.SetOnItemClickListener(new AdapterPostList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, PostDAO post) {
                Intent intent = new Intent(getContext(), ActivityPostDetail.class);
                // The whole PostDAO is passed as the post extra; a plain row tap opens the detail
                // screen without a connection check.
                intent.putExtra("post", post);
                startActivity(intent);
            }
        });

        mAdapter.SetOnShareClickListener(new AdapterPostList.OnShareClickListener() {
            @Override
            public void onItemClick(View view, int position, PostDAO obj) {
                // The button label doubles as the shared marker for the row. Sharing needs the
                // four stored point balances to total at least 25; for example 10 + 8 + 4 + 2 = 24
                // is refused here, while the same total passes the like check of 5.
                internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
                final Button btn_share = (Button) view.findViewById(R.id.btn_share);
                if (btn_share.getText().equals("Shared")) {
                    snackBarError("Already shared!");
                } else {
                    if (pref.getPPoint() + pref.getTPoint() + pref.getAssignPPoint() + pref.getAssignTPoint() >= 25) {
                        internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
                        if (internetAvailability) {
                            // Only a share sheet that opened marks the post shared and reports it.
                            if (!share(obj)) {
                                return;
                            }
                            btn_share.setText("Shared");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                btn_share.setTextColor(getContext().getColor(R.color.blue_A700));
                            } else {
                                btn_share.setTextColor(getResources().getColor(R.color.blue_A700));
                            }

                            // syncShare replaces the point balances with the reply's and raises
                            // the stored row's share count once the server reports success.
                            syncShare(obj.getId());
                        } else {
                            snackBarError(getActivity().getResources().getString(R.string.no_internet_text));
                        }
                    } else {
                        snackBarError("Not enough points to share this!");
                    }
                }

            }
        });

        mAdapter.SetOnLikeClickListener(new AdapterPostList.OnLikeClickListener() {
            @Override
            public void onItemClick(View view, int position, PostDAO obj) {
                // The label turns to Liked before syncLike gets a reply; the stored like flag and
                // like count change only when the reply reports success. Liking needs the four
                // balances to total at least 5.
                final Button btn_like = (Button) view.findViewById(R.id.btnLike);
                if (btn_like.getText().equals("Liked")) {
                    snackBarError("Already liked!");
                } else {
                    if (pref.getPPoint() + pref.getTPoint() + pref.getAssignPPoint() + pref.getAssignTPoint() >= 5) {
                        internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
                        if (internetAvailability) {
                            btn_like.setText("Liked");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                btn_like.setTextColor(getContext().getColor(R.color.blue_A700));
                            } else {
                                btn_like.setTextColor(getResources().getColor(R.color.blue_A700));
                            }
                            syncLike(obj.getId());
                            // MediaPlayer.create returns null when the sound can't be prepared,
                            // hence the check. The completion listener releases each player after
                            // the sound ends, so repeated likes don't keep players open.
                            MediaPlayer mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.likes);
                            if (mMediaPlayer != null) {
                                try {
                                    if (mMediaPlayer.isPlaying()) {
                                        mMediaPlayer.stop();
                                        mMediaPlayer.reset();
                                        mMediaPlayer.release();
                                    } else {
                                        mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
                                        mMediaPlayer.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            snackBarError(getActivity().getResources().getString(R.string.no_internet_text));
                        }
                    } else {
                        snackBarError("Not enough points to like this!");
                    }
                }

            }
        });


        mAdapter.SetOnDescriptionLongClickListener(new AdapterPostList.OnDescriptionClickListener() {
            @Override
            public void onItemClick(View view, int position, PostDAO obj) {
                // Long press copies the post description as plain text with the label Copied
                // Details and confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Details", obj.getDescription());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Copied Details", Toast.LENGTH_SHORT).show();
            }
        });

        mAdapter.SetOnImageClickListener(new AdapterPostList.OnImageClickListener() {
            @Override
            public void onItemClick(View view, int position, PostDAO post) {
                // Opening a post from its image needs a connection, unlike the plain row tap,
                // which opens the same detail screen without a check.
                internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
                if (internetAvailability) {
                    Intent intent = new Intent(getContext(), ActivityPostDetail.class);
                    intent.putExtra("post", post);
                    startActivity(intent);
                } else {
                    snackBarError(getActivity().getResources().getString(R.string.no_internet_text));
                }

            }
        });

        mAdapter.SetOnProfileClickListener(new AdapterPostList.OnProfileClickListener() {
            @Override
            public void onItemClick(View view, int position, PostDAO post) {
                // The profile opens only online and only after fetchProfile's reply arrives;
                // offline taps do nothing and show no message.
                internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
                if (internetAvailability) {
                    fetchProfile(post.getUser_code());
                }
            }
        });

        // Previous and next move the banner pager one page; the auto slider keeps running
        // alongside and continues from the new page.
        bt_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevAction();
            }
        });

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        return rootView;
    }

    /**
     * Looks up every view from rootView, so it must run after inflation and before any listener
     * setup in onCreateView. parent_view is the activity content view that snackBarError uses as
     * its anchor.
     */
    private void initcomponent() {
        parent_view = getActivity().findViewById(android.R.id.content);
        mShimmerViewContainer = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmer_view_container);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerViewPost = (RecyclerView) rootView.findViewById(R.id.recycler_view_post);
        recyclerViewSponsor = (RecyclerView) rootView.findViewById(R.id.recycler_view_sponsor);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab_add);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        features_news_title = (TextView) rootView.findViewById(R.id.featured_news_title);
        layout_dots = (LinearLayout) rootView.findViewById(R.id.layout_dots);
        lyt_main_content = (CardView) rootView.findViewById(R.id.lyt_cart);
        bt_prev = (ImageButton) rootView.findViewById(R.id.bt_previous);
        bt_next = (ImageButton) rootView.findViewById(R.id.bt_next);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nested_content);
        adapter = new AdapterBanner(getActivity(), new ArrayList<BannerDAO>());
        //  Setting Post Details Adapter
        manager = new LinearLayoutManager(getActivity());
        recyclerViewPost.setLayoutManager(manager);
        // The list scrolls inside the NestedScrollView, so its own nested scrolling is off and the
        // outer scroll listener decides when to page.
        recyclerViewPost.setNestedScrollingEnabled(false);
        mAdapter = new AdapterPostList(getContext(), recyclerViewPost, postList);
        recyclerViewPost.setAdapter(mAdapter);
    }

    /**
     * Paging trigger for the list when it scrolls by itself. Visible rows plus the first visible
     * position equal the item count only when the last row is on screen; for example 5 visible
     * rows starting at 15 with 20 items gives 20, so loadMore runs.
     */
    private void initScrollListener() {
        recyclerViewPost.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    //Scrolled Down
                    if (fab.getVisibility() == View.VISIBLE) {
                        fab.hide();
                    }
                } else if (dy < 0) {
                    //Scrolled Up
                    if (!(fab.getVisibility() == View.VISIBLE)) {
                        fab.show();
                    }
                }

                currentItems = manager.getChildCount();
                totalItems = manager.getItemCount();
                scrollOutItems = manager.findFirstVisibleItemPosition();

                // isScrolling is cleared before loading so further scroll events of the same drag
                // don't start a second load.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    loadMore();
                }
            }
        });
    }

    /**
     * Precondition: items is not empty, since the first banner's title is shown at once. Loads the
     * pager, sizes it with Tools, builds the dots, keeps title and dots in step with the selected
     * page, starts the auto slider and finally reveals the banner card.
     */
    private void displayResultData(List<BannerDAO> items) {
        adapter.setItems(items);
        viewPager.setAdapter(adapter);
        // displaying selected image first
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = Tools.getFeaturedNewsImageHeight(getActivity());
        viewPager.setLayoutParams(params);
        viewPager.setCurrentItem(0);
        features_news_title.setText(adapter.getItem(0).title);
        addBottomDots(layout_dots, adapter.getCount(), 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                BannerDAO banner = adapter.getItem(position);
                features_news_title.setText(banner.title);
                addBottomDots(layout_dots, adapter.getCount(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        startAutoSlider(adapter.getCount());

        adapter.setOnItemClickListener(new AdapterBanner.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BannerDAO obj) {
                Snackbar.make(rootView, obj.title, Snackbar.LENGTH_SHORT).show();
                // A banner tap shows its title in a snackbar and opens the banner detail screen
                // for that banner's id.
                ActivityBannerDetails.navigate(getActivity(), obj.getId(), false);
            }
        });

        lyt_main_content.setVisibility(View.VISIBLE);

    }

    /**
     * Advances one page every 3000 ms and wraps from the last page to the first; with count 3 the
     * pages go 0, 1, 2, 0, 1. The runnable reposts itself through the shared handler, so it runs
     * until onDestroy removes it.
     */
    private void startAutoSlider(final int count) {
        runnableCode = new Runnable() {
            @Override
            public void run() {
                int pos = viewPager.getCurrentItem();
                pos = pos + 1;
                if (pos >= count) pos = 0;
                viewPager.setCurrentItem(pos);
                handler.postDelayed(runnableCode, 3000);
            }
        };
        handler.postDelayed(runnableCode, 3000);
    }

    private void prevAction() {
        int pos = viewPager.getCurrentItem();
        pos = pos - 1;
        if (pos < 0) pos = adapter.getCount();
        viewPager.setCurrentItem(pos);
    }

    /**
     * Wraps past the last page to page 0; with 4 banners, page 3 goes to 0.
     */
    private void nextAction() {
        int pos = viewPager.getCurrentItem();
        pos = pos + 1;
        if (pos >= adapter.getCount()) pos = 0;
        viewPager.setCurrentItem(pos);
    }

    /**
     * Rebuilds the dot row on each page change: every dot is a 10 by 10 px circle with 10 px
     * margins and the soft overlay tint, then the current one gets the light primary tint. With
     * size 0 nothing is tinted; current must be below size.
     */
    private void addBottomDots(LinearLayout layout_bottom, int size, int current) {
        ImageView[] dots = new ImageView[size];
        layout_bottom.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10)));
            ((LinearLayout.LayoutParams) dots[i].getLayoutParams()).setMargins(10, 10, 10, 10);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(ContextCompat.getColor(getContext(), R.color.darkOverlaySoft));
            layout_bottom.addView(dots[i]);
        }
        if (dots.length > 0) {
            dots[current].setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
        }
    }

    /**
     * Shows the bottom loader, then after 2 seconds pages in more stored posts. The last shown row
     * is removed first, leaving scrollPosition as the count still shown, and further rows are read
     * from all stored posts by that position.
     */
    private void loadMore() {
        bottomLayout.setVisibility(View.VISIBLE);

        // Handler
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                postList.remove(postList.size() - 1);
                int scrollPosition = postList.size();
                mAdapter.notifyItemRemoved(scrollPosition);

                // When the shown count is one less than the stored count, putting back the removed
                // row shows every stored post, so the server is asked for the page after the first
                // row of the type 0 query.
                int currentSize = scrollPosition;
                int nextLimit = currentSize + 10;

                List<PostDAO> postDAOList = DAO.getAllOrderBy("id", false, PostDAO.class);
                if (currentSize == postDAOList.size() - 1) {
                    List<PostDAO> normalPosts = DAO.getAllByIntPropertyOrderByValue("type", 0, "id", true, PostDAO.class);
                    // Puts back the last stored post removed above; the server page follows it.
                    postList.add(postDAOList.get(currentSize));
                    fetchFilterLoadMore(userDAO.getId(), normalPosts.get(0).getId());
                } else {

                    // Otherwise up to eleven more stored rows are appended by position. Example:
                    // 20 shown and 50 stored gives nextLimit 30, and the loop adds positions 20 to
                    // 30; with 25 stored it adds 20 to 24 and stops at the table's end.
                    if (nextLimit >= postDAOList.size()) {
                        while (scrollPosition - 1 < postDAOList.size() - 1) {
                            postList.add(postDAOList.get(scrollPosition));
                            scrollPosition++;
                        }
                    } else {
                        while (scrollPosition - 1 < nextLimit) {
                            postList.add(postDAOList.get(scrollPosition));
                            scrollPosition++;
                        }
                    }

                }
                // One refresh covers every row appended above, and isScrolling is reset so the
                // next drag can page again.
                mAdapter.notifyDataSetChanged();
                isScrolling = false;
                bottomLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Reports a like to the server. On success the reply's point balances replace the stored ones,
     * and the stored post row is rewritten with the like flag set and one more like, its other
     * fields copied from the stored row. Failures are only logged.
     */
    private void syncLike(final int post_id) {
        final UserDAO userDAO = DAO.getAll(UserDAO.class).get(0);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.LIKE_POST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            pref.setPPoint(obj.getInt("ppoint"));
                            pref.setTPoint(obj.getInt("tpoint"));
                            pref.setAssignPPoint(obj.getInt("assign_ppoint"));
                            pref.setAssignTPoint(obj.getInt("assign_tpoint"));
                            pref.setEarnPoint(obj.getInt("earn_point"));

                            // The row is rebuilt through PostDAO's full constructor and passed to
                            // DAO.update; the argument order must follow that constructor, so a
                            // new PostDAO field means changing both syncLike and syncShare.
                            PostDAO postDAO = DAO.getById(post_id, PostDAO.class);
                            int likes = postDAO.getLikes() + 1;
                            PostDAO post = new PostDAO(postDAO.getId(), postDAO.getTitle()
                                    , postDAO.getCategory(), postDAO.getSubcategory(), postDAO.getUser_code()
                                    , postDAO.getDescription(), postDAO.getPrice(), postDAO.getShare_point()
                                    , postDAO.isIsshare(), true, postDAO.isShared(), postDAO.getMax_shares(), postDAO.getCurrent_shares()
                                    , likes, postDAO.getShares(), postDAO.getType(), postDAO.getLocation(), postDAO.getYoutube(), postDAO.getThumbnail(), postDAO.getImage_1(), postDAO.getImage_2(), postDAO.getImage_3()
                                    , postDAO.getImage_4(), postDAO.getImage_5(), postDAO.getContact(), postDAO.getTimestamp(), postDAO.getPosted_by());

                            DAO.update(post, PostDAO.class);
                        } else {
                            String errorMsg = obj.getString("Message");
                            Log.e(VolleyLog.TAG, "Error: " + errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(VolleyLog.TAG, "Error: " + error.getMessage());
            }
        }) {

            // Form fields for the POST: the app version, the token from SharedPref, the first
            // stored user's id and the post id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", userDAO.getId() + "");
                params.put("post_id", post_id + "");
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Same flow as syncLike for a share: balances come from the reply, then the stored row is
     * rewritten with the shared flag set and one more share, while likes and the like flag are
     * copied unchanged.
     */
    private void syncShare(final int post_id) {
        final UserDAO userDAO = DAO.getAll(UserDAO.class).get(0);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.SHARE_POST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            pref.setPPoint(obj.getInt("ppoint"));
                            pref.setTPoint(obj.getInt("tpoint"));
                            pref.setAssignPPoint(obj.getInt("assign_ppoint"));
                            pref.setAssignTPoint(obj.getInt("assign_tpoint"));
                            pref.setEarnPoint(obj.getInt("earn_point"));

                            PostDAO postDAO = DAO.getById(post_id, PostDAO.class);
                            int shares = postDAO.getShares() + 1;
                            PostDAO post = new PostDAO(postDAO.getId(), postDAO.getTitle()
                                    , postDAO.getCategory(), postDAO.getSubcategory(), postDAO.getUser_code()
                                    , postDAO.getDescription(), postDAO.getPrice(), postDAO.getShare_point()
                                    , postDAO.isIsshare(), postDAO.isLike(), true, postDAO.getMax_shares(), postDAO.getCurrent_shares()
                                    , postDAO.getLikes(), shares, postDAO.getType(), postDAO.getLocation(), postDAO.getYoutube(), postDAO.getThumbnail(), postDAO.getImage_1(), postDAO.getImage_2(), postDAO.getImage_3()
                                    , postDAO.getImage_4(), postDAO.getImage_5(), postDAO.getContact(), postDAO.getTimestamp(), postDAO.getPosted_by());

                            DAO.update(post, PostDAO.class);

                        } else {
                            String errorMsg = obj.getString("Message");
                            Log.e(VolleyLog.TAG, "Error: " + errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", userDAO.getId() + "");
                params.put("post_id", post_id + "");
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Returns true only when the share sheet was opened.
     */
    private boolean share(PostDAO obj) {
        // Looks for a text share handler from the package com.facebook.katana. When found, one
        // explicit intent carries the post's first image value as the shared text; when not found,
        // the store page for that package is opened and false is returned. An empty handler list
        // returns false with nothing opened.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(share, 0);
        if (!resInfos.isEmpty()) {
            System.out.println("Have package");
            boolean fbInstalled = false;
            ResolveInfo info = null;
            String packageName = null;
            for (ResolveInfo resInfo : resInfos) {
                info = resInfo;
                packageName = info.activityInfo.packageName;
                if (packageName.contains("com.facebook.katana")) {
                    fbInstalled = true;
                    packageName = info.activityInfo.packageName;
                    break;
                }
            }

            if (fbInstalled) {
                Intent targetedShare = new Intent();
                targetedShare.setComponent(new ComponentName(packageName, info.activityInfo.name));
                targetedShare.setAction(Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                targetedShare.putExtra(Intent.EXTRA_TEXT, obj.getImage_1());
                targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Sidadiya App");
                targetedShare.setPackage(packageName);
                targetedShareIntents.add(targetedShare);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
            }

            if (!targetedShareIntents.isEmpty()) {
                System.out.println("Have Intent");
                // The first targeted intent becomes the chooser's main intent and any left over
                // are offered as extra initial choices; here the list holds at most one.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
                return true;
            } else {
                System.out.println("Do not Have Intent");
            }
        }
        return false;
    }

    /**
     * Guest feed: a GET with no form fields and a 10 second timeout. The reply list replaces
     * postList but is not written to the tables, so guests leave nothing for loadMore or
     * PrepareData to read.
     */
    private void fetchPosts() {
        swipeRefreshLayout.setRefreshing(true);
        mShimmerViewContainer.startShimmerAnimation();
        StringRequest strReq = new StringRequest(Request.Method.GET,
                WebServiceURL.GET_POSTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            String json = obj.getJSONArray("List").toString();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<PostDAO>>() {
                            }.getType();
                            List<PostDAO> postDAOS = gson.fromJson(json, listType);

                            postList.clear();
                            postList.addAll(postDAOS);
                            mAdapter.notifyDataSetChanged();

                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);

                            // Schedules the points job only for a logged-in session on a platform
                            // with JobScheduler; scheduling again replaces the job with the same
                            // id.
                            if (session.isLoggedIn() == true) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    startUpdateJob();
                                }
                            }

                        } else {
                            String errorMsg = obj.getString("Message");
                            snackBarError(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    snackBarError("Couldn't fetch the posts! Please try again.");
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(VolleyLog.TAG, "Error: " + error.getMessage());
                snackBarError("Couldn't fetch the posts! Please try again.");
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * First load for a logged-in user: fetches the full filtered list with a 60 second timeout. On
     * success the post table is cleared and refilled in reply order, and the list shows the same
     * rows.
     */
    private void fetchFilterPosts(final int user_id) {
        swipeRefreshLayout.setRefreshing(true);
        mShimmerViewContainer.startShimmerAnimation();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.FILTER_POSTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            /**
                             * Parse the JSON response array by using
                             * com.google.gson.reflect.TypeToken
                             */
                            String json = obj.getJSONArray("List").toString();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<PostDAO>>() {
                            }.getType();
                            List<PostDAO> postDAOS = gson.fromJson(json, listType);
                            /**
                             * Insert it in SQLite DB
                             */
                            Log.d("DB", "Before insert posts");
                            // If clearing fails nothing is inserted, but the fetched rows are
                            // still shown on screen.
                            if (DAO.clear(PostDAO.class)) {
                                for (PostDAO p : postDAOS) {
                                    DAO.create(p, PostDAO.class);
                                }
                            } else {
                                Log.d("DB", "Clear error");
                            }
                            Log.d("DB", "Posts Insert Completed");

                            postList.clear();
                            postList.addAll(postDAOS);
                            mAdapter.notifyDataSetChanged();

                            mShimmerViewContainer.stopShimmerAnimation();
                            mShimmerViewContainer.setVisibility(View.GONE);

                            if (session.isLoggedIn() == true) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    startUpdateJob();
                                }
                            }

                        } else {
                            String errorMsg = obj.getString("Message");
                            snackBarError(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    snackBarError("Couldn't fetch the posts! Please try again.");
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(VolleyLog.TAG, "Error: " + error.getMessage());
                snackBarError("Couldn't fetch the posts! Please try again.");
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", user_id + "");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fetches posts after max_id. An empty reply list falls back to PrepareData; otherwise the new
     * rows are added to the table without clearing it, so earlier posts stay available for paging.
     */
    private void fetchFilterLatestPosts(final int user_id, final int max_id) {
        swipeRefreshLayout.setRefreshing(true);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.FILTER_NEW_POSTS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            /**
                             * Parse the JSON response array by using
                             * com.google.gson.reflect.TypeToken
                             */
                            String json = obj.getJSONArray("List").toString();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<PostDAO>>() {
                            }.getType();
                            List<PostDAO> postDAOS = gson.fromJson(json, listType);

                            if (postDAOS.size() == 0) {
                                new PrepareData().execute();
                            } else {
                                /**
                                 * Insert it in SQLite DB
                                 */
                                Log.d("DB", "Before insert new posts");
                                for (PostDAO p : postDAOS) {
                                    DAO.create(p, PostDAO.class);
                                }

                                Log.d("DB", "New Posts Insert Completed");

                                // Sponsored posts are the stored rows whose timestamp field holds
                                // the text Sponsored.
                                List<PostDAO> postDAOList = DAO.getAllByStringProperty("timestamp", "Sponsored", PostDAO.class);

                                // The shown list is replaced by the stored sponsored posts and then
                                // the new batch, as on a fresh open.
                                postList.clear();
                                for (PostDAO postDAO : postDAOList) {
                                    postList.add(postDAO);
                                }

                                postList.addAll(postDAOS);
                                mAdapter.notifyDataSetChanged();

                                mShimmerViewContainer.stopShimmerAnimation();
                                mShimmerViewContainer.setVisibility(View.GONE);

                                if (session.isLoggedIn() == true) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        startUpdateJob();
                                    }
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    snackBarError("Couldn't fetch the posts! Please try again.");
                    return;
                }
                // Reached on success and on a false Success, stopping the spinner for both; with
                // an empty list PrepareData stops it again after its read.
                swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(VolleyLog.TAG, "Error: " + error.getMessage());
                snackBarError("Couldn't fetch the posts! Please try again.");
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", user_id + "");
                params.put("max_id", max_id + "");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fetches the server page after last_post_id, called from loadMore once every stored post is
     * shown. Failures show an error bar; no spinner is touched.
     */
    private void fetchFilterLoadMore(final int user_id, final int last_post) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.FILTER_LOAD_MORE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            /**
                             * Parse the JSON response array by using
                             * com.google.gson.reflect.TypeToken
                             */
                            String json = obj.getJSONArray("List").toString();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<PostDAO>>() {
                            }.getType();
                            List<PostDAO> postDAOS = gson.fromJson(json, listType);
                            /**
                             * Insert it in SQLite DB
                             */
                            Log.d("DB", "Before insert posts");
                            for (PostDAO p : postDAOS) {
                                DAO.create(p, PostDAO.class);
                            }
                            Log.d("DB", "Posts Insert Completed");

                            // Appended after the row loadMore put back, so the server page
                            // continues the stored list both on screen and in the table.
                            postList.addAll(postDAOS);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            String errorMsg = obj.getString("Message");
                            snackBarError(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    snackBarError("Couldn't fetch the posts! Please try again.");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(VolleyLog.TAG, "Error: " + error.getMessage());
                snackBarError("Couldn't fetch the posts! Please try again.");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", user_id + "");
                params.put("last_post_id", last_post + "");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends last_updated_at with the app version and no token. When the reply's List is not the
     * text [] the banner table is cleared and refilled; then whatever is stored is shown. A false
     * Success shows nothing, and errors are only logged.
     */
    private void fetchBanners(final String UpdatedAt) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.GET_BANNERS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("Success")) {
                        /**
                         * Parse the JSON response array by using
                         * com.google.gson.reflect.TypeToken
                         */
                        /**
                         * Check for empty data in the UpdatedAt response
                         */
                        if (!obj.getJSONArray("List").toString().equals("[]")) {
                            String json = obj.getJSONArray("List").toString();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<BannerDAO>>() {
                            }.getType();
                            List<BannerDAO> bannerDAOList = gson.fromJson(json, listType);
                            /**
                             * Insert it in SQLite DB
                             */
                            Log.d("DB", "Before insert posts");
                            // A failed clear skips the insert, and the banners already stored are
                            // shown below.
                            if (DAO.clear(BannerDAO.class)) {
                                for (BannerDAO p : bannerDAOList) {
                                    DAO.create(p, BannerDAO.class);
                                }
                            } else {
                                Log.d("DB", "Clear error");
                            }
                            Log.d("DB", "Posts Insert Completed");
                        }

                        // Always shows what is stored, so an unchanged banner set is displayed
                        // without being re-sent. With none stored, or once the screen has been
                        // left, nothing is shown.
                        List<BannerDAO> storedBanners = DAO.getAll(BannerDAO.class);

                        if (!storedBanners.isEmpty() && getActivity() != null) {
                            displayResultData(storedBanners);
                        }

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
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("last_updated_at", UpdatedAt);
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * New notifications are appended to the table without clearing it. user_id and package_id come
     * from the stored user, or 0 and 0 for guests.
     */
    private void fetchNotification(final int user_id, final int package_id, final int last_id) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.GET_NOTIFICATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            /*
                             * Parse the JSON response array by using
                             * com.google.gson.reflect.TypeToken
                             **/
                            String json = obj.getJSONArray("List").toString();
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<NotificationDAO>>() {
                            }.getType();
                            List<NotificationDAO> notificationDAOList = gson.fromJson(json, listType);
                            /*
                             * Insert list in SQLite DB
                             */
                            Log.d("DB", "Before insert notifications");

                            for (NotificationDAO p : notificationDAOList) {
                                DAO.create(p, NotificationDAO.class);
                            }

                            // Rebuilds the options menu so onPrepareOptionsMenu runs again after
                            // new notifications are stored, unless the screen has been left.
                            if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                            Log.d("DB", "Notifications Insert Completed");
                        } else {
                            String errorMsg = obj.getString("Message");
                            snackBarError(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("token", pref.getToken());
                params.put("user_id", user_id + "");
                params.put("package_id", package_id + "");
                params.put("last_id", last_id + "");
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Loads a poster's profile by user code and opens the profile screen with a Member built from
     * Detail. A missing field in Detail throws JSONException, which is caught and nothing opens;
     * failures show no message.
     */
    private void fetchProfile(final String userCode) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                WebServiceURL.GET_USER_PROFILE_DETAIL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("response", response + "");
                if (!response.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("Success")) {
                            JSONObject detail = obj.getJSONObject("Detail");
                            Member member = new Member(detail.getInt("id"),
                                    detail.getString("code"),
                                    detail.getString("bio"),
                                    detail.getString("firstName"),
                                    detail.getString("lastName"),
                                    detail.getInt("pack_id"),
                                    detail.getString("pack_name"),
                                    detail.getInt("post"),
                                    detail.getInt("level"),
                                    detail.getInt("member"),
                                    detail.getString("date"),
                                    detail.getString("profile")
                            );

                            Intent intent = new Intent(getContext(), ActivityProfile.class);
                            intent.putExtra("profile", member);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
                Map<String, String> params = new HashMap<>();
                params.put("app_version", AppEventUtility.getAppVersion());
                params.put("user_code", userCode);
                params.put("token", pref.getToken());
                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Schedules UpdatePoint as a persisted periodic job that needs any network and no charging,
     * every 15 minutes. getActivity is checked because this runs from replies that can arrive
     * after the fragment left its activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startUpdateJob() {
        if (getActivity() != null) {
            ComponentName componentName = new ComponentName(getContext(), UpdatePoint.class);
            JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .setPeriodic(15 * 60 * 1000)
                    .build();
            JobScheduler scheduler = (JobScheduler) getActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int resultCode = scheduler.schedule(info);
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                Log.d(VolleyLog.TAG, "Update Job scheduled");
            } else {
                Log.d(VolleyLog.TAG, "Update Job scheduling failed");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shimmer runs only while the fragment is resumed; the load paths stop it and hide its
        // container once data is shown.
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShimmerViewContainer.stopShimmerAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so the share SDK can handle its own results; the image branch runs only
        // for the pick request with an OK result and a data URI.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == PICK_IMAGE_REQUEST) {
            if (data != null && data.getData() != null) {
                // get the image from Uri and bind the image view using Bitmap
                Uri u = data.getData();
                Bitmap bitmap = null;
                try {
                    // An IOException leaves bitmap null and is only printed.
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), u);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bitmap)
                        .build();
                // The dialog opens only if ShareDialog reports it can show photo content on this
                // device.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    shareDialog.show(content);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_notification);
    }

    /**
     * Shows Msg in a red bar with a close icon. The snackbar's own background is made transparent
     * and unpadded, and the inflated custom view is inserted at its front, anchored to the
     * activity content view found in initcomponent.
     */
    private void snackBarError(String Msg) {
        Snackbar snackbar = Snackbar.make(parent_view, "", Snackbar.LENGTH_SHORT);

        View snackView = getLayoutInflater().inflate(R.layout.snackbar_icon_text,null);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout)snackbar.getView();
        snackbarLayout.setPadding(0,0,0,0);

        TextView message = (TextView)snackView.findViewById(R.id.message);
        message.setText(Msg);

        ImageView icon = (ImageView)snackView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_close);

        snackView.findViewById(R.id.parent_view).setBackgroundColor(getResources().getColor(R.color.red_600));

        snackbarLayout.addView(snackView,0);

        snackbar.show();
    }

    /**
     * Removes the pending auto-slide step so it stops posting and moving the pager once the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (runnableCode != null){
            handler.removeCallbacks(runnableCode);
        }
        super.onDestroy();
    }

    /**
     * Interface method that reloads the whole unfiltered list; a pull reaches it only while the
     * listener set in initcomponent is installed, since onCreateView replaces it.
     */
    @Override
    public void onRefresh() {
        fetchPosts();
    }

    /**
     * Offline and empty-reply path. It rebuilds the list from stored sponsored posts followed by
     * the newest stored normal (type 0) posts.
     */
    private class PrepareData extends AsyncTask<Void,Void,Void>{

        // Read off the main thread; the shown list changes only in onPostExecute.
        private final List<PostDAO> rows = new ArrayList<>();

        /**
         * Runs on the main thread before the read, showing spinner and shimmer until onPostExecute
         * stops them.
         */
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            mShimmerViewContainer.startShimmerAnimation();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Normal posts come from the type 0 query with the false ordering flag, and sponsored
            // posts are the rows whose timestamp holds Sponsored.
            List<PostDAO> postDAOList = DAO.getAllByIntPropertyOrderByValue("type", 0, "id", false, PostDAO.class);
            List<PostDAO> postDAOS = DAO.getAllByStringProperty("timestamp", "Sponsored", PostDAO.class);
            for (PostDAO postDAO : postDAOS) {
                rows.add(postDAO);
            }

            // At most 10 normal posts are added, fewer if the table holds fewer.
            for (int i = 0; i < 10 && i < postDAOList.size(); i++) {
                rows.add(postDAOList.get(i));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The shown list is refilled and the adapter notified here, on the main thread.
            postList.clear();
            postList.addAll(rows);
            mAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            mShimmerViewContainer.stopShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Direct points refresh for devices where the job isn't used. It does nothing offline, when
     * logged out or with no stored user. The date is taken when the request is built and stored as
     * the last update date only after a successful reply.
     */
    private void manualUpdatePoints() {
        internetAvailability = InternetObserver.isConnectedToInternet(getActivity());
        if (internetAvailability) {
            session = new SessionManager(getActivity());
            if (session.isLoggedIn()) {
                if (DAO.getAll(UserDAO.class) != null) {
                    if (!DAO.getAll(UserDAO.class).isEmpty()) {
                        userDAO = DAO.getAll(UserDAO.class).get(0);
                        pref = new SharedPref(getActivity());
                        Calendar cal = Calendar.getInstance();
                        currentDate = formatDate.format(cal.getTime());
                        currentTime = formatTime.format(cal.getTime());
                        StringRequest strReq = new StringRequest(Request.Method.POST,
                                WebServiceURL.GET_USER_POINTS, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("response", response + "");
                                try {
                                    if (!response.equals("")) {
                                        JSONObject obj = new JSONObject(response);
                                        if (obj.getBoolean("Success")) {
                                            // An account the reply marks not activated, or whose
                                            // package differs from the stored user's, is logged
                                            // out at once.
                                            if (!obj.getBoolean("activate")) {
                                                logout();
                                                return; // logged out: store nothing more
                                            }
                                            if (obj.getInt("package_id") != userDAO.getPackage_id()) {
                                                logout();
                                                return; // logged out: store nothing more
                                            }
                                            // These balances and counters feed the like and share
                                            // point thresholds and the avail_post check behind the
                                            // create button.
                                            pref.setPPoint(obj.getInt("ppoint"));
                                            pref.setTPoint(obj.getInt("tpoint"));
                                            pref.setAssignPPoint(obj.getInt("assign_ppoint"));
                                            pref.setAssignTPoint(obj.getInt("assign_tpoint"));
                                            pref.setDayMemberPoint(obj.getInt("dailyMemberPoint"));
                                            pref.setPost(obj.getInt("post"));
                                            pref.setAvailPost(obj.getInt("avail_post"));
                                            pref.setJoin(obj.getInt("join"));
                                            pref.setLevel(obj.getInt("level"));
                                            pref.setMaxLevel(obj.getInt("max_level"));
                                            pref.setEarnPoint(obj.getInt("earn_point"));
                                            pref.setLastUpdatedDate(currentDate);
                                            pref.setBonusIntroduce(obj.getString("introduce"));
                                            pref.setBonusLike(obj.getString("like"));
                                            pref.setBonusShare(obj.getString("share"));
                                            pref.setBonusPost(obj.getString("post"));

                                        } else {
                                            String errorMsg = obj.getString("Message");
                                            Log.d(VolleyLog.TAG, errorMsg);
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
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("app_version", AppEventUtility.getAppVersion());
                                params.put("user_id", userDAO.getId() + "");
                                return params;
                            }
                        };
                        // 10 second timeout; the request is queued under the tag update_points.
                        strReq.setRetryPolicy(new DefaultRetryPolicy(10000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        AppController.getInstance().addToRequestQueue(strReq, "update_points");
                    }
                }
            }
        }
    }

    /**
     * Clears the user, package, post, category, subcategory, share and banner tables and
     * SharedPref, marks the session logged out, opens the login screen and finishes the host
     * activity. Stored notifications are kept.
     */
    private void logout() {
        DAO.clear(UserDAO.class);
        DAO.clear(PackageDAO.class);
        DAO.clear(PostDAO.class);
        DAO.clear(CategoryDAO.class);
        DAO.clear(SubCategoryDAO.class);
        DAO.clear(ShareDAO.class);
        DAO.clear(BannerDAO.class);
        pref.clear_shared_pref();
        SessionManager sessionManager = new SessionManager(getContext());
        sessionManager.setLogin(false);
        Intent intent = new Intent(getActivity(), ActivityLogin.class);
        startActivity(intent);
        getActivity().finish();
    }

}
