// Stand-in for android-maps-utils' IconGenerator: draws a text, in the set text appearance, over
// the set background into a bitmap sized to fit them.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IconGenerator {

    private final TextView textView;

    public IconGenerator(Context context) {
        // With no background set, the icon here is bare text, while the library's default is a
        // white speech bubble.
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // A text view laid out once needs layout params when its text changes again.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBackground(Drawable background) {
        textView.setBackground(background);
    }

    public void setTextAppearance(int resId) {
        textView.setTextAppearance(resId);
    }

    public Bitmap makeIcon(CharSequence text) {
        textView.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        int width = Math.max(1, textView.getMeasuredWidth());
        int height = Math.max(1, textView.getMeasuredHeight());
        textView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
