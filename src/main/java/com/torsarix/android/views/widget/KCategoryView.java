/*
 * Shows a horizontally scrolling row of category tabs, one inflated item per CategoryInfo, and
 * tracks which tab is selected. setData rebuilds the row and addChildView wires each tab's click.
 * A click or setSelectItem computes a scroll target that centres the chosen tab, moves the
 * underline bar, switches the text to bold in the on colour and, for clicks, notifies the
 * CategorySelectListener. Two arrow ImageViews, supplied through setSideView, are shown or hidden
 * to hint at which side more tabs lie, and onLayout enables that arrow logic only when the tabs
 * are wide enough to need it. Each tab's Integer tag is its index into itemViews, into the
 * container and into categories.
 */
package com.torsarix.android.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarix.android.R;

import app.booking.model.CategoryInfo;
import app.codec.DisplayUtils;
import app.log.Logger2;

import java.util.ArrayList;

public class KCategoryView extends HorizontalScrollView implements View.OnTouchListener {
    /**
     * Scroll x in pixels most recently passed to smoothScrollTo by a tab selection or a fling.
     */
    private int targetScrollX = 0;

    private int itemCount = 0;
    /**
     * Index of the selected tab: 0 after setData, and set by clicks, setSelectItem and onFling.
     */
    private int selectedIndex = 0;
    private int pageWidth = 0;
    private boolean flingDisabled = true;
    /**
     * Half of this view's width from the last onLayout; 0 before the first layout.
     */
    private int halfWidth = 0;

    private Context context;
    private LinearLayout container;
    /**
     * Tabs in the order they were added; a tab's position here equals its Integer tag and its
     * child index in the container.
     */
    private ArrayList<View> itemViews;
    private GestureDetector gestureDetector;

    private ArrayList<CategoryInfo> categories;

    /**
     * Set by onLayout to true when the tabs are wide enough to need scrolling; gates both the
     * centring scroll and the arrow updates on selection.
     */
    private boolean sideVisible = true;
    private ImageView leftArrow, rightArrow;
    private CategorySelectListener selectListener;

    public KCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KCategoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // An id of 0 means the attribute was not given, so that arrow stays unset until
        // setSideView supplies it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KCategoryView);
        int id;
        id = a.getResourceId(R.styleable.KCategoryView_leftArrow, 0);
        if (id != 0) {
            leftArrow = (ImageView) findViewById(id);
        }

        id = a.getResourceId(R.styleable.KCategoryView_rightArrow, 0);
        if (id != 0) {
            rightArrow = (ImageView) findViewById(id);
        }
        a.recycle();

        // Touches reach the gesture detector first through onTouch; only onFling can claim an
        // event, and anything it declines falls through to the normal HorizontalScrollView
        // scrolling.
        gestureDetector = new GestureDetector(context, new CategoryGestureListener());
        gestureDetector.setIsLongpressEnabled(true);
        setOnTouchListener(this);

        itemViews = new ArrayList<View>();
        // A HorizontalScrollView takes a single direct child, so all tabs live inside this one
        // LinearLayout, whose default orientation is horizontal.
        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        addView(container);
    }

    /**
     * Registers a tab that must already carry its Integer position as a tag and contain
     * iv_select_bar and tv_item_name. A click selects the tab: when sideVisible is true it scrolls
     * the tab to the centre and updates the arrows, then it moves the underline, restyles the text
     * and notifies the listener.
     */
    public void addChildView(View view) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int vw;
                // The tag is the position set in setData, so the cast unboxes an Integer; a tab
                // without a tag throws here.
                selectedIndex = (int) v.getTag();

                if (sideVisible) {
                    // x is the tab's left edge and vw is the left edge of the last tab, both in
                    // content pixels.
                    int x = getItemPosition(selectedIndex);
                    vw = getItemPosition(itemViews.size() - 1);
                    // Example with a 1000 px view (halfWidth 500) and ten 200 px tabs: tab 1 has x
                    // 200, which is under 500, so the row scrolls back to 0 and only the right
                    // arrow shows.
                    if (halfWidth > x) {
                        targetScrollX = 0;
                        leftArrow.setVisibility(GONE);
                        rightArrow.setVisibility(VISIBLE);
                    } else if ((vw - halfWidth) < x) {
                        // Scrolling to x - halfWidth + width/2 puts the tab's midpoint at the
                        // view's centre: tab 7 gives 1400 - 500 + 100 = 1000, the end of the 1000
                        // px scroll range of a 2000 px row.
                        targetScrollX = (x - halfWidth) + (getItemWidth(selectedIndex) / 2);
                        leftArrow.setVisibility(VISIBLE);
                        rightArrow.setVisibility(GONE);
                    } else {
                        // Middle case, for example tab 4: 800 - 500 + 100 = 400. Both arrows show
                        // because tabs lie off both edges.
                        targetScrollX = (x - halfWidth) + (getItemWidth(selectedIndex) / 2);
                        leftArrow.setVisibility(VISIBLE);
                        rightArrow.setVisibility(VISIBLE);
                    }

                    // HorizontalScrollView clamps the target to its scrollable range, so centring
                    // one of the last tabs stops at the row's end.
                    smoothScrollTo(targetScrollX, 0);
                }

                // The underline goes first, then the text style; both loop over every tab, so the
                // previous selection is cleared without being tracked.
                setUnderBarVisibility(selectedIndex);
                setSelect(selectedIndex);

                if (selectListener != null) {
                    // categories must have been set by setData and must hold at least
                    // selectedIndex + 1 entries.
                    selectListener.onSelect(v, selectedIndex, categories.get(selectedIndex));
                }
            }
        });

        // The first tab starts selected: its underline shows and, because the row starts scrolled
        // to 0, only the right arrow is visible. Both arrows must be set before this runs.
        if ((int) view.getTag() == 0) {
            view.findViewById(R.id.iv_select_bar).setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        }

        // Both lists grow together, which keeps itemViews indexes equal to container child indexes
        // and to the tags.
        itemViews.add(view);
        container.addView(view);
    }

    /**
     * Resets every tab to normal weight and the off colour, then marks index bold in the on
     * colour; index must be a valid child position.
     */
    private void setSelect(int index) {
        int cnt = container.getChildCount();

        for (int i = 0; i < cnt; i++) {
            TextView tv = (TextView) container.getChildAt(i).findViewById(R.id.tv_item_name);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextColor(context.getResources().getColor(R.color.category_text_off));
        }

        TextView tv = (TextView) container.getChildAt(index).findViewById(R.id.tv_item_name);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(context.getResources().getColor(R.color.category_text_on));
    }

    public int getCurrentIndex() {
        return selectedIndex;
    }

    public CategoryInfo getData(int i) {
        return categories.get(i);
    }

    public ArrayList<CategoryInfo> getData() {
        return categories;
    }

    /**
     * Returns the first position whose cate_code equals code, or -1 if none does; a null cate_code
     * in the list throws.
     */
    public int getIndex(String code) {
        for (CategoryInfo gi : categories) {
            if (gi.cate_code.equals(code))
                return categories.indexOf(gi);
        }

        return -1;
    }

    /**
     * Left edge of tab i in content pixels, found by summing the widths of tabs 0..i-1: with tabs
     * 120, 200 and 80 px wide, tab 2 starts at 320. A negative i and an i of 0 both yield 0, and
     * widths read 0 until the tabs are laid out.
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
        halfWidth = w / 2;

        // With no tabs, getItemPosition(-1) returns 0, which falls below the threshold for any
        // width over 40 dp plus 44 px.
        int vw = getItemPosition(itemViews.size() - 1);
        if (vw >= w - DisplayUtils.dpToPx(context, 40) - 44) {
            setSideVisibility(true);
        } else {
            // setSideVisibility(false) dereferences both arrows, so they must be set before the
            // first layout.
            setSideVisibility(false);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the event reach this scroll view's own onTouchEvent, so ordinary
        // drag scrolling works; only a consumed fling is withheld from it.
        boolean ret = gestureDetector.onTouchEvent(event);

        if (ret)
            return ret;

        return ret;
    }

    /**
     * Replaces all tabs. A literal backslash-n in cate_name becomes a line break. At least one
     * category is expected, because tab 0 is styled and kept as the selected one at the end.
     */
    public void setData(ArrayList<CategoryInfo> alGi) {
        // The list is kept by reference, so getData returns the same object the caller passed in.
        categories = alGi;
        // Old tabs are discarded before rebuilding, so any previous selection is lost;
        // selectedIndex is reset below.
        itemViews.clear();
        container.removeAllViews();

        Logger2.error("childDataList.size():" + categories.size());
        LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < categories.size(); i++) {
            // Inflating with a null parent leaves the item root's layout_ attributes unapplied;
            // the container gives each tab default LinearLayout params.
            View childView = lf.inflate(R.layout.item_category, null);
            TextView tv = (TextView) childView.findViewById(R.id.tv_item_name);

            // tag is position
            String str = categories.get(i).cate_name.replace("\\n", "\n");
            tv.setText(str);
            tv.setTypeface(null, Typeface.NORMAL);
            tv.setTextColor(context.getResources().getColor(R.color.category_text_off));
            Logger2.error("Category Nname:" + str + ", code=" + categories.get(i).cate_code);
            childView.setTag(Integer.valueOf(i));

            // addChildView wires the click and, for tag 0, shows that tab's underline and the
            // right arrow.
            addChildView(childView);
        }

        // Reselects the first tab without scrolling or notifying the listener.
        selectedIndex = 0;
        TextView tv = (TextView) container.getChildAt(0).findViewById(R.id.tv_item_name);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(context.getResources().getColor(R.color.category_text_on));
    }

    /**
     * Selects a tab from code with the same scroll and arrow logic as a click, plus the underline
     * and style updates, but no listener call; index must lie within the current tabs.
     */
    public void setSelectItem(int index) {
        int vw;
        if (sideVisible) {
            int x = getItemPosition(index);
            vw = getItemPosition(itemViews.size() - 1);
            if (halfWidth > x) {
                targetScrollX = 0;
                leftArrow.setVisibility(GONE);
                rightArrow.setVisibility(VISIBLE);
            } else if ((vw - halfWidth) < x) {
                targetScrollX = (x - halfWidth) + (getItemWidth(index) / 2);
                leftArrow.setVisibility(VISIBLE);
                rightArrow.setVisibility(GONE);
            } else {
                targetScrollX = (x - halfWidth) + (getItemWidth(index) / 2);
                leftArrow.setVisibility(VISIBLE);
                rightArrow.setVisibility(VISIBLE);
            }

            smoothScrollTo(targetScrollX, 0);
        }

        setUnderBarVisibility(index);

        selectedIndex = index;
        setSelect(index);
    }

    public void setSelectListener(CategorySelectListener listener) {
        selectListener = listener;
    }

    /**
     * Supplies the arrow views and their click handlers; call this before setData and before the
     * first layout, since both dereference the arrows.
     */
    public void setSideView(ImageView leftArrow, ImageView rightArrow) {
        this.leftArrow = leftArrow;
        this.leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow jumps back to the start and swaps which arrow shows.
                smoothScrollTo(0, 0);
                KCategoryView.this.leftArrow.setVisibility(View.GONE);
                KCategoryView.this.rightArrow.setVisibility(View.VISIBLE);
            }
        });
        this.rightArrow = rightArrow;
        this.rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow scrolls forward to one view width (halfWidth * 2, which is one
                // pixel less than the width when the width is odd).
                smoothScrollTo(halfWidth * 2, 0);
                KCategoryView.this.leftArrow.setVisibility(View.VISIBLE);
                KCategoryView.this.rightArrow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * false hides both arrows at once; true only enables arrow updates on the next selection and
     * leaves the arrows as they are.
     */
    public void setSideVisibility(boolean visible) {
        sideVisible = visible;

        if (!visible) {
            leftArrow.setVisibility(GONE);
            rightArrow.setVisibility(GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each bar's space, so tab heights stay the same as the
     * selection moves.
     */
    public void setUnderBarVisibility(int index) {
        for (int i = 0; i < itemViews.size(); i++) {
            ImageView iv = (ImageView) itemViews.get(i).findViewById(R.id.iv_select_bar);
            iv.setVisibility(View.INVISIBLE);
        }

        ImageView iv = (ImageView) itemViews.get(index).findViewById(R.id.iv_select_bar);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Counts container children, which equals the number of tabs added through addChildView.
     */
    public int size() {
        return container.getChildCount();
    }

    /**
     * Called after a click has scrolled, underlined and restyled the tab, with its position and
     * its CategoryInfo.
     */
    public interface CategorySelectListener {
        public void onSelect(View v, int pos, CategoryInfo gi);
    }

    private class CategoryGestureListener implements GestureDetector.OnGestureListener {
        /**
         * A horizontal fling must exceed both this distance in pixels and this speed in pixels per
         * second to move the selection one tab.
         */
        private static final int SWIPE_MIN_DISTANCE = 300;
        private static final int SWIPE_THRESHOLD_VELOCITY = 300;

        @Override
        public boolean onDown(MotionEvent event) {
            Logger2.error("");
            // Returning false here makes GestureDetector report the down event as unhandled, so
            // onTouch passes it on to the scroll view.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            try {
                // flingDisabled starts true; while it stays set, every fling is reported unhandled
                // and the scroll view's own fling runs.
                if (flingDisabled) {
                    return false;
                }

                if (event1 == null || event2 == null) {
                    return false;
                }

                boolean ret = true;
                float x1 = event1.getX();
                float x2 = event2.getX();

                // A right-to-left swipe advances the selection and a left-to-right one steps back,
                // bounded by itemCount - 1 and 0; a shorter or slower swipe is not claimed.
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

                // The paged target is the selected index times pageWidth, and it is applied even
                // when the fling was not claimed.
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
