/*
 * Builds the settings screen from the preferences XML and sets up two entries. The cache entry's
 * title shows the cache size, and after a confirmation dialog the entry clears the cache. The city
 * list is filled from a bundled JSON array and stores the displayed name itself under pref_city,
 * the key MapFragment reads for its starting city.
 */
package net.mirilio.katalozi.Fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.CacheManager;

public class PrefsFragment extends PreferenceFragment {
    /**
     * Application context, used to read the city resource and the default shared preferences.
     */
    private Context cc;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        Preference myPref = findPreference("pref_cache");
        cc = getActivity().getApplicationContext();
        CacheManager cManager = new CacheManager(getActivity());
        // The title shows the size that CacheManager.getMbSize reports when the screen is created;
        // only the clear action changes it afterwards.
        myPref.setTitle("Размер Кеш "+cManager.getMbSize()+"Mb");


        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true marks the click as handled.
                getAskCacheDialog(getActivity()).show();
                return true;
            }
        });
        ListPreference cityListPref = (ListPreference) findPreference("pref_city");

        String [] cities = getCities(cc);
        cityListPref.setEntries(cities);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cc);
        String curentCity = sharedPref.getString("pref_city", "");
        cityListPref.setDefaultValue("");
        if(curentCity.length() > 0){
            cityListPref.setSummary(curentCity);
        }
        // Entries and values are the same array, so the stored value is the city name the user
        // sees. The summary shows the saved city only when one is set.
        cityListPref.setEntryValues(cities);
        cityListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The summary is updated at once, and returning true lets the new value be saved.
            preference.setSummary((String)newValue);
                return true;
            }
        });

    }
    /**
     * Builds a yes/no dialog. Only the positive button clears the cache, and it then sets the
     * title to zero megabytes without asking CacheManager again.
     */
    private AlertDialog getAskCacheDialog(final Context ctx) {
        final Preference myPref = findPreference("pref_cache");
        final CacheManager cManager = new CacheManager(ctx);

        return new AlertDialog.Builder(ctx)
                .setTitle("")
                .setMessage("Искатели да изчистите кеша?")
                .setIcon(null).setPositiveButton("Да", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        cManager.clearCache();
                        myPref.setTitle("Размер Кеш 0Mb");
                    }

                }).setNegativeButton("Не", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }

                }).create();
    }
    private String[] getCities(Context ctx){
        // Looks up the raw resource named cities when the code runs; getIdentifier returns 0 when
        // no such resource exists, and openRawResource then throws Resources.NotFoundException.
        int mIdentifier = ctx.getResources().getIdentifier("cities", "raw", ctx.getPackageName());
        InputStream is = ctx.getResources().openRawResource(mIdentifier);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            // Copies the stream as UTF-8 in chunks of up to 1024 chars until read returns -1.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, so building the settings screen fails
            // instead of showing an empty city list.
            throw new RuntimeException("Unable to read cities.json", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String jsonString = writer.toString();
        Log.w("demo",jsonString);
        Gson gson = new Gson();
        // The JSON must be an array of strings; for example ["A","B"] gives a two-element array.
        return gson.fromJson(jsonString, String[].class);
    }

}
