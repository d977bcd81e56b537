/*
 * Fills a post detail screen. showPost reads a PostDAO extra, joins its category and subcategory
 * into one label, and passes everything as plain values to show, which sets the views. show is the
 * one place the layout is filled, so a subclass can supply other data through it. Empty text
 * fields, a zero price and missing image URLs hide their views instead of leaving blanks, and
 * counts of one use the singular, as in "1 Like . 2 Shares".
 */
package com.app.spacebarlk.sidadiya.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * Shows one feed post (PostDAO) passed as the Serializable "post" extra, with every photo it has.
 */
public class ActivityPostDetail extends AppCompatActivity {

    /**
     * Always two decimals with thousands grouping: 1234.5 prints as "1,234.50", shown as "Rs
     * 1,234.50".
     */
    private final DecimalFormat decformat = new DecimalFormat("#,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showPost();
    }

    /**
     * Reads the "post" extra and shows it; ActivitySearchPostDetail reads a timeline Post instead.
     */
    protected void showPost() {
        PostDAO post = (PostDAO) getIntent().getSerializableExtra("post");
        // Joins both names when both are set, e.g. "Vehicles / Cars". With one empty, the other is
        // used alone; with both empty, the result is empty and setOrHide hides the line.
        String category = TextUtils.isEmpty(post.getCategory()) ? post.getSubcategory()
                : TextUtils.isEmpty(post.getSubcategory()) ? post.getCategory()
                : post.getCategory() + " / " + post.getSubcategory();
        show(post.getTitle(), post.getPosted_by(), post.getTimestamp(), category, post.getPrice(),
                post.getDescription(), post.getLocation(), post.getContact(), post.getLikes(), post.getShares(),
                post.getImage_1(), post.getImage_2(), post.getImage_3(), post.getImage_4(), post.getImage_5());
    }

    /**
     * images fill the five image views in order, and any URLs past the fifth are ignored.
     */
    protected void show(String title, String postedBy, String timestamp, String category, double price,
                        String description, String location, String contact, int likes, int shares,
                        String... images) {
        getSupportActionBar().setTitle(title);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_posted_by)).setText("By " + postedBy);
        ((TextView) findViewById(R.id.tv_timestamp)).setText(timestamp);
        setOrHide((TextView) findViewById(R.id.tv_category), "", category);

        TextView tvPrice = findViewById(R.id.tv_price);
        // A price of exactly 0 counts as no price, and its line is hidden.
        if (price == 0) {
            tvPrice.setVisibility(View.GONE);
        } else {
            tvPrice.setText("Rs " + decformat.format(price));
        }

        setOrHide((TextView) findViewById(R.id.tv_description), "", description);
        setOrHide((TextView) findViewById(R.id.tv_location), "Location: ", location);
        setOrHide((TextView) findViewById(R.id.tv_contact), "Contact: ", contact);
        ((TextView) findViewById(R.id.tv_likes)).setText(likes + (likes == 1 ? " Like . " : " Likes . ")
                + shares + (shares == 1 ? " Share" : " Shares"));

        int[] imageIds = {R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4, R.id.image_5};
        for (int i = 0; i < imageIds.length; i++) {
            // Slots with no matching argument get null and are hidden, so fewer than five images
            // leave no empty frames.
            showImage((ImageView) findViewById(imageIds[i]), i < images.length ? images[i] : null);
        }
    }

    // A null or empty value hides the line.
    private void setOrHide(TextView textView, String prefix, String value) {
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(prefix + value);
        }
    }

    // A null or empty URL hides the image.
    private void showImage(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            // The placeholder drawable shows while Picasso loads the URL.
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(imageView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
