/*
 * Each page view is built on demand: instantiateItem inflates item_banner, starts its image load,
 * wires a tap that reports the banner, and adds the view to the pager's container; destroyItem
 * removes it again. The returned view is also the key object the pager tracks, which
 * isViewFromObject matches by identity.
 */
package com.app.spacebarlk.sidadiya.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.model.BannerDAO;
import com.app.spacebarlk.sidadiya.service.PicassoImageLoadingService;

import java.util.List;

/**
 * The home banner pager: one image page per banner, loaded through PicassoImageLoadingService (an
 * empty image shows the sample advertisement).
 */
public class AdapterBanner extends PagerAdapter {

    private Context context;
    private List<BannerDAO> items;
    /**
     * May stay null, which makes taps do nothing; each tap reads the field when it fires, so
     * setting it after pages exist still works.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, BannerDAO obj);
    }

    public AdapterBanner(Context context, List<BannerDAO> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Swaps the list reference and makes the pager read getCount again.
     */
    public void setItems(List<BannerDAO> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public BannerDAO getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity check is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final BannerDAO banner = items.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        ImageView image = view.findViewById(R.id.image);
        // A null image becomes an empty string before it reaches the loader.
        String url = banner.getImage() == null ? "" : banner.getImage();
        new PicassoImageLoadingService(context).loadImage(url, image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, banner);
                }
            }
        });
        // The pager needs the view added to the container here; returning it alone would not show
        // it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
