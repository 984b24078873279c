/*
 * An item decoration that runs after the list draws its rows. It paints a one-pixel rule along the
 * bottom edge of every visible child, within the parent's left and right padding.
 */
package net.mirilio.katalozi.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.mirilio.katalozi.R;

/**
 * A one-pixel line in the list divider colour under every row of a vertical list.
 */
public class SampleDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public SampleDivider(Context context) {
        paint.setColor(context.getResources().getColor(R.color.list_divider));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so rows off screen get no line.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rule spans from child.getBottom to one pixel below it, and it is drawn in
            // onDrawOver so it lies on top of the row contents.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
