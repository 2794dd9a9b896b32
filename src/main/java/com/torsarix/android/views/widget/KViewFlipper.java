/*
 * Extends ViewFlipper with helpers that pick slide animations before a page change, and with a
 * listener notified whenever the view's scroll position changes. Callers set the direction with
 * moveNextAni or movePrevAni, then call showNext or showPrevious, which pass the change to
 * ViewFlipper unchanged.
 */
package com.torsarix.android.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.torsarix.android.R;

import app.log.Logger2;

public class KViewFlipper extends ViewFlipper {
    public interface ChangeListener {
        public void onChanged();
    }

    private Context context;
    private ChangeListener changeListener;

    public KViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Call this before showNext: ViewAnimator plays the current in and out animations on the next
     * display change, here bringing the new page in from the right and sending the old one out to
     * the left.
     */
    public void moveNextAni() {
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.appear_from_right));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.disappear_to_left));
    }

    /**
     * Mirror of moveNextAni, for use before showPrevious.
     */
    public void movePrevAni() {
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.appear_from_left));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.disappear_to_right));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View.MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Logs the offsets and fires the change listener on every scroll change.
        Logger2.error("l:" + l + ", t:" + t + ", oldl:" + oldl + ", oldt:" + oldt);
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    public void setOnChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void showNext() {
        super.showNext();
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
    }
}
