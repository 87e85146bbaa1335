/*
 * Feeds a ViewPager of banner images, one page per BannerAd, with each image loaded from its URL
 * by Glide. Tapping a page opens the banner's link: an openTo of "ext" hands the link to an
 * external ACTION_VIEW activity, and "app" pushes an in-app WebViewFragment. A null or empty link,
 * or any other openTo value, makes the tap do nothing.
 */
package com.renriro.knshAudioBook.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.renriro.knshAudioBook.R;
import com.renriro.knshAudioBook.activity.BaseActivity;
import com.renriro.knshAudioBook.fragment.WebViewFragment;
import com.renriro.knshAudioBook.model.BannerAd;

import java.util.List;

public class SliderAdapter extends PagerAdapter {
    private List<BannerAd> bannerAds;
    private Context context;

    public SliderAdapter(Context context, List<BannerAd> bannerAds) {

        this.context = context;
        this.bannerAds = bannerAds;

    }

    @Override
    public int getCount() {
        // The page count is the size of the list passed to the constructor, which must not be null
        // here.
        return bannerAds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the page view as its key, so identity comparison identifies the
        // page.
        return (view == object);

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.viewpager_banner, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);

        Glide.with(context).load(bannerAds.get(position).getImageUrl()).into(imageView);

        container.addView(v);
        // The lambda captures the page position and reads the banner again at tap time.
        v.setOnClickListener(view -> {
            BannerAd bannerAd = bannerAds.get(position);
            if( bannerAd.getLink() != null && bannerAd.getLink().length() != 0 ) {
                // The comparisons are exact and case-sensitive, so any other spelling of the
                // openTo value falls through with no action.
                if( bannerAd.getOpenTo() != null && bannerAd.getOpenTo().equals("ext") ) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(bannerAd.getLink()));
                    context.startActivity(i);
                } else if( bannerAd.getOpenTo() != null && bannerAd.getOpenTo().equals("app") ) {
                    ((BaseActivity)view.getContext()).pushFragment(
                            WebViewFragment.newInstance(bannerAd.getLink())
                    );
                }
            }
        });

        return v;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

        // The object is the view returned by instantiateItem, so the cast holds.
        collection.removeView((View) view);

    }
}
