/*
 * Opens one banner read from the local database by its id and fills in its title, brief text,
 * HTML-rendered full content and image. When no row matches, the screen closes at once. The
 * notification flag read in onCreate is kept in a field, so both the back key and the up arrow can
 * send the user to MainActivity first.
 */
package com.app.spacebarlk.sidadiya.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.db.DAO;
import com.app.spacebarlk.sidadiya.model.BannerDAO;
import com.app.spacebarlk.sidadiya.service.PicassoImageLoadingService;

/**
 * Shows one stored banner: image, title, brief and full content (the full content may be HTML).
 */
public class ActivityBannerDetails extends AppCompatActivity {

    /**
     * Extra holding the banner's int id; when the extra is missing, onCreate reads 0.
     */
    public static final String EXTRA_OBJC = "key.EXTRA_OBJC";
    public static final String EXTRA_NOTIF = "key.EXTRA_NOTIF";

    /**
     * Set once in onCreate from EXTRA_NOTIF, false when absent, and read only by onBackPressed.
     */
    private boolean fromNotif;

    /**
     * Opens the banner stored under id. fromNotif marks an opening from a notification: back then
     * leads to the main screen.
     */
    public static void navigate(Activity activity, int id, boolean fromNotif) {
        Intent intent = new Intent(activity, ActivityBannerDetails.class);
        intent.putExtra(EXTRA_OBJC, id);
        intent.putExtra(EXTRA_NOTIF, fromNotif);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromNotif = getIntent().getBooleanExtra(EXTRA_NOTIF, false);
        BannerDAO banner = DAO.getById(getIntent().getIntExtra(EXTRA_OBJC, 0), BannerDAO.class);
        // The banner table is replaced on each banner fetch, so the row may be gone.
        if (banner == null) {
            finish();
            return;
        }

        // The same title fills both the action bar and the title view below.
        getSupportActionBar().setTitle(banner.title);
        ((TextView) findViewById(R.id.title)).setText(banner.title);
        ((TextView) findViewById(R.id.brief_content)).setText(banner.getBrief_content());
        ((TextView) findViewById(R.id.full_content)).setText(fromHtml(banner.getFull_content()));

        ImageView image = findViewById(R.id.image);
        // loadImage always receives a non-null string here.
        new PicassoImageLoadingService(this).loadImage(banner.getImage() == null ? "" : banner.getImage(), image);
    }

    /**
     * Uses the flag-taking Html.fromHtml from API 24 (N) on, and the older one-argument form below
     * it, which the suppression covers; legacy mode matches the older method's output.
     */
    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(String html) {
        if (html == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it follows the same notification rule as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, this screen may be the only one in its task, so MainActivity
        // is started before this screen closes and the user stays in the app.
        if (fromNotif) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
