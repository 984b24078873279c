/*
 * Checks the company screen: fetched details, the catalogue strip, subscribing, the store map and
 * the contacts panel. open passes a Company as the company extra and returns the controller so a
 * test can pause and resume the screen. stored reads a new Company from CompanyDataSource on every
 * call. Checks such as getSubs or getDesc therefore see what the screen wrote to the database, not
 * the object handed to it.
 */
package net.mirilio.katalozi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.mirilio.katalozi.Activities.CompanyActivity;
import net.mirilio.katalozi.Activities.MapsActivity;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.Databases.CompanyDataSource;
import net.mirilio.katalozi.util.InfoItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The company screen. */
@RunWith(RobolectricTestRunner.class)
public class CompanyActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.startMain();
    }

    /**
     * The controller is returned rather than the activity, so the caller can drive pause and
     * resume later.
     */
    private static ActivityController<CompanyActivity> open(Company company) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("company", company);
        return Robolectric.buildActivity(CompanyActivity.class, intent).setup();
    }

    /**
     * Opens the data source, reads one row and closes it again, so each call gives a separate
     * copy.
     */
    private static Company stored(int id) {
        CompanyDataSource companies = new CompanyDataSource(RuntimeEnvironment.getApplication());
        companies.open();
        Company company = companies.getCompany(id);
        companies.close();
        return company;
    }

    @Test
    public void showsTheFetchedDetailsAndItsButtonsWork() throws Exception {
        ActivityController<CompanyActivity> screen = open(stored(1));
        CompanyActivity activity = screen.get();
        TextView description = activity.findViewById(R.id.description);
        Button stores = activity.findViewById(R.id.stores_bb);
        // The stores button text gaining the count 3 is taken as the sign that the fetched details
        // have arrived. The strip then holds two catalogues.
        AppHost.waitFor(() -> stores.getText().toString().contains("3"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.catalogs_recycler_view)).getAdapter().getItemCount());
        // the long description is cut at 75 characters until it is opened
        assertTrue(description.getText().toString().endsWith("… още"));
        assertEquals(75, description.getText().length() - "… още".length());
        // Clicking the description toggles to the full text, which ends with the collapse label.
        activity.findViewById(R.id.description).performClick();
        assertTrue(description.getText().toString().endsWith("по-малко"));
        // The company read again from the database holds the fetched description.
        assertTrue(stored(1).getDesc().startsWith("Верига супермаркети"));

        activity.findViewById(R.id.site).performClick();
        assertEquals("http://fresh-market.example", AppHost.nextStarted().getDataString());

        // Subscribing shows a toast, sets the stored flag, and switches the button label to the
        // remove-subscription string.
        activity.findViewById(R.id.subs).performClick();
        assertEquals("Абонирахте се за Фреш Маркет", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(1).getSubs());
        assertEquals(activity.getString(R.string.bb_remove_sub), ((Button) activity.findViewById(R.id.subs)).getText());

        // The stores button starts MapsActivity with the three stores as a serialized list.
        stores.performClick();
        Intent map = AppHost.nextStarted();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3, ((ArrayList<?>) map.getSerializableExtra("stores")).size());

        activity.findViewById(R.id.more_bb).performClick();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // The panel is settled into EXPANDED before the contact list is read.
        AppHost.settle(panel, SlidingUpPanelLayout.PanelState.EXPANDED);
        RecyclerView contacts = panel.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> contacts.getChildCount() == 3);
        // Each of the three contact rows starts a mail, phone or social link Intent, and the
        // failing target is given as the assert message.
        for (int i = 0; i < 3; i++) {
            contacts.getChildAt(i).performClick();
            String target = AppHost.nextStarted().getDataString();
            assertTrue(target, target.startsWith("mailto:") || target.startsWith("tel:") || target.startsWith("http://social"));
        }
        // an address item shows the address on a map
        Intent address = new InfoItem("map", "ул. Витоша 1").getIntent(activity);
        assertEquals(Intent.ACTION_VIEW, address.getAction());
        assertEquals("geo:0,0?q=ул. Витоша 1", address.getData().getScheme() + ":" + address.getData().getSchemeSpecificPart());

        // back on the screen after a catalogue has gone from the database, the strip follows
        CatalogsDataSource catalogs = new CatalogsDataSource(activity);
        catalogs.open();
        catalogs.deleteCatalog(ReaderActivityTest.stored(101));
        catalogs.close();
        // A pause and resume reloads the strip, which now lists one catalogue instead of two.
        screen.pause().resume();
        AppHost.waitFor(() -> true);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.catalogs_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anUnknownCompanyKeepsItsStoredDataAndExplainsTheStoresButton() throws Exception {
        // Company 3's stored row gets id 99, so the screen asks the service for companies/99. The
        // test waits until that request appears in AppHost.SERVICE.requests.
        Company unknown = stored(3);
        unknown.setId(99);
        CompanyActivity activity = open(unknown).get();
        AppHost.waitFor(() -> AppHost.SERVICE.requests.contains("companies/99"));
        AppHost.waitFor(() -> true);
        // With no fetched details, the description falls back to this text, and the stores button
        // reports a server-connection error.
        assertEquals("No description.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        activity.findViewById(R.id.stores_bb).performClick();
        assertEquals(activity.getString(R.string.error_no_server_connection), ShadowToast.getTextOfLatestToast());

        // Once offline, the more button reports no internet connection instead.
        AppHost.setOnline(false);
        activity.findViewById(R.id.more_bb).performClick();
        assertEquals(activity.getString(R.string.error_no_internet_connection), ShadowToast.getTextOfLatestToast());
    }
}
