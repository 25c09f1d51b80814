/*
 * Drives a looping banner of poster images with a row of page-indicator dots. putDataToHeaderView
 * clears the caller's shared lists and views, copies each focus item's picture URL into
 * posterImage and builds one dot per item. It then installs an adapter that reports
 * Integer.MAX_VALUE pages, so every page position is reduced modulo count to find its item. The
 * page-change listener stores the page in index and highlights the matching dot, and touches pause
 * and resume the pager's auto scroll. Tapping a poster opens OpenUrlWebActivity with that item's
 * link and title.
 */
package com.valrorio.baitu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.customview.AutoScrollViewPager;
import com.valrorio.baitu.entrys.AllJsonEntry;

import java.util.LinkedList;

public class HeaderViewUtils {
    private Context context;
    /**
     * Number of focus items, reset on each data load; every page position is reduced modulo this
     * value.
     */
    private int count;
    /**
     * Last selected page position; the dot loop reads it to pick the dot that starts selected.
     */
    private int index;
    private int interval;
    private ImageLoader mImageLoader;
    /**
     * The caller owns this list and the dot list; both are cleared and refilled on each data load.
     */
    private LinkedList<String> posterImage;
    private LinkedList<ImageView> points;
    private LinearLayout pointsLayout;
    private AutoScrollViewPager mPosterPager;
    private DisplayImageOptions options;
    private int uid;
    private String openId;

    public HeaderViewUtils(int count, Context context, int index,
                           int interval, ImageLoader mImageLoader,
                           LinkedList<String> posterImage,
                           LinkedList<ImageView> points, LinearLayout pointsLayout,
                           AutoScrollViewPager mPosterPager,
                           int uid,String openId) {
        super();
        this.count = count;
        this.context = context;
        this.index = index;
        this.interval = interval;
        this.mImageLoader = mImageLoader;
        this.posterImage = posterImage;
        this.points = points;
        this.pointsLayout = pointsLayout;
        this.mPosterPager = mPosterPager;
        this.uid=uid;
        this.openId=openId;
    }

    public void putDataToHeaderView(AllJsonEntry allJsonEntry) {
        // count has to be set first, because the dot loop and the adapter's modulo both read it.
        this.count = allJsonEntry.getFocusList().size();

        posterImage.clear();
        points.clear();
        pointsLayout.removeAllViews();
        mPosterPager.removeAllViews();

        for (int i = 0; i < allJsonEntry.getFocusList()
                .size(); i++) {
            posterImage.add(allJsonEntry.getFocusList().get(i)
                    .getFocus_pic_url());
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, OtherUtils.dpToPx(5),OtherUtils.dpToPx(4));

        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(context);
            // With 3 items and index 7, dot 7 % 3 = 1 starts selected.
            if (i == index % count) {
                point.setBackgroundResource(R.drawable.ye_point_selected);
            } else {
                point.setBackgroundResource(R.drawable.ye_point_unselected);
            }
            point.setLayoutParams(lp);
            points.add(point);
            pointsLayout.addView(point);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPosterPager.setLayoutParams(params);
        mPosterPager.setAdapter(new PosterPagerAdapter(
                allJsonEntry));
        // Starting at page count instead of 0 leaves pages to swipe backwards into; with 3 items,
        // page 3 maps to item 3 % 3 = 0.
        mPosterPager.setCurrentItem(count);
        mPosterPager.setInterval(interval);
        mPosterPager.setOnPageChangeListener(new PosterPageChange());
        mPosterPager.setSlideBorderMode(1);
        // Returning false lets the pager still handle the touch; auto scroll stops on press and
        // restarts on move or release.
        mPosterPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosterPager.stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                        mPosterPager.startAutoScroll();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mPosterPager.startAutoScroll();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    class PosterPagerAdapter extends PagerAdapter {
        public PosterPagerAdapter(AllJsonEntry allJsonEntry) {
            this.allJsonEntry = allJsonEntry;
        }

        private AllJsonEntry allJsonEntry;

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make the banner wrap around almost without end; a null or
            // empty focus list gives no pages.
            return allJsonEntry.getFocusList() == null || allJsonEntry.getFocusList().size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);

            // The display options are built for the first page and reused by every later one.
            if (options==null){
                options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ad_default_pic) //设置图片在下载期间显示的图片
                        .showImageForEmptyUri(R.drawable.ad_default_pic)//设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.ad_default_pic)  //设置图片加载/解码过程中错误时候显示的图片
                        .cacheInMemory(true)  //设置下载的图片是否缓存在内存中
                        .cacheOnDisc(true)  //设置下载的图片是否缓存在SD卡中
                        .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)   //设置图片以如何的编码方式显示
                        .bitmapConfig(Bitmap.Config.RGB_565)     //设置图片的解码类型
                        .resetViewBeforeLoading(true).build();
            }

            // position % count maps the virtual page back to an item: page 5 with 3 items shows
            // item 2.
            mImageLoader.displayImage(posterImage.get(position % count),
                    imageView, options);

            ((ViewPager) container).addView(imageView);
            // The listener gets the item index rather than the page, so it can index the focus
            // list directly.
            imageView.setOnClickListener(new PosterClickListener(position % count, allJsonEntry));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its own ImageView, as instantiateItem returns it.
            return arg0 == arg1;
        }
    }

    class PosterClickListener implements OnClickListener {
        public PosterClickListener(int position, AllJsonEntry allJsonEntry) {
            this.position = position;
            this.allJsonEntry = allJsonEntry;
        }

        private int position;
        private AllJsonEntry allJsonEntry;

        @Override
        public void onClick(View v) {
            // Auto scroll stops, then the item's link and title are passed to OpenUrlWebActivity
            // as the "link" and "title" extras.
            mPosterPager.stopAutoScroll();
            String url = allJsonEntry.getFocusList().get(position).getFocus_link_url();

            // context must be a FragmentActivity, or this cast throws ClassCastException.
            Intent intent = new Intent((FragmentActivity) context,
                    OpenUrlWebActivity.class);
            intent.putExtra("link", url);
            intent.putExtra("title", allJsonEntry.getFocusList().get(position).getFocus_title());
            context.startActivity(intent);
        }
    }

    class PosterPageChange implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // All dots are reset first, then the one for position % count is selected; page 4 with
            // 3 items lights dot 1.
            index = position;
            for (int i = 0; i < count; i++) {
                points.get(i).setBackgroundResource(
                        R.drawable.ye_point_unselected);
            }
            points.get(position % count).setBackgroundResource(
                    R.drawable.ye_point_selected);
        }

    }

}
