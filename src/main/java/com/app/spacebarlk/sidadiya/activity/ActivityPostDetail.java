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

    private final DecimalFormat decformat = new DecimalFormat("#,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        PostDAO post = (PostDAO) getIntent().getSerializableExtra("post");
        getSupportActionBar().setTitle(post.getTitle());

        ((TextView) findViewById(R.id.tv_title)).setText(post.getTitle());
        ((TextView) findViewById(R.id.tv_posted_by)).setText("By " + post.getPosted_by());
        ((TextView) findViewById(R.id.tv_timestamp)).setText(post.getTimestamp());

        String category = TextUtils.isEmpty(post.getCategory()) ? post.getSubcategory()
                : TextUtils.isEmpty(post.getSubcategory()) ? post.getCategory()
                : post.getCategory() + " / " + post.getSubcategory();
        setOrHide((TextView) findViewById(R.id.tv_category), "", category);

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

        showImage((ImageView) findViewById(R.id.image_1), post.getImage_1());
        showImage((ImageView) findViewById(R.id.image_2), post.getImage_2());
        showImage((ImageView) findViewById(R.id.image_3), post.getImage_3());
        showImage((ImageView) findViewById(R.id.image_4), post.getImage_4());
        showImage((ImageView) findViewById(R.id.image_5), post.getImage_5());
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
            Picasso.get().load(url).placeholder(R.drawable.placeholder).into(imageView);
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
