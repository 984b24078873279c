/*
 * Callback contract for list items, reporting the view and adapter position of a tap or a long
 * press.
 */
package net.mirilio.katalozi.util;

import android.view.View;

public interface RecyclerItemClickListener {
    void onItemClick(View view, int position);

    void onLongPressItemClick(View view, int position);
}
