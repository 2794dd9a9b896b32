/*
 * Shows a flipping image banner with a row of dots that marks the current page, built from a list
 * of BannerLink items. setData adds one page and one dot for each banner that has an image, and
 * tags each page with its position so taps, swipes and dot updates all map back to the same list.
 * Touches go through a GestureDetector: a scroll stops flipping and, 100 ms after the last scroll
 * event, moves in the scrolled direction and restarts a 5000 ms auto-flip that keeps that
 * direction. Timer tasks run off the UI thread, so every page change is posted back to it through
 * the two Runnables. setData must run before any tap or flip, since those read the page tags and
 * the banners list.
 */
package com.torsarix.android.views.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsarix.android.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.booking.model.BannerLink;
import app.log.Logger2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class STBannerView extends RelativeLayout implements View.OnTouchListener {
    private Context context;
    private OnBannerSelectListener selectListener;
    private BannerHolder bannerHolder;
    private GestureDetector gestureDetector;

    /**
     * Replaced rather than reused on each restart, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer autoFlipTimer;
    /**
     * Holds the pending move from the latest scroll; each scroll event cancels and reschedules it,
     * so a drag of many events yields one move, fired 100 ms after the last event.
     */
    private Timer scrollTimer;
    private LayoutInflater inflater;
    private ArrayList<BannerLink> banners;

    public STBannerView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        inflater = LayoutInflater.from(context);
        this.context = context;
        RelativeLayout bannerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_banner,null);
        bannerHolder = new BannerHolder(bannerView);
        addView(bannerView);

        gestureDetector = new GestureDetector(context,new BannerGestureListener());
        gestureDetector.setIsLongpressEnabled(true);
        // Sends every touch on this view to the gesture detector.
        setOnTouchListener(this);
        autoFlipTimer = new Timer();
    }

    /**
     * Direction of the last swipe; the auto-flip timer keeps moving this way, so after a right
     * swipe it keeps going to previous pages.
     */
    private boolean nextDirection = true;
    /** 다음 배너로 이동 */
    private Runnable nextRunnable = new Runnable() {
        // Runs on the UI thread through post; the animations must be set before showNext, because
        // the flipper uses whatever is set at the moment it switches.
        public void run() {
            moveNextAni();
            bannerHolder.kvf_banner.showNext();

            // The tag set in setData is the page's index in both banners and the dot container, so
            // it picks the matching dot.
            int index = (Integer) bannerHolder.kvf_banner.getCurrentView().getTag();
            bannerHolder.setSelectionDot(index);
        }
    };

    /** 이전 배너로 이동 */
    private Runnable prevRunnable = new Runnable() {
        public void run() {
            movePrevAni();
            bannerHolder.kvf_banner.showPrevious();

            int index = (Integer) bannerHolder.kvf_banner.getCurrentView().getTag();
            bannerHolder.setSelectionDot(index);
        }
    };

    /**
     * The new page slides in from the right while the old one leaves to the left, which matches a
     * leftward swipe.
     */
    public void moveNextAni() {
        bannerHolder.kvf_banner.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.appear_from_right));
        bannerHolder.kvf_banner.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.disappear_to_left));
    }

    /**
     * Mirror of moveNextAni for a rightward swipe.
     */
    public void movePrevAni() {
        bannerHolder.kvf_banner.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.appear_from_left));
        bannerHolder.kvf_banner.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.disappear_to_right));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private class BannerGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event keeps the detector receiving the later move and up
            // events; without it neither onScroll nor onSingleTapUp would fire.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Maps the shown page back to its banner through the tag, then reports it to the
            // listener.
            final View currentView = bannerHolder.kvf_banner.getCurrentView();
            int index = (Integer) currentView.getTag();
            final BannerLink banner = banners.get(index);

            if(selectListener!=null) selectListener.onSelect(currentView,index,banner);

            Logger2.error("index:"+index+", banner url:"+banner.url);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            bannerHolder.kvf_banner.stopFlipping();

            // distanceX is the previous x minus the current x, so a positive value means the
            // finger moved left, which shows the next page.
            if (distanceX > 0) {
                // Swipe left;
                if(scrollTimer != null ) scrollTimer.cancel();
                scrollTimer = new Timer();
                scrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        nextDirection = true;
                        post(nextRunnable);
                        // Restarts auto-flip so the next automatic move comes 5000 ms after this
                        // swipe, in the swiped direction.
                        setAutoFliffing(5000);
                    }
                }, 100);

            } else if (distanceX < 0) {
                // Swipe right;
                if(scrollTimer != null) scrollTimer.cancel();
                scrollTimer = new Timer();
                scrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        nextDirection = false;
                        post(prevRunnable);
                        setAutoFliffing(5000);
                    }
                }, 100);
            } else {
                // A purely vertical scroll, with zero distanceX, schedules no move.
                return true;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Cancels any running auto-flip, then schedules a task whose first run is after time ms and
     * which repeats every time ms; with 5000 the flips happen at 5 s, 10 s, 15 s. Each run posts a
     * move in nextDirection.
     */
    public void setAutoFliffing(long time) {
        if (autoFlipTimer != null)
            autoFlipTimer.cancel();
        autoFlipTimer = new Timer();
        autoFlipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (nextDirection) {
                    post(nextRunnable);
                } else {
                    post(prevRunnable);
                }
            }
        }, time, time);
    }

    /**
     * True starts flipping every 5000 ms; false only cancels, and a later start builds a new
     * Timer.
     */
    public void setAutoFliffingEnable(boolean isStart) {
        if (isStart) {
            setAutoFliffing(5000);
        } else {
            if (autoFlipTimer != null) autoFlipTimer.cancel();
        }
    }

    public void setData(ArrayList<BannerLink> banners) {
        // A null or empty list returns early and leaves the pages already shown.
        if(banners==null || banners.size()<1)return;

        bannerHolder.kvf_banner.removeAllViews();
        bannerHolder.ll_banner_dots_container.removeAllViews();

        // Only banners with an image are kept, so pages, dots and this list share one index.
        this.banners = new ArrayList<>();

        int bannerSize = banners.size();

        // Example: three banners where the second has an empty image give two pages tagged 0 and
        // 1, two dots, and a kept list holding the first and third banners.
        for (int i = 0; i < bannerSize; i++) {
            final View bannerItemView = inflater.inflate(R.layout.item_banner, null);
            final ImageView iv_item_banner = (ImageView) bannerItemView.findViewById(R.id.iv_item_banner);

            final BannerLink banner = banners.get(i);

            if(!TextUtils.isEmpty(banner.image)){
                // The tag is the page's position, so this.banners.get(tag) returns this banner.
                bannerItemView.setTag(this.banners.size());
                this.banners.add(banner);
                Glide.with(context)
                        .load(banner.image)
                        .placeholder(R.drawable.banner_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iv_item_banner);
                bannerHolder.kvf_banner.addView(bannerItemView);
                final View bannerDotView = inflater.inflate(R.layout.item_banner_dot, null);
                bannerHolder.ll_banner_dots_container.addView(bannerDotView);
            }
        }
        // The flipper starts on its first child, so the first dot is lit to match; it is null when
        // no banner had an image.
        final View view = bannerHolder.ll_banner_dots_container.getChildAt(0);
        if (view != null) {
            ImageView iv_item_banner_dot = (ImageView) view.findViewById(R.id.iv_item_banner_dot);
            iv_item_banner_dot.setImageResource(R.drawable.banner_dot_on);
        }
    }



    private class BannerHolder {
        public KViewFlipper kvf_banner;
        public LinearLayout ll_banner_dots_container;

        public BannerHolder(View rootView) {
            kvf_banner = (KViewFlipper) rootView.findViewById(R.id.kvf_banner);
            // When the flipper reports a change, this handler steps back one page and lights the
            // dot of the page then shown.
            kvf_banner.setOnChangeListener(new KViewFlipper.ChangeListener() {
                @Override
                public void onChanged() {
                    kvf_banner.showPrevious();
                    int index = (Integer) kvf_banner.getCurrentView().getTag();

                    Logger2.error("index:" + index);
                    setSelectionDot(index);
                }
            });
            ll_banner_dots_container = (LinearLayout) rootView.findViewById(R.id.ll_banner_dots_container);
        }

        /**
         * Turns every dot off, then lights the one at selectNo. The loop bound is the page count,
         * which equals the dot count because setData always adds one of each together; selectNo
         * must be below that count.
         */
        public void setSelectionDot(int selectNo){
            int dotCount = kvf_banner.getChildCount();

            for(int i=0;i<dotCount;i++){
                ImageView iv_item_banner_dot = (ImageView) ll_banner_dots_container.getChildAt(i).findViewById(R.id.iv_item_banner_dot);
                iv_item_banner_dot.setImageResource(R.drawable.banner_dot_off);
            }

            ImageView iv_item_banner_dot = (ImageView) ll_banner_dots_container.getChildAt(selectNo).findViewById(R.id.iv_item_banner_dot);
            iv_item_banner_dot.setImageResource(R.drawable.banner_dot_on);
        }
    }

    public void setOnSelectListener(OnBannerSelectListener selectListener){
        this.selectListener = selectListener;
    }

    /**
     * Receives the shown page view, its index in the kept list, and its banner.
     */
    public interface OnBannerSelectListener{
        void onSelect(View bannerView, int index, BannerLink banner);
    }

}
