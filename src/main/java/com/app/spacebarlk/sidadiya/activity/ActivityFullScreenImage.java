/*
 * Takes a list of image URLs from the intent and pages through them full screen with a ViewPager,
 * hiding the status and action bars. The adapter builds one ImageView per page and loads it with
 * Picasso. A counter shows the 1-based position out of the total and is updated on each page
 * change. A missing extra is treated as an empty list, so the pager shows nothing and the counter
 * reads "0 of 0".
 */
package com.app.spacebarlk.sidadiya.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the image URLs of the "key.EXTRA_IMGS" extra full screen, one page per image.
 */
public class ActivityFullScreenImage extends AppCompatActivity {

    public static final String EXTRA_IMGS = "key.EXTRA_IMGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is drawn without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMGS);
        final List<String> imgs = images != null ? images : new ArrayList<String>();

        final TextView tvCount = findViewById(R.id.tv_count);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(imgs));
        // The pager opens on page 0, so the counter starts at "1 of N", or at "0 of 0" when there
        // are no images.
        tvCount.setText((imgs.isEmpty() ? 0 : 1) + " of " + imgs.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so with 3 images the last page reads "3 of 3".
                tvCount.setText((position + 1) + " of " + imgs.size());
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private static class ImagePagerAdapter extends PagerAdapter {

        private final List<String> imgs;

        ImagePagerAdapter(List<String> imgs) {
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough here.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = imgs.get(position);
            // An empty URL (e.g. a profile without a picture) shows the default profile drawable.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(R.drawable.ic_default_profile);
            } else {
                Picasso.get().load(url).into(imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is that same ImageView, so removing it frees the page that ViewPager has
            // dropped.
            container.removeView((View) object);
        }
    }
}
