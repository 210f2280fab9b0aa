// Stand-in for com.turingtechnologies.materialscrollbar.CustomIndicator of the MaterialScrollBar
// library (not served by any registry here): the bubble beside the handle that shows the
// adapter's label (ICustomAdapter) for the position being dragged to.
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CustomIndicator extends TextView {

    public CustomIndicator(Context context) {
        super(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    void show(String text, float centerY) {
        setText(text);
        setVisibility(View.VISIBLE);
        setTranslationY(Math.max(0, centerY - getHeight() / 2f));
    }
}
