/*
 * Shows a web search page in a WebView, but only after a catalog request through
 * HttpKataloziManager succeeds; a failed request replaces the WebView with a message and a retry
 * button. The request is made when the fragment becomes visible to the user, or in onViewCreated
 * if visibility came before the view. The success listener calls loadPage, which isPageLoaded
 * guards so that it loads the page only once. hideLoadingDialog sets isPageLoaded when a page
 * finishes; the retry button, onDestroyView and a ReloadEvent from EventBus clear it, so the next
 * successful request loads the page again. Links in the page either open a stored catalog in
 * ReaderActivity, open search results in WebActivity, or load in place.
 */
package net.mirilio.katalozi.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Activities.WebActivity;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.CatalogsDataSource;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Events.ReloadEvent;
import net.mirilio.katalozi.util.HttpKataloziManager;

public class WebSearchFragment extends Fragment
{

    // Store instance variables
    private String   query;
    private WebView  webView;
    /**
     * Last value passed to setUserVisibleHint; onViewCreated reads it to make the request that was
     * skipped while no view existed yet.
     */
    private boolean  isVisible;
    /**
     * True once a page has finished loading; while it is true, loadPage returns at once, so
     * repeated visibility changes or successful requests neither reload the page nor reset what
     * the user typed.
     */
    private boolean  isPageLoaded;
    public  Button   reloadBB;
    public  TextView emptyListTextView;

    /**
     * Created once in onCreate and kept across views; loadPage shows it, and hideLoadingDialog or
     * onDestroyView dismisses it.
     */
    private       ProgressDialog progressDialog;
    // the fragment argument key for the search query
    private static final String ARG_QUERY = "query";

    public WebSearchFragment()
    {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param query Query string for searching.
     * @return A new instance of fragment WebSearchFragment.
     */
    public static WebSearchFragment newInstance( String query )
    {
        WebSearchFragment fragment = new WebSearchFragment();
        Bundle            args     = new Bundle();
        args.putString( ARG_QUERY, query );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        if ( getArguments() != null )
        {
            // Reads the query that newInstance stored; it stays null when the fragment was made
            // without arguments.
            query = getArguments().getString( ARG_QUERY );
        }

        isPageLoaded = false;

        progressDialog = new ProgressDialog( getActivity() );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate( R.layout.fragment_web_search, container, false );

        webView = view.findViewById( R.id.web_search_page );

        emptyListTextView = view.findViewById( R.id.text );
        // The message and the retry button both start hidden; the request listeners below swap
        // them with the WebView depending on the result.
        emptyListTextView.setVisibility( View.GONE );

        reloadBB = view.findViewById( R.id.addButton );
        reloadBB.setVisibility( View.INVISIBLE );
        reloadBB.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Cleared first so that, if the new request succeeds, loadPage does not return
                // early and the page is loaded again.
                isPageLoaded = false;
                HttpKataloziManager.getInstance().getNewCatalogs( getContext(),
                        successListener(),
                        errorListener() );
            }
        } );
        return view;

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered only between onStart and onStop, so this fragment does not receive a
        // ReloadEvent posted while it is stopped.
        EventBus.getDefault().register( this );
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister( this );
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        // A visibility hint that came before the view skipped the request; it is made here.
        if ( isVisible )
        {
            HttpKataloziManager.getInstance().getNewCatalogs( getContext(), successListener(), errorListener() );
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The WebView is recreated with the view, so the page must be loaded again the next time
        // the fragment becomes visible, and its loading dialog goes with the view.
        isPageLoaded = false;
        progressDialog.dismiss();
    }


    @Override
    public void setUserVisibleHint( boolean isVisibleToUser )
    {
        super.setUserVisibleHint( isVisibleToUser );
        if ( isVisibleToUser )
        {
            isVisible = true;
            // The visibility hint can arrive before onCreateView; without a WebView there is
            // nothing to load into yet, so onViewCreated makes the request.
            if ( webView != null )
            {
                HttpKataloziManager.getInstance().getNewCatalogs( getContext(), successListener(), errorListener() );
            }
        }
        else
        {
            isVisible = false;
        }
    }

    private void loadPage()
    {

        if ( isPageLoaded )
        {
            return;
        }

        webView.setClickable( true );

        if ( !progressDialog.isShowing() )
        {
            progressDialog.show();
        }

        // Each call installs a new client, and that client decides which links leave this WebView.
        WebViewClient webViewClient = new WebViewClient()
        {

            public boolean shouldOverrideUrlLoading( WebView wView, String url )
            {

                // Opening a catalog: the id is the last path segment before "?query=". For
                // example, ".../catalog/42?query=x&action=open" splits to ".../catalog/42" and
                // then to 42. That segment must be a plain integer, or parseInt throws
                // NumberFormatException.
                if ( url.contains( "action=open" ) )
                {
                    String   catalogUrl[] = url.split( "\\?query=" );
                    String[] segments    = catalogUrl[0].split( "/" );
                    int      catalogID   = Integer.parseInt( segments[segments.length - 1] );

                    CatalogsDataSource dataSource = new CatalogsDataSource( WebSearchFragment.this.getContext() );
                    // The data source is open only for this lookup and is closed before the
                    // activity starts; the Catalog found goes into the catalog extra, and goToPage
                    // 0 opens the reader at the start.
                    dataSource.open();

                    Catalog catalog = dataSource.getCatalog( catalogID );
                    dataSource.close();

                    Intent readerIntent = new Intent( WebSearchFragment.this.getContext(), ReaderActivity.class );
                    readerIntent.putExtra( "catalog", catalog );
                    readerIntent.putExtra( "goToPage", 0 );
                    startActivity( readerIntent );
                    return true;
                }
                else if ( url.contains( "/search/" ) )
                {
                    // Search result URLs open in WebActivity; returning true keeps this WebView
                    // from loading them itself.
                    Intent intent = new Intent( wView.getContext(), WebActivity.class );
                    intent.putExtra( "url", url );
                    Log.d( "TAG", "onViewCreated: " + url );
                    wView.getContext().startActivity( intent );
                    return true;
                }
                else
                {
                    // Any other URL loads in this WebView as usual.
                    return false;
                }

            }

            public void onPageFinished( WebView view, String url )
            {
                    super.onPageFinished( view, url );
                // Only on the first finished load, this focuses the page element with id
                // default-search through JavaScript and opens the soft keyboard; later pages in
                // the same WebView do not raise the keyboard again.
                if ( !isPageLoaded )
                {
                    Log.d( "demo", "onPageFinished: " );
                    webView.loadUrl( "javascript:(function() {document.getElementById(\"default-search\").focus();})()" );
                    webView.requestFocus( View.FOCUS_DOWN | View.FOCUS_UP );
                    showSoftKeyboard( webView );
                }
                // This also sets isPageLoaded.
                hideLoadingDialog();
            }

            @Override
            public void onUnhandledKeyEvent( WebView view, KeyEvent event )
            {
                Log.d( "TAG", "onUnhandledKeyEvent getKeyCode: " + event.getKeyCode() );
                Log.d( "TAG", "onUnhandledKeyEvent getAction: " + event.getAction() );
                super.onUnhandledKeyEvent( view, event );
                // Releasing Enter inside the page calls hideSoftKeyboard.
                if ( event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
                {
                    hideSoftKeyboard( webView );
                }
            }

            public void onReceivedHttpError( WebView view, WebResourceRequest request, WebResourceResponse errorResponse )
            {
                super.onReceivedHttpError( view, request, errorResponse );
                Log.d( "TAG", "onReceivedHttpError: " + errorResponse );

            }

            @Override
            public void onLoadResource( WebView view, String url )
            {

            }

        };
        webView.setWebViewClient( webViewClient );
        // JavaScript must be enabled for the javascript: focus call in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled( true );
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
        webView.getSettings().setSupportZoom( false );
        webView.getSettings().setDomStorageEnabled( true );
        // Every page request carries the mobile-native-request header, plus selected-city when the
        // pref_city preference is set; an empty preference sends no city header.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put( "mobile-native-request", "android" );
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getContext() );
        String            city        = preferences.getString( "pref_city", "" );
        if ( city.length() > 0 )
        {
            extraHeaders.put( "selected-city", city );
        }

        // loadUrl returns at once; completion arrives later in onPageFinished, which dismisses the
        // dialog shown above.
        webView.loadUrl( HttpKataloziManager.WEB_BASE + "mobile-search", extraHeaders );
        progressDialog.setMessage( "Зарежда..." );
    }

    private Response.ErrorListener errorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {

                // On a failed request the page is hidden and the message and retry button take its
                // place; isPageLoaded is left as it was.
                webView.setVisibility( View.GONE );
                emptyListTextView.setVisibility( View.VISIBLE );
                emptyListTextView.setText( R.string.search_no_internet_msg );
                reloadBB.setVisibility( View.VISIBLE );
            }
        };
    }

    /**
     * The response array is not read; a successful request only serves as the signal to show and
     * load the page.
     */
    private Response.Listener successListener()
    {
        return new Response.Listener<Catalog[]>()
        {
            @Override
            public void onResponse( Catalog[] response )
            {
                webView.setVisibility( View.VISIBLE );
                emptyListTextView.setVisibility( View.INVISIBLE );
                emptyListTextView.setText( "" );
                reloadBB.setVisibility( View.INVISIBLE );
                loadPage();
            }
        };
    }

    @Override
    public void onAttach( Context context )
    {
        super.onAttach( context );
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    public void showSoftKeyboard( View view )
    {
        // The keyboard is toggled only if the view actually took focus.
        if ( view.requestFocus() )
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );
        }
    }

    private void hideSoftKeyboard( View view )
    {
        // toggleSoftInput switches the keyboard between shown and hidden; the view argument is not
        // read.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, 0 );
    }


    /**
     * This is the only place isPageLoaded becomes true, also when the user has cancelled the
     * dialog.
     */
    private void hideLoadingDialog()
    {
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }
        isPageLoaded = true;
    }

    /**
     * EventBus calls this on a ReloadEvent; it only clears isPageLoaded and loads nothing, so the
     * page reloads on the next successful catalog request.
     */
    public void onEvent( ReloadEvent event )
    {
        Log.e( "demo", "reload WebSearchFragment" );
        isPageLoaded = false;
    }
}
