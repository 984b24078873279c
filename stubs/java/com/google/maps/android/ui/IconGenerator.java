// Stand-in for Google's maps-utils (see ClusterManager): draws the content view into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class IconGenerator {
    private View content;

    public IconGenerator(Context context) { }

    public void setContentView(View content) { this.content = content; }

    public Bitmap makeIcon() {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // This stub sizes the icon from the layout params, else 1 px, while the real one measures
        // the content and wraps it in a bubble.
        int w = lp != null && lp.width > 0 ? lp.width : 1;
        int h = lp != null && lp.height > 0 ? lp.height : 1;
        content.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, w, h);
        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(icon));
        return icon;
    }
}
