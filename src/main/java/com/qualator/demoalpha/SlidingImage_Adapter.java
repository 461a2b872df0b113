/*
 * Pages through a list of image URLs in a ViewPager, one page per URL. Each page is inflated, its
 * image is loaded with Picasso, and the page view itself is returned as the page key.
 * isViewFromObject and destroyItem both depend on that key being the view.
 */
package com.qualator.demoalpha;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SlidingImage_Adapter extends PagerAdapter {

    private List<String> urls;
    private LayoutInflater inflater;
    private Context context;

    public SlidingImage_Adapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the URL list directly, so the caller must notify the adapter if the list changes.
        return urls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.sliding_image_item, view, false);
        ImageView imageView = imageLayout.findViewById(R.id.imageSliding);
        // fit() scales the image to the ImageView's measured size and centerCrop() fills it,
        // cropping whatever overflows.
        Picasso.with(context).load(urls.get(position)).fit().centerCrop().into(imageView);
        // The page must be added to the container here; ViewPager does not attach the views an
        // adapter returns.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check works because instantiateItem returns the page view as its own key.
        return view.equals(object);
    }
}
