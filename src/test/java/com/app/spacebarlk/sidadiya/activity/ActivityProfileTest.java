/*
 * Drives the member profile screen under Robolectric against the stub API server. Each test opens
 * the screen with a seeded Member as the "profile" extra, waits for a request to finish, then
 * reads the shown texts and timeline rows. The row helpers force a layout so view holders exist
 * before buttons are tapped. The point helpers rewrite the stored balances so a like or share can
 * be allowed or refused.
 */
package com.app.spacebarlk.sidadiya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.adapter.AdapterProfilePostList;
import com.app.spacebarlk.sidadiya.app.AppController;
import com.app.spacebarlk.sidadiya.model.Member;
import com.app.spacebarlk.sidadiya.model.Post;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ApiServer;

public class ActivityProfileTest extends AppTest {

    /**
     * Set by open and read by row, so row always looks at the screen opened last.
     */
    private ActivityProfile activity;

    /** Opens the profile of a member as /user/profile describes them (seed values) and waits for the timeline's reply. */
    private ActivityProfile open(int id, String code, String bio, String first, String last, String pack, int posts) {
        // Any request that finishes on the app's shared queue sets the flag, and waitFor polls it.
        // The listener is added before the activity is built so that a quick reply still counts.
        AtomicBoolean replied = new AtomicBoolean();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> replied.set(true));
        // Only id, code, bio, names, package and post count vary per call; the register date shows
        // as "Registered on 2023-03-20".
        Member member = new Member(id, code, bio, first, last, 1, pack, posts, 1, 0, "2023-03-20", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityProfile.class).putExtra("profile", member);
        activity = Robolectric.buildActivity(ActivityProfile.class, intent).setup().get();
        waitFor(replied::get);
        return activity;
    }

    private ActivityProfile nimal() {
        return open(2, "SD1002", "Cars and bikes", "Nimal", "Perera", "Gold", 12);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_post);
        // Lays the list out by hand in a 1080 by 100000 frame so rows far down are bound too;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Each call zeroes the other three stored balances, so the state is known whatever earlier
     * steps stored.
     */
    private static void points(int ppoint) {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        pref.setPPoint(ppoint);
        pref.setTPoint(0);
        pref.setAssignPPoint(0);
        pref.setAssignTPoint(0);
    }

    /**
     * The always-true condition gives waitFor one pass before the label, such as "Like" or
     * "Liked", is read back.
     */
    private String tap(View row, int button) {
        row.findViewById(button).performClick();
        waitFor(() -> true);
        return ((TextView) row.findViewById(button)).getText().toString();
    }

    @Test
    public void showsDetailsLevelAndTimeline() {
        nimal();
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Nimal Perera", "Cars and bikes",
                "Registered on 2023-03-20", "User code : SD1002", "Gold", "0", "12", "1")));
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_heading_timeline).getVisibility());
        // One row per post: 12, the post count the stub returns for member 2.
        assertEquals(12, ((RecyclerView) activity.findViewById(R.id.recycler_view_post)).getAdapter().getItemCount());
        assertTrue(texts(row(2)).contains("10 perches in Kandy #23"));

        // A row recycled from a post with pictures to one without shows neither of them.
        RecyclerView list = activity.findViewById(R.id.recycler_view_post);
        // Reaches the adapter's private list so post 0 can be given pictures without touching the
        // stub server.
        List<Post> posts = ReflectionHelpers.getField(list.getAdapter(), "userPostList");
        ReflectionHelpers.setField(posts.get(0), "image_1", "file:///photo.jpg");
        ReflectionHelpers.setField(posts.get(0), "thumbnail", "file:///face.jpg");
        // A holder made outside the list can be bound twice by hand: first to post 0 with
        // pictures, then to post 1 without.
        AdapterProfilePostList.MyViewHolder holder = (AdapterProfilePostList.MyViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertNotNull(holder.image.getDrawable());
        holder.thumbnail.setImageResource(R.drawable.ic_default_profile); // as a finished load leaves it
        // Rebinding to post 1 must clear both views, or the old pictures would stay on the
        // recycled row.
        list.getAdapter().bindViewHolder(holder, 1);
        assertNull(holder.image.getDrawable());
        assertNull(holder.thumbnail.getDrawable());
    }

    @Test
    public void emptyOrFailedTimeline() {
        open(3, "SD1003", "New here", "Kamala", "Fernando", "Silver", 0);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_heading_timeline).getVisibility());
        // Id 99 is unknown to the stub server, so the screen shows "Unknown user".
        open(99, "SD9999", "", "No", "One", "Silver", 0);
        assertTrue(texts(activity).contains("Unknown user"));
        // A JSON object in place of user 3's code string makes the timeline fetch fail, which
        // shows the retry message.
        ApiServer.user(3).add("code", new JsonObject());
        open(3, "SD1003", "New here", "Kamala", "Fernando", "Silver", 0);
        assertTrue(texts(activity).contains("Couldn't fetch the timeline! Please try again."));
    }

    @Test
    public void likeAndShareFromTimeline() {
        login("demo", "secret123");
        points(100);
        nimal();
        assertEquals("Liked", tap(row(0), R.id.btnLike));
        SharedPref pref = new SharedPref(activity);
        // The like lifts earned points to 305 and costs 5 personal points, taking 100 down to 95.
        waitFor(() -> pref.getEarnPoint() == 305);
        assertEquals(95, pref.getPPoint());
        tap(row(0), R.id.btnLike);
        assertTrue(texts(activity).contains("Already liked!"));
        installShareApp("com.example.notes"); // only the store page opens: nothing is shared
        assertEquals("Share", tap(row(1), R.id.btn_share));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Once the Facebook app is installed the share goes through: the label turns to "Shared"
        // and earned points rise by 25, from 305 to 330.
        installShareApp("com.facebook.katana");
        assertEquals("Shared", tap(row(1), R.id.btn_share));
        waitFor(() -> pref.getEarnPoint() == 330);
        tap(row(1), R.id.btn_share);
        assertTrue(texts(activity).contains("Already shared!"));

        // Row 3 is untouched so far: 24 personal points are too few to share it, and 4 too few to
        // like it.
        points(24);
        assertEquals("Share", tap(row(3), R.id.btn_share));
        assertTrue(texts(activity).contains("Not enough points to share this!"));
        points(4);
        tap(row(3), R.id.btnLike);
        assertTrue(texts(activity).contains("Not enough points to like this!"));
        points(100);
        // Offline the like is refused, so the label stays "Like" and user 1's earned points on the
        // stub server stay at 330.
        offline();
        assertEquals("Like", tap(row(3), R.id.btnLike));
        assertTrue(texts(activity).contains("No internet connection!"));
        assertEquals(330, ApiServer.user(1).get("earn_point").getAsInt());
    }

    @Test
    public void opensPostDetailAndPicture() {
        nimal();
        row(2).findViewById(R.id.layout_parent).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        Post post = (Post) detail.getSerializableExtra("post");
        assertEquals(23, post.getId());
        // The detail screen, built from the same intent, shows the post's fields as it formats
        // them, such as "Rs 3,500,000.00".
        ActivitySearchPostDetail screen = Robolectric.buildActivity(ActivitySearchPostDetail.class, detail).setup().get();
        assertTrue(texts(screen).containsAll(Arrays.asList("10 perches in Kandy #23", "By Nimal Perera",
                "Rs 3,500,000.00", "Location: Jaffna", "Contact: 0771000023", "11 Likes . 9 Shares")));

        // The profile picture opens the full-screen viewer with a one-entry list holding an empty
        // string, which it counts as "1 of 1".
        activity.findViewById(R.id.profile_image).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(Collections.singletonList(""), full.getStringArrayListExtra("key.EXTRA_IMGS"));
        ActivityFullScreenImage image = Robolectric.buildActivity(ActivityFullScreenImage.class, full).setup().get();
        assertTrue(texts(image).contains("1 of 1"));

        // Offline, the same row tap starts nothing and shows the connection message instead.
        offline();
        row(2).findViewById(R.id.layout_parent).performClick();
        waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(texts(activity).contains("No internet connection!"));
    }
}
