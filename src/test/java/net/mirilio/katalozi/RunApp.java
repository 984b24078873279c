/*
 * Prints the home screen as text instead of asserting anything. It starts the host and prints
 * WEB_BASE, then launches MainActivity and waits until the latest-catalogues list has both items
 * and laid-out rows. It then prints the toolbar title, each bottom tab's title and one line per
 * row on screen, giving name, end date and status.
 */
package net.mirilio.katalozi;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README): the catalogue-service stand-in on 127.0.0.1, MainActivity
 * launched by Robolectric, and what the home screen lists printed.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        AppHost.start();
        System.out.println("Catalogue service stand-in: " + net.mirilio.katalozi.util.HttpKataloziManager.WEB_BASE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.catalogs_recycler_view);
        // The first wait needs more than one item, because one row is the city header. The second
        // wait needs views laid out, since only laid-out rows can be read.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 1);
        AppHost.waitFor(() -> list.getChildCount() > 1);

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        StringBuilder screen = new StringBuilder("\n== " + activity.getSupportActionBar().getTitle() + " ==\nTabs:");
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            screen.append(" [").append(navigation.getMenu().getItem(i).getTitle()).append(']');
        }
        // The count excludes the header row, and it covers every item while the lines below cover
        // only rows now on screen, so it can exceed the number of lines printed.
        screen.append("\nLatest catalogues (").append(list.getAdapter().getItemCount() - 1)
                .append(", those on screen):\n");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text);
            TextView until = list.getChildAt(i).findViewById(R.id.text2);
            TextView status = list.getChildAt(i).findViewById(R.id.status);
            // Rows without R.id.text, like the header, are skipped; rows that have it are assumed
            // to also have text2 and status.
            if (name != null) {
                screen.append("  ").append(name.getText()).append(" | ").append(until.getText())
                        .append(" | ").append(status.getText()).append('\n');
            }
        }
        System.out.println(screen);
    }
}
