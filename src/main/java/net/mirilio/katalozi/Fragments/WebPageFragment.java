/*
 * Renders one or two catalog pages in a WebView by loading a bundled HTML page and feeding it
 * local image paths through JavaScript. onCreateView sets up the WebView, starts downloads for
 * whichever of the first two pages is not yet on disk, and loads double.html or single.html. When
 * that page finishes loading, onPageFinished calls its createSmallPage function and then
 * loadImages. Each finished download is cached by a CacheCatalogPage that reports to
 * loadImagesHandler, which runs loadImages again to show the image. Taps go through a
 * GestureDetector that toggles the host's toolbar or a zoom state.
 */
package net.mirilio.katalozi.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;

import java.util.ArrayList;

import net.mirilio.katalozi.Activities.ReaderActivity;
import net.mirilio.katalozi.Databases.Catalog;
import net.mirilio.katalozi.Databases.Page;
import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.CacheCatalogPage;
import net.mirilio.katalozi.util.HttpKataloziManager;
import net.mirilio.katalozi.util.WebAppInterface;

public class WebPageFragment extends Fragment {

	private ArrayList<Page> pages;
	private Catalog mCatalog;
	private WebView webView;
	private ProgressBar spinner;
	/**
	 * Tracks whether the double-tap zoom is active. It is reset in onCreate, so each new instance
	 * starts unzoomed.
	 */
	private boolean zoomed;

	public static WebPageFragment newInstance(ArrayList<Page> pages, Catalog catalog) {
		WebPageFragment fragment = new WebPageFragment();
		Bundle args = new Bundle();
		args.putSerializable("pages", pages);
		args.putSerializable("catalog", catalog);
		fragment.setArguments(args);
		return fragment;
	}

	public WebPageFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		zoomed = false;
		if (getArguments() != null) {
			// Only the first two entries of pages are ever downloaded or shown.
			pages = (ArrayList<Page>) getArguments().getSerializable("pages");
			mCatalog = (Catalog) getArguments().getSerializable("catalog");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_web_page, container, false);
		webView = view.findViewById(R.id.web_page);
		spinner = view.findViewById(R.id.loadingProgress);


		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Exposes a WebAppInterface to the page's scripts under the name Android.
		webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);



		final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent event) {
			}

			// Toggles the host's toolbar, so the host must be a ReaderActivity or the cast throws.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				((ReaderActivity)getActivity()).toggleToolbar();


				return super.onSingleTapConfirmed(event);
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {

				// Zooms four steps in or four steps back out. The counts must stay equal on both
				// sides for a second double tap to return to the starting scale.
				if(zoomed) {
					WebPageFragment.this.webView.zoomOut();
					WebPageFragment.this.webView.zoomOut();
					WebPageFragment.this.webView.zoomOut();
					WebPageFragment.this.webView.zoomOut();
					zoomed = false;

				} else {
					//scroll the page correctly

					double x = event.getX();
					double y = event.getY();
					//multiply by the scale
					int webScrollX = (int)Math.round(x * 1.5);

					int scrollOffsetByViewPort = webView.getScrollY();
					// The tap point is moved into page coordinates by adding the vertical scroll,
					// then multiplied by 1.5. A tap at (200, 100) with scrollY 40 scrolls to (300,
					// 210).
					int webScrollY = (int)Math.round((y + scrollOffsetByViewPort) * 1.5);


					WebPageFragment.this.webView.zoomIn();
					WebPageFragment.this.webView.zoomIn();
					WebPageFragment.this.webView.zoomIn();
					WebPageFragment.this.webView.zoomIn();
					WebPageFragment.this.webView.scrollTo(webScrollX, webScrollY);
					zoomed = true;
				}

				// Returning true makes onTouch consume the event, so the WebView does not receive
				// it.
				return true;
			}
		});

		gestureDetector.setIsLongpressEnabled(true);


		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Events the detector does not handle still reach the WebView for scrolling and
				// pinch zoom. This includes plain downs, since onDown returns false.
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});

		webView.requestFocusFromTouch();




		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Compares the first five characters without regard to case, so both file: and
				// FILE: URLs stay in the WebView.
				if (url != null && url.regionMatches(true, 0, "file:", 0, 5)) {
					return false; // let the WebView load local pages itself
				}
				// other pages open outside the reader
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException | NullPointerException e) {
					// no application can show this URL
				}
				// True keeps the WebView from loading the URL, whether or not an external app
				// could open it.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Without pages there is nothing to lay out or fill in.
				if(pages.size() == 0) {
					return;
				}
				// Passes the catalog's page count and local directory to the page's
				// createSmallPage function before any image is set.
				webView.loadUrl("javascript:(function() {" +
						"createSmallPage(" + mCatalog.getPages() +",\"" + mCatalog.getLocalDir() + "\");" +
						"})()");
				// remote inspection only in debuggable builds
				WebView.setWebContentsDebuggingEnabled((view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
				loadImages();
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
			}
		});

		// Downloads each of the first two pages only when its local file is missing. Each page has
		// its own success listener, so the bitmap is cached for the right page.
		if(pages.size() > 0 && pages.get(0) != null && !pages.get(0).getLocalPage().exists()) {
			HttpKataloziManager.getInstance().getImage(successListener(), errorListener(), pages.get(0));
		}

		if(pages.size() > 1 && pages.get(1) != null && !pages.get(1).getLocalPage().exists()) {
			HttpKataloziManager.getInstance().getImage(successListener2(), errorListener(), pages.get(1));
		}

		// Two or more pages use the double layout; zero or one page uses the single layout.
		if(pages.size() > 1) {
			webView.loadUrl("file:///android_asset/double.html");
		} else {
			webView.loadUrl("file:///android_asset/single.html");
		}
		return view;
	}

	public void startSpinner() {
		spinner.setVisibility(View.VISIBLE);
	}

	public void stopSpinner() {
		spinner.setVisibility(View.GONE);
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so loadImages, which touches the
	 * WebView, runs there. Messages other than DID_SUCCEED are ignored.
	 */
	final Handler loadImagesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CacheCatalogPage.DID_SUCCEED) {
				loadImages();
			}
		}
	};

	private void loadImages() {

		// An empty string marks a page not yet on disk, and the script then sets an empty src for
		// it.
		String page1 = "";
		String page2 = "";

		if(pages.size() > 0 && pages.get(0) != null && pages.get(0).getLocalPage().exists()) {
			page1 = pages.get(0).getLocalPage().getPath();
		}

		if(pages.size() > 1 && pages.get(1) != null && pages.get(1).getLocalPage().exists()) {
			page2 = pages.get(1).getLocalPage().getPath();
		}

		// Clears cached resources, disk files included, so the img elements read the files as they
		// now are.
		webView.clearCache(true);

		webView.loadUrl("javascript:(function() {" +
				"var x=document.getElementById(\"page1\");x.src=\""+page1+"\";x.style.display=\"inline\";" +
				"var x2=document.getElementById(\"page2\");x2.src=\""+page2+"\";x2.style.display=\"inline\";" +
				"})()");

		// Once the first page is on disk, the all_pages element is hidden and page1 is shown.
		// Until then all_pages stays visible and page1 is hidden.
		if (page1.length() > 0) {
			webView.loadUrl("javascript:(function() {" +
					"var x=document.getElementById(\"all_pages\");x.style.display=\"none\";" +
					"var x2=document.getElementById(\"page1\");x2.style.display=\"inline\";" +
					"})()");
		} else {
			webView.loadUrl("javascript:(function() {" +
					"var x=document.getElementById(\"all_pages\");x.style.display=\"inline\";" +
					"var x2=document.getElementById(\"page1\");x2.style.display=\"none\";" +
					"})()");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private Response.Listener successListener() {
		return (Response.Listener<Bitmap>) bitmap -> {
            // Reads pages.get(0) when the response arrives and hands the bitmap to a
            // CacheCatalogPage, started with start(), which reports back to loadImagesHandler.
            CacheCatalogPage cacheCatalogPage = new CacheCatalogPage(pages.get(0), bitmap, loadImagesHandler);
            cacheCatalogPage.start();
        };
	}

	private Response.Listener successListener2() {
		return (Response.Listener<Bitmap>) bitmap -> {
            CacheCatalogPage cacheCatalogPage = new CacheCatalogPage(pages.get(1), bitmap, loadImagesHandler);
            cacheCatalogPage.start();
        };
	}

	private Response.ErrorListener errorListener() {
		return error -> {
            // Shared by both downloads. Any failure only shows a short no-connection toast.
            Toast.makeText(webView.getContext(), R.string.error_no_server_connection, Toast.LENGTH_SHORT).show();
        };
	}

}
