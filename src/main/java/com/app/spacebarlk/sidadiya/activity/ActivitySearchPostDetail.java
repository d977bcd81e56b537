package com.app.spacebarlk.sidadiya.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.model.Post;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * Shows one timeline post (model.Post) passed as the Serializable "post" extra.
 */
public class ActivitySearchPostDetail extends AppCompatActivity {

    private final DecimalFormat decformat = new DecimalFormat("#,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_post_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Post post = (Post) getIntent().getSerializableExtra("post");
        getSupportActionBar().setTitle(post.getTitle());

        ((TextView) findViewById(R.id.tv_title)).setText(post.getTitle());
        ((TextView) findViewById(R.id.tv_posted_by)).setText("By " + post.getPosted_by());
        ((TextView) findViewById(R.id.tv_timestamp)).setText(post.getTimestamp());

        TextView tvPrice = findViewById(R.id.tv_price);
        if (post.getPrice() == 0) {
            tvPrice.setVisibility(View.GONE);
        } else {
            tvPrice.setText("Rs " + decformat.format(post.getPrice()));
        }

        setOrHide((TextView) findViewById(R.id.tv_description), "", post.getDescription());
        setOrHide((TextView) findViewById(R.id.tv_location), "Location: ", post.getLocation());
        setOrHide((TextView) findViewById(R.id.tv_contact), "Contact: ", post.getContact());
        ((TextView) findViewById(R.id.tv_likes)).setText(post.getLikes() + (post.getLikes() == 1 ? " Like . " : " Likes . ")
                + post.getShares() + (post.getShares() == 1 ? " Share" : " Shares"));

        ImageView image = findViewById(R.id.image);
        if (!TextUtils.isEmpty(post.getImage_1())) {
            Picasso.get().load(post.getImage_1()).placeholder(R.drawable.placeholder).into(image);
        } else {
            image.setImageResource(R.drawable.placeholder);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
