/*
 * Shows a swipeable full-screen gallery of the image URLs in the starting intent, opening at a
 * chosen index. onCreate reads the list, and an anonymous PagerAdapter builds one page view per
 * URL on demand. Each page loads its picture through ImageUtil, and the view is removed again when
 * the pager drops that page. mImages is the only list the adapter reads, and nothing changes it
 * after onCreate, so the page count stays fixed for the pager's life.
 */
package com.jalribex.achat.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.R;
import com.jalribex.achat.image.ImageUtil;

import java.util.ArrayList;

/**
 * Full-screen pager of the images in the "image_url" extra, opened at "position".
 */
public class ImageDetailViewActivity extends ActionBarActivity {

    /**
     * Never null after onCreate; the adapter reads it both for the page count and for each page's
     * URL.
     */
    private ArrayList<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_image_detail);
        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_PIC, "");
        super.setTextFiled(getString(R.string.photo));

        mImages = getIntent().getStringArrayListExtra("image_url");
        // A missing extra gives an empty gallery rather than a null list in getCount.
        if (mImages == null) mImages = new ArrayList<>();

        ViewPager pager = (ViewPager) findViewById(R.id.image_detail_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a freshly inflated view, because nothing recycles page views; pages
                // that leave the pager's window are removed in destroyItem.
                View view = View.inflate(ImageDetailViewActivity.this, R.layout.view_message_image, null);
                ImageUtil.displayImageLoad(mImages.get(position), (ImageView) view.findViewById(R.id.image));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key is the view itself, because instantiateItem returns the same view
                // it added.
                return view == object;
            }
        });
        // false jumps straight to the page without a scroll animation; with no "position" extra
        // the first image is shown.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
