/*
 * A text view that loads its typeface from a bundled font asset in every constructor, so instances
 * created in code and from XML look the same.
 */
package com.torvinix.weather.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewIos extends AppCompatTextView {
    public TextViewIos(Context context) {
        super(context);
        setType(context);
    }

    /**
     * Loads the font from assets for each new view. If loading throws, the stack trace is printed
     * and the default typeface stays.
     */
    private void setType(Context context) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextViewIos(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setType(context);
    }

    public TextViewIos(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setType(context);
    }
}
