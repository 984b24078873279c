package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void startShowsLatestCataloguesFromTheService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        RecyclerView list = activity.findViewById(R.id.catalogs_recycler_view);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 1);
        // header + the five unexpired catalogues
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
