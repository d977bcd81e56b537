package ss.com.bannerslider;

import android.widget.ImageView;

/**
 * Stand-in for the banner slider library's image loading interface, which no registry serves:
 * the three loadImage forms that PicassoImageLoadingService implements.
 */
public interface ImageLoadingService {

    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
