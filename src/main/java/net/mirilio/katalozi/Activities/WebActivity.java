/*
 * Shows a URL in a WebView with JavaScript, DOM storage and database enabled, loading it with an
 * extra request header. Intent extras supply the url, an optional title and enableControls.
 * Catalog page links open ReaderActivity at the page given in the link. When the start URL is a
 * local file, web links go to an external viewer. Otherwise navigation stays in the WebView behind
 * a progress dialog until the page finishes. With controls enabled, invalidateOptionsMenu runs on
 * each resource load to refresh the back and forward items.
 */
package net.mirilio.katalozi.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.HashMap;

import net.mirilio.katalozi.BaseActivity;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.R;

public class WebActivity extends BaseActivity {
    private String url;
    private String title;
    private ProgressDialog pDialog;
    /**
     * Read with Bundle.getBoolean, which yields false when the extra is absent. It is unboxed in
     * both menu methods.
     */
    private Boolean enableControls;

    private Boolean isLocal;

    private WebView webView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Shown from shouldOverrideUrlLoading and dismissed in onPageFinished.
        pDialog = new ProgressDialog(WebActivity.this);
        pDialog.setMessage("Зарежда...");

        webView = findViewById(R.id.web_view);
        webView.setClickable(true);

        final WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("demo", "shouldOverrideUrlLoading: " + url);
                // links of the form .../<catalogId>#page=<page> open the catalog reader
                if (url.matches("(.*/)?\\d+#page=\\d+")) {
                    // Example: ".../123#page=5" gives page 5 and catalog 123. Both the text after
                    // "#page=" and the last path segment are plain integers; other links go on
                    // below.
                    String[] pageArr = url.split("#page=");
                    int page = Integer.parseInt(pageArr[1]);
                    String[] catArr = pageArr[0].split("/");
                    int catNumber = Integer.parseInt(catArr[catArr.length - 1]);
                    // The database is opened only for this lookup and closed before the reader
                    // starts.
                    CatalogsDataSource datasource = new CatalogsDataSource(getBaseContext());
                    datasource.open();
                    Catalog row = datasource.getCatalog(catNumber);
                    datasource.close();

                    Intent i = new Intent(getBaseContext(), ReaderActivity.class);
                    i.putExtra("catalog", row);
                    i.putExtra("goToPage", page);
                    startActivity(i);
                    // Returning true stops the WebView from loading the catalog link itself.
                    return true;
                }

                // This tests the start URL field, not the clicked link, which shadows it as a
                // parameter. From a local page, http and https links open externally and are
                // consumed, file links return false so the WebView loads them, and anything else
                // is dropped.
                if (WebActivity.this.url.contains("file:///")) {

                    if (url.contains("http://") || url.contains("https://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } else if (url.contains("file:///")) {
                        return false;
                    }

                    return true;
                }

                // For other start URLs the dialog is shown and false lets the WebView load the
                // link. onPageFinished hides it again.
                showLoadingDialog();
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // invalidateOptionsMenu reruns onPrepareOptionsMenu, so the back and forward items
                // follow the WebView history as pages load.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoadingDialog();
                // A title extra takes precedence over the page's own title.
                if (WebActivity.this.title != null) {
                    setTitle(WebActivity.this.title);
                } else {
                    setTitle(webView.getTitle());
                }
            }
        };

        webView.setWebViewClient(webViewClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // This is a static switch, so it applies to every WebView in the app process.
        WebView.setWebContentsDebuggingEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        Bundle data = getIntent().getExtras();
        enableControls = data.getBoolean("enableControls");
        url = data.getString("url");
        title = data.getString("title");

        // extra request headers
        HashMap<String,String> extraHeaders = new HashMap<>();
        // The header is passed with this initial loadUrl request.
        extraHeaders.put("mobile-native-request", "android");
        this.webView.loadUrl(url, extraHeaders);
    }

    private void showLoadingDialog() {
        // Both guards change the dialog only when its state differs, since link overrides can fire
        // several times before a page finishes.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);
        MenuItem backItem = menu.findItem(R.id.action_back);
        MenuItem openItem = menu.findItem(R.id.action_open);
        MenuItem forwardItem = menu.findItem(R.id.action_forward);

        // With controls on, back and forward start disabled until onPrepareOptionsMenu checks the
        // history. With controls off, all three items are hidden, although their icons are still
        // set below.
        if (enableControls) {
            backItem.setEnabled(false);
            forwardItem.setEnabled(false);
            openItem.setEnabled(true);
        } else {
            backItem.setVisible(false);
            forwardItem.setVisible(false);
            openItem.setVisible(false);
        }

        int iconColor = this.getResources().getColor(R.color.colorIcons);
        backItem.setIcon(new IconDrawable(this, Iconify.IconValue.fa_chevron_left).actionBarSize().color(iconColor));

        openItem.setIcon(new IconDrawable(this, Iconify.IconValue.fa_external_link).actionBarSize().color(iconColor));

        forwardItem.setIcon(new IconDrawable(this, Iconify.IconValue.fa_chevron_right).actionBarSize().color(iconColor));

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem backItem = menu.findItem(R.id.action_back);
        MenuItem forwardItem = menu.findItem(R.id.action_forward);

        // Each pass resets both items to disabled and then enables each one only if the WebView
        // can move in that direction.
        if (enableControls) {
            backItem.setEnabled(false);
            forwardItem.setEnabled(false);
            if (webView.canGoBack())
                backItem.setEnabled(true);

            if (webView.canGoForward())
                forwardItem.setEnabled(true);
        }

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like the system back press.
        onBackPressed();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity and then falls through to the superclass call.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_back) {
            webView.goBack();
            return true;
        } else if (item.getItemId() == R.id.action_open) {
            // Opens the page currently shown, rather than the start URL, in an external app.
            String mCurrentUrl = webView.getUrl();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(mCurrentUrl));
            startActivity(i);

            return true;
        } else if (item.getItemId() == R.id.action_forward) {
            webView.goForward();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
