/*
 * Exposed to a WebView's JavaScript, so page script can call goToPage with a page number. The call
 * is forwarded to the hosting activity, which must be a ReaderActivity or the cast throws
 * ClassCastException.
 */
package net.mirilio.katalozi.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import net.mirilio.katalozi.Activities.ReaderActivity;

public class WebAppInterface {

    private Activity activity;

    public WebAppInterface(Activity activity){
        this.activity = activity;
    }

    @JavascriptInterface
    public void goToPage(int pageNum){
        ((ReaderActivity)activity).goToPage(pageNum);
    }
}
