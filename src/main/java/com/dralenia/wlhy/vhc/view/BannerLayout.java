/*
 * Hosts a ViewPager that fills the frame; its pages are ImageViews created on demand from a copied
 * path list. setViewUrls installs a fresh adapter, the ImageLoader draws each page as it is
 * created, and a tap passes the page index to the click listener. Auto play is a Runnable that
 * reposts itself on the view's message queue: setAutoPlay clears it and posts it again, attaching
 * restarts it from the stored flag, and detaching removes it. The loader and the listener are read
 * when a page is built or tapped, so they can be set before or after setViewUrls.
 */
package com.dralenia.wlhy.vhc.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per path, drawn by the ImageLoader (an empty path is passed on as
 * well). With auto play on it turns to the next page every 3 s; a tap reports the page.
 */
public class BannerLayout extends FrameLayout {

    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Delay in milliseconds between automatic page turns.
     */
    private static final long INTERVAL = 3000;
    private final ViewPager pager;
    private ImageLoader imageLoader;
    private OnBannerItemClickListener onBannerItemClickListener;
    private boolean autoPlay;
    /**
     * The Runnable reposts itself after every run, even with fewer than two pages, so the loop
     * keeps going until removeCallbacks stops it.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // This wraps from the last page back to the first: with 4 pages, index 3 goes to
                // (3 + 1) % 4 = 0.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    /**
     * This is the attribute-set constructor used when the view is inflated from layout XML.
     */
    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        onBannerItemClickListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Removing the callback first keeps a repeated call from queuing a second loop, which
        // would turn the pages twice as often.
        removeCallbacks(nextPage);
        if (autoPlay) {
            postDelayed(nextPage, INTERVAL);
        }
    }

    /** Rebuilds the pages from a copy of urls. */
    public void setViewUrls(List<String> urls) {
        // The list is copied so later changes to the caller's list cannot change the adapter's
        // count without the ViewPager being told.
        final List<String> paths = new ArrayList<>(urls);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The position is captured for each page, so a tap reports the index that page was
                // built for.
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBannerItemClickListener != null) {
                            onBannerItemClickListener.onItemClick(position);
                        }
                    }
                });
                // The loader is read when the page is created, so pages built before
                // setImageLoader stay blank until the pager recreates them.
                if (imageLoader != null) {
                    imageLoader.displayImage(getContext(), paths.get(position), image);
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed here, then recreated with a new image load
                // when they come back into range.
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop when auto play was on, because detaching removed the pending callback.
        setAutoPlay(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so a detached view no longer posts page turns.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
