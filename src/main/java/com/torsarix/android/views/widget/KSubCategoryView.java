/*
 * Shows a horizontally scrolling row of sub-category tabs built from a SubCategory list, with bold
 * text marking the selected tab. setData inflates one item per entry and passes it to
 * addChildView, whose click handler bolds the tapped tab, scrolls it to the centre and reports it
 * to the SubCategorySelectListener. setSelect and setSelectItem let callers change the highlight
 * and the scroll position separately, without notifying the listener. Each tab's Integer tag
 * equals its index in itemViews, in the container and in subCategories, and halfWidth from the
 * last layout drives the centring arithmetic.
 */
package com.torsarix.android.views.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarix.android.R;

import app.booking.model.SubCategory;
import app.codec.DisplayUtils;
import app.log.Logger2;

import java.util.ArrayList;

public class KSubCategoryView extends HorizontalScrollView implements View.OnTouchListener {
    private int targetScrollX = 0;

    private int itemCount = 0;
    private int selectedIndex = 0;
    private int pageWidth = 0;
    private boolean flingDisabled = true;
    /**
     * Half of this view's width, updated on every layout; 0 until the first one.
     */
    private int halfWidth = 0;

    private Context context;
    private LinearLayout container;
    /**
     * Same order as the container's children; each tab's tag is its index here.
     */
    private ArrayList<View> itemViews;
    private GestureDetector gestureDetector;

    private ArrayList<SubCategory> subCategories;
    private SubCategorySelectListener selectListener;

    /**
     * Gates the centring scroll on click and in setSelectItem; styling and listener calls happen
     * either way.
     */
    private boolean scrollEnabled = true;

    public KSubCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSubCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        gestureDetector = new GestureDetector(context, new SubCategoryGestureListener());
        gestureDetector.setIsLongpressEnabled(true);
        setOnTouchListener(this);

        itemViews = new ArrayList<View>();
        // The row comes from layout_sub_category, whose root must be a LinearLayout; it becomes
        // the scroll view's single child.
        container = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.layout_sub_category, null);
        addView(container);
    }

    /**
     * Registers a tab that already carries its Integer position as a tag and contains
     * tv_item_name. A click clears bold from every tab, bolds this one, then, if scrollEnabled is
     * true, centres it, and finally calls the listener.
     */
    public void addChildView(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int vw;
                selectedIndex = (int) v.getTag();

                int cnt = container.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    TextView tv = (TextView) container.getChildAt(i).findViewById(R.id.tv_item_name);
                    tv.setTypeface(null, Typeface.NORMAL);
                }

                TextView tv = (TextView) v.findViewById(R.id.tv_item_name);
                tv.setTypeface(null, Typeface.BOLD);

                if (scrollEnabled) {
                    int x = getItemPosition(selectedIndex);
                    vw = getItemPosition(itemViews.size() - 1);
                    // Example with an 800 px view (halfWidth 400) and 150 px tabs: tab 2 starts at
                    // 300, under 400, so the row returns to 0; tab 5 starts at 750 and targets 750
                    // - 400 + 75 = 425, which puts its midpoint at the centre.
                    if (halfWidth > x) {
                        targetScrollX = 0;
                    } else if ((vw - halfWidth) < x) {
                        targetScrollX = (x - halfWidth) + (getItemWidth(selectedIndex) / 2);
                    } else {
                        targetScrollX = (x - halfWidth) + (getItemWidth(selectedIndex) / 2);
                    }

                    smoothScrollTo(targetScrollX, 0);
                }

                if (selectListener != null) {
                    // subCategories must be set and must cover selectedIndex, which holds for tabs
                    // built by setData.
                    selectListener.onSelect(v, selectedIndex, subCategories.get(selectedIndex));
                }
            }
        });

        itemViews.add(view);
        container.addView(view);
    }

    public int getCurrentIndex() {
        return selectedIndex;
    }

    public SubCategory getData(int i) {
        return subCategories.get(i);
    }

    public ArrayList<SubCategory> getData() {
        return subCategories;
    }

    /**
     * Returns the first index whose sub_cate equals code, logging each code it checks, or -1 when
     * none matches.
     */
    public int getIndex(String code) {
        for (SubCategory cat : subCategories) {
            Logger2.error("item code:" + cat.sub_cate);
            if (cat.sub_cate.equals(code))
                return subCategories.indexOf(cat);
        }

        return -1;
    }

    /**
     * Left edge of tab i, as the sum of the widths of the tabs before it: widths 100, 140 and 90
     * put tab 2 at 240. A negative i gives 0, and widths read 0 before layout.
     */
    public int getItemPosition(int i) {
        int w = 0;

        if (i < 0) {
            return 0;
        }

        for (int k = 0; k < i; k++) {
            w += itemViews.get(k).getWidth();
        }

        return w;
    }

    public int getItemWidth(int i) {
        return itemViews.get(i).getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int w = r - l;
        // Refreshes halfWidth on each layout pass so later clicks centre against the current
        // width.
        halfWidth = w / 2;

        getItemPosition(itemViews.size() - 1);
        DisplayUtils.dpToPx(context, 40);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the event continue to the scroll view's own onTouchEvent, so normal
        // dragging still works.
        boolean ret = gestureDetector.onTouchEvent(event);
        if (ret)
            return ret;

        return ret;
    }

    /**
     * Rebuilds all tabs from scats, which is kept by reference. Unlike a click, it does not reset
     * selectedIndex, restyle a tab or scroll.
     */
    public void setData(ArrayList<SubCategory> scats) {
        subCategories = scats;
        itemViews.clear();
        container.removeAllViews();

        Logger2.error("childDataList.size():" + subCategories.size());
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < subCategories.size(); i++) {
            View childView = lf.inflate(R.layout.item_sub_category, null);
            TextView tv = (TextView) childView.findViewById(R.id.tv_item_name);

            // tag is position
            String str = subCategories.get(i).sub_name.replace("\\n", "\n");
            // A literal backslash-n in sub_name becomes a line break.
            tv.setText(str);
            Logger2.error("Category Nname:" + str + ", code=" + subCategories.get(i).sub_cate);
            childView.setTag(Integer.valueOf(i));

            // hide the middle bar for the last item
            if (i == subCategories.size() - 1) {
                RelativeLayout rl = (RelativeLayout) childView.findViewById(R.id.rl_item_middle_bar);
                rl.setVisibility(View.GONE);
            }

            addChildView(childView);
        }
    }

    /**
     * Bolds tab pos and clears the others without scrolling, changing selectedIndex or notifying;
     * pos must be a valid child index.
     */
    public void setSelect(int pos) {
        int cnt = container.getChildCount();

        for (int i = 0; i < cnt; i++) {
            TextView tv = (TextView) container.getChildAt(i).findViewById(R.id.tv_item_name);
            tv.setTypeface(null, Typeface.NORMAL);
        }

        TextView tv = (TextView) container.getChildAt(pos).findViewById(R.id.tv_item_name);
        tv.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Works like setSelect(int) but looks the tab up by sub_cate; an unknown code falls back to
     * the first tab, so at least one tab must exist.
     */
    public void setSelect(String code) {
        Logger2.error("sub_cate:" + code);
        int cnt = container.getChildCount();
        int idx = getIndex(code);
        if (idx < 0) {
            idx = 0;
        }

        for (int i = 0; i < cnt; i++) {
            TextView tv = (TextView) container.getChildAt(i).findViewById(R.id.tv_item_name);
            tv.setTypeface(null, Typeface.NORMAL);
        }

        TextView tv = (TextView) container.getChildAt(idx).findViewById(R.id.tv_item_name);
        tv.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Scrolls tab index to the centre, or to the start when its left edge is under halfWidth, and
     * records it as selected. It does not restyle, so pair it with setSelect for the bold text.
     */
    public void setSelectItem(int index) {
        if (scrollEnabled) {
            int x = getItemPosition(index);

            if (halfWidth > x) {
                targetScrollX = 0;
            } else {
                targetScrollX = (x - halfWidth) + (getItemWidth(index) / 2);
            }

            smoothScrollTo(targetScrollX, 0);
        }

        selectedIndex = index;
    }

    public void setSelectListener(SubCategorySelectListener listener) {
        selectListener = listener;
    }

    public void setSelection(int index) {
    }

    public int size() {
        return container.getChildCount();
    }

    public interface SubCategorySelectListener {
        public void onSelect(View v, int pos, SubCategory scat);
    }

    private class SubCategoryGestureListener implements GestureDetector.OnGestureListener {
        /**
         * A fling must travel more than 300 px and move faster than 300 px per second horizontally
         * to change the selection.
         */
        private static final int SWIPE_MIN_DISTANCE = 300;
        private static final int SWIPE_THRESHOLD_VELOCITY = 300;

        @Override
        public boolean onDown(MotionEvent event) {
            Logger2.error("");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                // flingDisabled starts true, so while it stays set every fling is left to the
                // scroll view.
                if (flingDisabled) {
                    return false;
                }

                if (event1 == null || event2 == null) {
                    return false;
                }

                boolean ret = true;
                float x1 = event1.getX();
                float x2 = event2.getX();

                if (x1 - x2 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (selectedIndex < itemCount - 1) {
                        selectedIndex++;
                    }
                } else if (x2 - x1 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                } else {
                    ret = false;
                }

                // The target is the selected index times pageWidth.
                targetScrollX = selectedIndex * pageWidth;
                smoothScrollTo(targetScrollX, 0);
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {     // ignore
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {     // ignore
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {     // ignore
            return false;
        }
    }
}
