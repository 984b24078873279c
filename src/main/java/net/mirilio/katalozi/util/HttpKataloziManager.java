/*
 * Builds catalog-service request URLs on API_BASE, wraps each in a GsonRequest typed to the
 * expected model or model array, and adds it to the shared VolleySingleton queue, so results and
 * failures reach the caller only through the listeners it passes. getNewCatalogs and setLastUpdate
 * share the LAST_UP preference. getNewCatalogs reads it to choose between a full download and an
 * incremental one, and setLastUpdate writes the current time into it. getImage fetches page
 * bitmaps only when the page has no local copy, and getCities parses a bundled raw JSON list.
 */
package net.mirilio.katalozi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.Company;
import net.mirilio.katalozi.Databases.Page;
import net.mirilio.katalozi.Databases.Store;

public class HttpKataloziManager {
    public static final int DID_SUCCEED = 0;
    private final String TAG = getClass().getSimpleName();
    public String lastUri;
    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static HttpKataloziManager mInstance;
    public static final String LAST_UP = "last_update";

    /**
     * Every request URL is formed by appending a path directly to this value, so it must keep its
     * trailing slash.
     */
    public static String API_BASE = "http://catalog-service.example/api/v2/";
    public static String WEB_BASE = "http://catalog-service.example/";

    public static HttpKataloziManager getInstance() {
        if (mInstance == null) {
            mInstance = new HttpKataloziManager();
        }
        return mInstance;
    }

    public void getCatalogRequest(Context ctx, Response.Listener<Catalog> listener,
                                  Response.ErrorListener errorListener, int catalogId) {

        String url = API_BASE + "catalogs/id/" + catalogId;
        GsonRequest<Catalog> gsonRequest = new GsonRequest<>(Request.Method.GET, url, Catalog.class, listener, errorListener);
        VolleySingleton.getInstance(ctx).addToRequestQueue(gsonRequest);
    }

    public void getCompanyRequest(Context ctx, Response.Listener<Company> listener,
                                  Response.ErrorListener errorListener, int companyId) {
        String url = API_BASE + "companies/" + companyId;
        GsonRequest<Company> gsonRequest = new GsonRequest<>(Request.Method.GET, url, Company.class, listener, errorListener);
        VolleySingleton.getInstance(ctx).addToRequestQueue(gsonRequest);
    }

    /**
     * The "n/a" default means setLastUpdate has never run, so every catalog is requested.
     * Otherwise the stored stamp, of the form yyyy-MM-dd/HH.mm, is appended as is, and its slash
     * becomes an extra path segment after created_after/.
     */
    public void getNewCatalogs(Context ctx, Response.Listener<Catalog[]> listener, Response.ErrorListener errorListener) {
        String last = PreferenceManager.getDefaultSharedPreferences(ctx).getString(LAST_UP, "n/a");
        String url = API_BASE;
        if(last.equals("n/a")){//first run, download all
            url+="catalogs/all/";
        } else {
            url+="catalogs/created_after/" + last;
        }
        GsonRequest<Catalog[]> gsonRequest = new GsonRequest<>(Request.Method.GET, url, Catalog[].class, listener, errorListener);
        VolleySingleton.getInstance(ctx).addToRequestQueue(gsonRequest);
    }

    public void getStores(Context ctx, Response.Listener<Store[]> listener,
                          Response.ErrorListener errorListener, String city) {
        // Uri.encode percent-escapes the city, so spaces, ampersands or non-ASCII names stay
        // inside the single city query value.
        String url = API_BASE + "stores/?city="+Uri.encode(city);
        GsonRequest<Store[]> gsonRequest = new GsonRequest<>(Request.Method.GET, url,
                Store[].class, listener, errorListener);
        VolleySingleton.getInstance(ctx).addToRequestQueue(gsonRequest);
    }

    public void setLastUpdate(Context ctx){
        // The slash and the dot in this pattern yield a stamp that getNewCatalogs can append to
        // its URL path without a colon. The time is taken in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd/HH.mm");
        String currentDateandTime = sdf.format(new Date());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_UP, currentDateandTime);
        // commit writes synchronously, so the new stamp is in place before the method returns.
        editor.commit();
    }

    public void getImage(Response.Listener<Bitmap> listener, Response.ErrorListener errorListener, Page page) {
        // Passing 0 for the maximum width and height requests the bitmap without downscaling.
        ImageRequest request = new ImageRequest(page.getImg_url(), listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                null, errorListener);
        // Caching is turned off, so Volley does not keep a second copy of the image.
        request.setShouldCache(false);
        // When the page's local file already exists, the request is never queued and neither
        // listener is called.
        if(!page.getLocalPage().exists())
            VolleySingleton.getInstance(VolleySingleton.getmCtx()).addToRequestQueue(request);
    }

    /**
     * Looks up the raw resource named "cities" by name at runtime and reads it as UTF-8 in
     * 1024-character chunks into one string. It then parses that string as a JSON array of
     * strings. A read error is rethrown as a RuntimeException, and the stream is closed in the
     * finally block in either case.
     */
    public String[] getCities(Context ctx){
        Resources resources = ctx.getResources();
        final InputStream inputStream = resources.openRawResource(resources.getIdentifier("cities", "raw",ctx.getPackageName()));

        final Writer writer = new StringWriter();
        final char[] buffer = new char[1024];
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (final IOException e) {
            throw new RuntimeException("Unable to read cities.json", e);
        } finally {try {inputStream.close();} catch (IOException e) {e.printStackTrace();}}
        final String text = writer.toString();
        return new Gson().fromJson(text, String[].class);
    }
}
