/*
 * Shows one category's catalogues. onCreate reads the serialized Category from the launching
 * intent and titles the screen with its name. It then places a CategoriesFragment for that
 * category in the container, and the toolbar's up arrow simply closes the screen.
 */
package net.mirilio.katalozi.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Fragments.CategoriesFragment;
import net.mirilio.katalozi.R;

/**
 * The catalogues of the category passed in the "category" extra.
 */
public class CategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "category" extra must be present, since its name is read straight away for the
        // title.
        CategoriesFragment.Category category =
                (CategoriesFragment.Category) getIntent().getSerializableExtra("category");
        setTitle(category.name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs only on a first creation; after a recreation the fragment manager restores the
        // fragment it already holds, together with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new CategoriesFragment(category))
                    .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_category;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity, returning to whatever screen lies under it instead
        // of starting a parent anew.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
