/*
 * Robolectric tests of the home feed inside MainActivity, run against ApiServer over HTTP with the
 * app's own database. A @Before listener records every Volley request as it is queued, so tests
 * can check which endpoint was asked and with what body. start() builds a fresh activity and polls
 * until the adapter holds an exact number of rows, which is how a test knows a reply has been
 * applied. Assertions read the adapter's private postList by reflection, the stored PostDAO rows
 * through DAO, visible texts, toasts and started intents. Connectivity is switched through the
 * shadow ConnectivityManager, and a second start() in one test acts as a later launch over the
 * rows the first one stored.
 */
package com.app.spacebarlk.sidadiya.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.activity.ActivityBannerDetails;
import com.app.spacebarlk.sidadiya.activity.ActivityCreatePost;
import com.app.spacebarlk.sidadiya.activity.ActivityLogin;
import com.app.spacebarlk.sidadiya.activity.ActivityPostDetail;
import com.app.spacebarlk.sidadiya.activity.ActivityProfile;
import com.app.spacebarlk.sidadiya.activity.MainActivity;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.db.SessionManager;
import com.app.spacebarlk.sidadiya.model.BannerDAO;
import com.app.spacebarlk.sidadiya.model.Member;
import com.app.spacebarlk.sidadiya.model.NotificationDAO;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.app.spacebarlk.sidadiya.model.UserDAO;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ApiServer;

public class FragmentHomeTest extends AppTest {

    /** The first page of normal posts (sponsored 102 and 101 come before them). */
    private static final List<Integer> PAGE = range(25, 16);

    /**
     * Filled by the request queue's event listener and read or cleared by the test, hence the
     * synchronized wrapper; entries stay for the whole test, so sentTo picks the latest match.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPref pref = new SharedPref(app);
    private MainActivity activity;
    private RecyclerView feed;

    /** Records each request the app sends, as "url body". */
    @Before
    public void recordRequests() {
        // Hooks the app's single request queue, so requests sent by any screen or job during the
        // test land in sent.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            // Only the queued event is kept, so each request is recorded once, when the app sends
            // it, whether or not a reply ever comes.
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                try {
                    byte[] body = request.getBody();
                    // A GET such as /post has no body, giving the URL followed by a lone space;
                    // form bodies keep Volley's encoding, which tests match with contains, e.g.
                    // "max_id=23&".
                    sent.add(request.getUrl() + " " + (body == null ? "" : new String(body)));
                } catch (Exception e) {
                    // getBody declares a checked exception; rethrowing it as an AssertionError
                    // fails the test instead of dropping the request from the record.
                    throw new AssertionError(e);
                }
            }
        });
    }

    private void start(int shown) {
        // A new activity on every call: calling start twice in one test replays an app launch over
        // whatever the first run stored.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears intents started during setup, so nextStarted() later returns only what the test's
        // own clicks started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        feed = activity.findViewById(R.id.recycler_view_post);
        // The count includes the sponsored rows: start(12) is the two sponsored posts plus the ten
        // ids of PAGE, 25 down to 16; start(4) is those two plus two new posts.
        waitFor(() -> feed.getAdapter().getItemCount() == shown);
    }

    /** Logs in as a device whose points are synced directly ("oppo"), and opens the feed. */
    private void startAs(String user, int ppoint) {
        ShadowBuild.setManufacturer("oppo");
        login(user, "secret123");
        start(12);
        // The points arrive after the feed, so this waits for the synced balance (100 for demo, 2
        // for poor) before any like or share is tried.
        waitFor(() -> pref.getPPoint() == ppoint);
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> ids = new ArrayList<>();
        // Both ends are inclusive, counting down: range(25, 16) is ten ids and range(25, 6)
        // twenty; a from below to gives an empty list.
        for (int id = from; id >= to; id--) ids.add(id);
        return ids;
    }

    private static List<Integer> ids(List<PostDAO> posts) {
        List<Integer> ids = new ArrayList<>();
        for (PostDAO post : posts) ids.add(post.getId());
        return ids;
    }

    private List<Integer> shown() {
        // Includes the sponsored posts at the front, in the adapter's own order.
        return ids(ReflectionHelpers.<List<PostDAO>>getField(feed.getAdapter(), "postList"));
    }

    /** The shown posts after the two sponsored ones, which come first. */
    private List<Integer> shownPosts() {
        List<Integer> shown = shown();
        // Compared as sets, so only their presence in the first two places is checked; the guest
        // test checks their order, 102 then 101.
        assertEquals(new HashSet<>(Arrays.asList(101, 102)), new HashSet<>(shown.subList(0, 2)));
        return shown.subList(2, shown.size());
    }

    /** The stored normal posts, newest first. */
    private static List<Integer> stored() {
        // Only type 0 rows, so the two sponsored (type 1) rows that a logged in feed also stores
        // are left out.
        return ids(DAO.getAllByIntPropertyOrderByValue("type", 0, "id", false, PostDAO.class));
    }

    private View row(int position) {
        // Positions 0 and 1 are sponsored rows, so row(2) is the newest normal post, 25 on a fresh
        // feed; a row not yet laid out has no view holder, so tests only use rows near the top.
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The body of the last request sent to the given path. */
    private String sentTo(String path) {
        String last = null;
        // The URL is the text before the first space and must end exactly in /api plus the path,
        // so "/post" does not match "/post/filter/new"; the last match wins, and null means the
        // path was never asked.
        for (String request : sent) if (request.split(" ")[0].endsWith("/api" + path)) last = request;
        return last;
    }

    private boolean shows(String text) {
        // Idles the main looper first so posted toasts and view changes are on screen before the
        // texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(activity).contains(text);
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is a null active network; online is a connected Wi-Fi NetworkInfo.
        NetworkInfo network = online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    private static void deletePost(int id) {
        // Removing the newest stored rows makes the next start see an older maximum id, which it
        // then asks the server to go above.
        DAO.delete(DAO.getById(id, PostDAO.class), PostDAO.class);
    }

    private String noInternet() {
        return app.getString(R.string.no_internet_text);
    }

    @Test
    public void guestFeedShowsSponsoredAndNewestWithoutStoringThem() {
        start(12);
        assertEquals(Arrays.asList(102, 101), shown().subList(0, 2));
        assertEquals(PAGE, shownPosts());
        // The guest feed is the GET to /post, which ApiServer answers with the sponsored posts and
        // a first page of ten normal posts.
        assertNotNull(sentTo("/post"));
        assertTrue(texts(activity).contains("Sponsored: Phone deals this week"));
        assertTrue(DAO.getAll(PostDAO.class).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.fab_add).getVisibility());

        // A guest has no more to load: the end of the feed keeps every post.
        scrollToEnd(12);
        assertEquals(PAGE, shownPosts());
    }

    @Test
    public void loggedInFeedIsStoredThenAsksForNewerPostsOnly() {
        login("demo", "secret123");
        start(12);
        assertEquals(PAGE, shownPosts());
        // A logged in start stores the ten normal posts and, as the next line checks, both
        // sponsored ones as type 1.
        assertEquals(PAGE, stored());
        assertEquals(2, DAO.getAllByIntProperty("type", 1, PostDAO.class).size());

        // A later start, with posts 25 and 24 new on the server: only they are fetched and added.
        deletePost(25);
        deletePost(24);
        start(4);
        // 25 and 24 were deleted, so the newest stored id is 23, and ApiServer's /post/filter/new
        // returns every normal post above it, here 25 and 24, with no page limit.
        assertTrue(sentTo("/post/filter/new").contains("max_id=23&"));
        // This start shows only the two fetched posts after the sponsored ones (4 rows), while
        // stored() shows they joined the eight rows still kept.
        assertEquals(Arrays.asList(25, 24), shownPosts());
        assertEquals(PAGE, stored());

        // Pull to refresh asks for what is newer than the newest stored post, and shows the
        // sponsored posts and that batch in place of the list; load more then adds the rest.
        deletePost(25);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // No swipe gesture is made; the refresh listener is read from SwipeRefreshLayout's private
        // field and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Waits on storage, not on the row count, because the list is replaced by a shorter one.
        waitFor(() -> stored().contains(25));
        // Only 25 was deleted this time, so max_id is 24.
        assertTrue(sentTo("/post/filter/new").contains("max_id=24&"));
        assertEquals(Collections.singletonList(25), shownPosts());
        // From three rows (two sponsored and 25) back to 12: post 25 followed by 24 down to 16.
        scrollToEnd(12);
        assertEquals(PAGE, shownPosts());
    }

    @Test
    public void offlineFeedIsRebuiltFromTheDatabase() {
        login("demo", "secret123");
        start(12);
        // The second page (15 to 6) is fetched while online, so the database holds twenty normal
        // posts, range(25, 6).
        scrollToEnd(22);
        setOnline(false);
        // Cleared so the null below proves the offline start sent no newer-posts request.
        sent.clear();
        start(12);
        assertEquals(PAGE, shownPosts());
        assertEquals(null, sentTo("/post/filter/new"));
        // Offline, load more can only read stored rows, and 22 rows means all twenty stored posts
        // plus the two sponsored ones are shown.
        scrollToEnd(22);
        assertEquals(range(25, 6), shownPosts());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(shows(noInternet()));
        // The refresh indicator is stopped even though nothing was fetched.
        assertFalse(swipe.isRefreshing());

        // Online with nothing newer: the first page is rebuilt off the main thread, and the shown
        // list changes only when the adapter is told.
        setOnline(true);
        List<Runnable> background = new ArrayList<>();
        // AsyncTask background work is put into this list instead of being run, so the test
        // decides when it runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !background.isEmpty());
        // Runs the rebuild on the test thread; the adapter has not been told yet, so the twenty
        // posts still show.
        background.get(0).run();
        assertEquals(range(25, 6), shownPosts());
        // Only afterwards does the feed drop back to the first page, two sponsored rows plus PAGE.
        waitFor(() -> feed.getAdapter().getItemCount() == 12);
        assertEquals(PAGE, shownPosts());
        assertFalse(swipe.isRefreshing());
    }

    private void scrollToEnd(int shown) {
        NestedScrollView scroll = activity.findViewById(R.id.nested_content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out the new rows
        // Scrolls to the bottom of the scroll view's content, which holds the feed's RecyclerView;
        // the tests rely on reaching this end to start load more.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // Moves the main looper clock two seconds so work the app posts with a delay after the
        // scroll runs before rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Callers pass the count expected after loading; passing the current count checks that
        // nothing is added, as in the guest test.
        waitFor(() -> feed.getAdapter().getItemCount() == shown);
    }

    @Test
    public void loadMoreShowsStoredPostsThenTheServersNextPage() {
        login("demo", "secret123");
        start(12);
        deletePost(25);
        deletePost(24);
        start(4);
        // After start(4) only 25 and 24 are shown; the first load more fills 23 down to 16 from
        // the stored rows.
        scrollToEnd(12);
        assertEquals(PAGE, shownPosts());
        scrollToEnd(22);
        // The oldest shown id, 16, is sent as last_post_id, and ApiServer returns up to ten normal
        // posts below it, 15 to 6, which are then shown and stored.
        assertTrue(sentTo("/post/filter/load").contains("last_post_id=16&"));
        assertEquals(range(25, 6), shownPosts());
        assertEquals(range(25, 6), stored());
    }

    private void assertBanner(int current, String title) {
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(current, pager.getCurrentItem());
        assertEquals(title, ((TextView) activity.findViewById(R.id.featured_news_title)).getText().toString());
        LinearLayout dots = activity.findViewById(R.id.layout_dots);
        // One dot for each of the three stored banners.
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++) {
            // The dot at the current index is tinted colorPrimaryLight and the others
            // darkOverlaySoft, each as an SRC_ATOP filter compared by PorterDuffColorFilter
            // equality.
            int color = ContextCompat.getColor(app, i == current ? R.color.colorPrimaryLight : R.color.darkOverlaySoft);
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) dots.getChildAt(i)).getColorFilter());
        }
    }

    @Test
    public void bannersPageWithDotsButtonsAndAutoSlideAndOpenTheirDetails() {
        start(12);
        ViewPager pager = activity.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // The three banners from /adds/get/banner are stored by the time the pager has its
        // adapter.
        assertEquals(3, DAO.getAll(BannerDAO.class).size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_cart).getVisibility());
        assertBanner(0, "Sell faster with photos");
        // The page image is the bundled sample_advertisement drawable, checked by the resource it
        // was created from.
        assertEquals(R.drawable.sample_advertisement, shadowOf(((ImageView) pager.getChildAt(0)
                .findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        pager.getChildAt(0).performClick(); // the first page, still the pager's first child
        Intent intent = nextStarted();
        // The first banner's intent carries 1 in EXTRA_OBJC, and a details screen built from that
        // same intent shows its title.
        assertEquals(1, intent.getIntExtra(ActivityBannerDetails.EXTRA_OBJC, 0));
        ActivityBannerDetails details = Robolectric.buildActivity(ActivityBannerDetails.class, intent).setup().get();
        assertTrue(texts(details).contains("Sell faster with photos"));

        View next = activity.findViewById(R.id.bt_next);
        View previous = activity.findViewById(R.id.bt_previous);
        next.performClick();
        assertBanner(1, "Invite your friends");
        previous.performClick();
        // From index 0, previous wraps to the last banner (2), and next from 2 wraps back to 0.
        previous.performClick();
        assertBanner(2, "Gold package");
        next.performClick();
        assertBanner(0, "Sell faster with photos");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); // auto slide
        assertBanner(1, "Invite your friends");

        // With no banners on the server or stored, the card stays hidden.
        DAO.clear(BannerDAO.class);
        // ApiServer keeps its banners in a private static array; emptying it makes
        // /adds/get/banner answer an empty list.
        JsonArray served = ReflectionHelpers.getStaticField(ApiServer.class, "banners");
        while (served.size() > 0) served.remove(0);
        AtomicBoolean replied = new AtomicBoolean();
        // A card that stays hidden gives nothing to wait for, so the test waits until Volley
        // finishes the banner request, which happens after its response is delivered.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("/adds/get/banner")) replied.set(true);
        });
        start(12);
        waitFor(replied::get);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_cart).getVisibility());
    }

    @Test
    public void notificationsAreStoredAndALaterStartAsksForNewerOnes() {
        start(12);
        waitFor(() -> DAO.getAll(NotificationDAO.class).size() == 3);
        // The first start has nothing stored and sends last_id=0; ApiServer returns every
        // notification above that id.
        assertTrue(sentTo("/user/get/notification").contains("last_id=0&"));
        start(12);
        // The second start asks only above last_id=3, the value it sends once the three are
        // stored.
        assertTrue(sentTo("/user/get/notification").contains("last_id=3&"));
    }

    @Test
    public void leavingBeforeTheRepliesArrive() {
        login("demo", "secret123");
        // ApiServer's handler dispatches each request while holding ApiServer.class, so holding it
        // here keeps every reply back until the activity is destroyed.
        synchronized (ApiServer.class) { // the server answers only once the screen is gone
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        waitFor(() -> DAO.getAll(NotificationDAO.class).size() == 3 && DAO.getAll(BannerDAO.class).size() == 3);
        // Twelve rows are the ten normal posts plus the two sponsored ones, stored even though no
        // screen is left to show them.
        waitFor(() -> DAO.getAll(PostDAO.class).size() == 12);
    }

    @Test
    public void likeAndShareSpendPointsOnceAndUpdateTheStoredPost() {
        startAs("demo", 100);
        Button like = row(0).findViewById(R.id.btnLike);
        like.performClick();
        assertEquals("Liked", like.getText().toString());
        // A like costs 5 points: ApiServer takes them from ppoint first (100 to 95) and adds them
        // to earn_point (300 to 305), and these balances reach the preferences.
        waitFor(() -> pref.getPPoint() == 95);
        assertEquals(305, pref.getEarnPoint());
        PostDAO post = DAO.getById(102, PostDAO.class);
        assertTrue(post.isLike());
        // The stored sponsored post 102, shown in row 0, is marked liked and its like count raised
        // to 13.
        assertEquals(13, post.getLikes());
        like.performClick();
        assertTrue(shows("Already liked!"));

        // Without the app shared to, only its store page opens: nothing is shared or spent.
        installShareApp("com.example.notes");
        Button share = row(0).findViewById(R.id.btn_share);
        share.performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertEquals("Share", share.getText().toString());
        installShareApp("com.facebook.katana");
        // With com.facebook.katana installed the share goes through a chooser instead of the store
        // page.
        share.performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertEquals("Shared", share.getText().toString());
        // A share costs 25: points fall from 95 to 70 and earnings rise from 305 to 330, and post
        // 102's stored share count becomes 5.
        waitFor(() -> pref.getPPoint() == 70);
        assertEquals(330, pref.getEarnPoint());
        post = DAO.getById(102, PostDAO.class);
        assertTrue(post.isShared());
        assertEquals(5, post.getShares());
        share.performClick();
        assertTrue(shows("Already shared!"));

        setOnline(false);
        Button otherLike = row(1).findViewById(R.id.btnLike);
        // Row 1 is the other sponsored post, not yet liked; offline its click only shows the
        // no-internet message.
        otherLike.performClick();
        assertTrue(shows(noInternet()));
        assertEquals("Like", otherLike.getText().toString());
    }

    @Test
    public void likeAndShareNeedEnoughPoints() {
        // A balance of 2 is below both the like cost (5) and the share cost (25).
        startAs("poor", 2);
        Button like = row(0).findViewById(R.id.btnLike);
        like.performClick();
        assertTrue(shows("Not enough points to like this!"));
        assertEquals("Like", like.getText().toString());
        row(0).findViewById(R.id.btn_share).performClick();
        assertTrue(shows("Not enough points to share this!"));
        // Nothing reaches /post/like, so the points check is made in the app before any request.
        assertEquals(null, sentTo("/post/like"));
    }

    @Test
    public void longPressCopiesTheDescription() {
        start(12);
        // Row 2 is post 25, whose description text goes to the clipboard.
        row(2).findViewById(R.id.description).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Toyota Axio 2012 in good condition. Post 25, call for details.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied Details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsOpenThePostAndThePostersProfile() {
        login("demo", "secret123");
        start(12);
        row(2).findViewById(R.id.layout_parent).performClick();
        Intent intent = nextStarted();
        // The post travels whole as a Serializable extra, and a detail screen built from that
        // intent shows its title.
        assertEquals(25, ((PostDAO) intent.getSerializableExtra("post")).getId());
        ActivityPostDetail detail = Robolectric.buildActivity(ActivityPostDetail.class, intent).setup().get();
        assertTrue(texts(detail).contains("Toyota Axio 2012 #25"));

        row(2).findViewById(R.id.thumbnail).performClick();
        // The profile intent is not started at once after the tap, so the test waits for it; it
        // carries a Member with the poster's code.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        intent = nextStarted();
        assertEquals(ActivityProfile.class.getName(), intent.getComponent().getClassName());
        assertEquals("SD1005", ((Member) intent.getSerializableExtra("profile")).getCode());

        // The photo of a stored post: offline it says so, online it opens the post.
        PostDAO post = DAO.getById(25, PostDAO.class);
        // Giving the stored post an image_1 makes its photo view visible on the next start; the
        // field is set by reflection and saved with DAO.update.
        ReflectionHelpers.setField(post, "image_1", "file:///photo.jpg");
        DAO.update(post, PostDAO.class);
        setOnline(false);
        start(12);
        // Offline this start lists the stored posts, so 25's position is looked up rather than
        // taken as 2.
        int position = shown().indexOf(25);
        View image = row(position).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertTrue(shows(noInternet()));
        assertEquals(null, nextStarted());
        setOnline(true);
        image.performClick();
        assertEquals(25, ((PostDAO) nextStarted().getSerializableExtra("post")).getId());
    }

    @Test
    public void loggedInWithoutAStoredUserLogsOut() {
        // The session is left logged in while the stored user is cleared, so the activity's setup
        // alone must end the session, open login and finish.
        login("demo", "secret123");
        DAO.clear(UserDAO.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fabOpensCreatePostOnlyWhilePostsAreLeft() {
        startAs("demo", 100);
        // The synced avail_post for demo is 3.
        assertEquals(3, pref.getAvailPost());
        View fab = activity.findViewById(R.id.fab_add);
        fab.performClick();
        assertEquals(ActivityCreatePost.class.getName(), nextStarted().getComponent().getClassName());
        // With no posts left, the tap shows a message and starts nothing.
        pref.setAvailPost(0);
        fab.performClick();
        assertTrue(shows("Opz... Your free post over! Try tomorrow."));
        assertEquals(null, nextStarted());
    }
}
