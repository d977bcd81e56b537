/*
 * Drives the create-post screen as a user would, with a logged-in session, three posts allowed and
 * camera and storage permissions granted. Helpers tap spinners, the photo button and the action
 * bar's Post button, and feed photos through the real image picker using a freshly written JPEG.
 * The tests cover category loading, the five-photo limit, each refusal before sending, offline and
 * server failures, the successful send and the leave-screen sheet.
 */
package com.app.spacebarlk.sidadiya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.app.spacebarlk.sidadiya.AppTest;
import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.util.SharedPref;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.ApiServer;

public class ActivityCreatePostTest extends AppTest {

    private ActivityCreatePost activity;
    private SharedPref pref;

    @Before
    public void open() {
        // Logs in first, so the screen opens with a session.
        login("demo", "secret123");
        pref = new SharedPref(RuntimeEnvironment.getApplication());
        // Three posts left locally; a successful send must bring this down to two.
        pref.setAvailPost(3);
        // Granted up front, so the photo flow runs without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(ActivityCreatePost.class).setup().get();
    }

    private static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each adapter entry as text, including the placeholder at position 0.
            out.add(spinner.getAdapter().getItem(i).toString());
        }
        return out;
    }

    private void choose(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Flushes the main looper so the spinner's selection listener runs before the next step.
        waitFor(() -> true);
    }

    /** Takes a photo (option 0) or picks one from the gallery (1) through the picker, as a user does. */
    private void addPhoto(int option) throws Exception {
        activity.findViewById(R.id.btn_photo).performClick();
        waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(option, pick.intent.getIntExtra("image_picker_option", -1));
        // The picker is built from the same intent the screen started it with, as Android would
        // start it.
        ActivityImagePicker picker = Robolectric.buildActivity(ActivityImagePicker.class, pick.intent).setup().get();
        // The picker in turn asks for the camera or the gallery; that request is answered a few
        // steps below.
        Intent ask = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The camera writes to the picker's file, named in the FileProvider Uri it is given.
        File jpeg = option == 0 ? new File(new File(picker.getExternalCacheDir(), "camera"),
                ((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment())
                : File.createTempFile("gallery", ".jpg");
        // A 1200 by 900 black JPEG: for the camera it lands where the picker expects the shot, and
        // for the gallery it is the file the returned Uri points to.
        ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // The picker must finish on its own once it has a good image.
        assertTrue(picker.isFinishing());
        // Its result code and intent are delivered to the create-post screen as Android would
        // deliver them.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> true);
    }

    /** Taps the action bar's Post button, which does nothing while it is disabled. */
    private void send() {
        activity.findViewById(R.id.item_share).performClick();
        waitFor(() -> true);
    }

    @Test
    public void categoriesFromDatabase() {
        Spinner category = activity.findViewById(R.id.spinner_category);
        // Position 0 is the placeholder, so position 2, chosen below, is Electronics.
        assertEquals("[Select Category, Vehicles, Electronics, Property]", items(category).toString());
        // The subcategory row stays hidden until a real category is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_subcategory).getVisibility());
        choose(R.id.spinner_category, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_subcategory).getVisibility());
        assertEquals("[Select SubCategory, Mobile Phones, Laptops, TVs]",
                items(activity.findViewById(R.id.spinner_subcategory)).toString());
    }

    @Test
    public void fivePhotosAtMostAndCloseRemovesOne() throws Exception {
        // Five photos, alternating camera and gallery, fill the five slots.
        addPhoto(0);
        addPhoto(1);
        addPhoto(0);
        addPhoto(1);
        addPhoto(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_image5).getVisibility());
        // A sixth tap is refused with a toast.
        activity.findViewById(R.id.btn_photo).performClick();
        assertEquals("You can upload 5 photos only!", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.img_close2).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_image2).getVisibility());
        // The next photo goes back into the freed second slot rather than after the fifth.
        addPhoto(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_image2).getVisibility());
        // Closing the fifth slot leaves four photos, the image count the server receives.
        activity.findViewById(R.id.img_close5).performClick();
        ((EditText) activity.findViewById(R.id.edt_title)).setText("Old bicycle");
        // Vehicles, then its second subcategory, so the post has both choices.
        choose(R.id.spinner_category, 1);
        choose(R.id.spinner_subcategory, 2);
        send();
        waitFor(() -> ApiServer.pendingPosts().size() == 1);
        assertEquals(4, ApiServer.pendingPosts().get(0).get("images").getAsInt());
    }

    @Test
    public void sendRefusedThenSent() throws Exception {
        // Checks run in order: title, then category with subcategory, then image; each refusal
        // names the first missing part.
        send();
        assertEquals("Invalid Title !", ((EditText) activity.findViewById(R.id.edt_title)).getError().toString());
        ((EditText) activity.findViewById(R.id.edt_title)).setText("Old bicycle");
        choose(R.id.spinner_category, 1);
        send();
        assertTrue(texts(activity).contains("Please Select Category and Subcategory!"));
        choose(R.id.spinner_subcategory, 2);
        send();
        assertTrue(texts(activity).contains("Please upload an image!"));
        // None of those refusals reached the server.
        assertTrue(ApiServer.pendingPosts().isEmpty());

        addPhoto(1);
        // Offline, refused or failed, the post can be sent again.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen reports offline and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        send();
        assertTrue(texts(activity).contains("No internet connection!"));
        shadowOf(cm).setActiveNetworkInfo(network);
        // The server now allows no more posts, and the screen shows its toast.
        ApiServer.user(1).addProperty("avail_post", 0);
        send();
        waitFor(() -> "No posts left".equals(ShadowToast.getTextOfLatestToast()));
        ApiServer.user(1).addProperty("avail_post", 3);
        ApiServer.user(1).add("code", new JsonObject()); // the server fails
        send();
        waitFor(() -> texts(activity).contains("Couldn't send the post! Please try again."));
        // A normal code again, so this send succeeds.
        ApiServer.user(1).addProperty("code", "SD1001");
        send();
        // Success shows up as the local count dropping from 3 to 2.
        waitFor(() -> pref.getAvailPost() == 2);
        JsonObject post = ApiServer.pendingPosts().get(0);
        assertEquals("Old bicycle", post.get("title").getAsString());
        // Subcategory position 2 under Vehicles is Motorbikes in the seeded data.
        assertEquals("Motorbikes", post.get("subcategory").getAsString());
        assertEquals(1, post.get("images").getAsInt());
        // Closing the success dialog opens MainActivity and finishes this screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOrUpAsksContinueOrDiscard() {
        // Back opens a sheet instead of leaving.
        activity.onBackPressed();
        waitFor(() -> true);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Continue closes the sheet and keeps the screen open.
        sheet.findViewById(R.id.lyt_continue).performClick();
        waitFor(() -> true);
        assertFalse(sheet.isShowing());
        assertFalse(activity.isFinishing());
        // The action bar's up arrow opens the same sheet, and Discard then ends the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(() -> true);
        ShadowDialog.getLatestDialog().findViewById(R.id.lyt_discard).performClick();
        assertTrue(activity.isFinishing());
    }
}
