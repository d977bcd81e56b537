/*
 * Adapts the banner slider's image-loading callbacks to the shared Picasso instance, so slides can
 * load from a URL, from a drawable resource, or from a URL with placeholder and error drawables.
 */
package com.app.spacebarlk.sidadiya.service;

import android.content.Context;
import android.widget.ImageView;

import com.app.spacebarlk.sidadiya.R;
import com.squareup.picasso.Picasso;

import ss.com.bannerslider.ImageLoadingService;

public class PicassoImageLoadingService implements ImageLoadingService {

    public Context context;

    public PicassoImageLoadingService(Context context) {
        this.context = context;
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        // An empty URL shows the bundled sample advertisement and makes no request, and url must
        // be non-null because isEmpty is called on it.
        if (url.isEmpty()){
            imageView.setImageResource(R.drawable.sample_advertisement);
        }else {
            Picasso.get().load(url).into(imageView);
        }

    }

    @Override
    public void loadImage(int resource, ImageView imageView) {
        Picasso.get().load(resource).into(imageView);
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        Picasso.get().load(url).placeholder(placeHolder).error(errorDrawable).into(imageView);
    }
}
