/*
 * Builds and shows a search prompt with a title and a single-line text field, and hands the
 * entered text to a SearchListener. The constructor prepares a reusable builder with its two
 * buttons. show builds a new layout and query field each time it is called. Text is submitted
 * either by the positive button or by the Enter key, and both paths call mListener, so setListener
 * must be called before show.
 */
package net.mirilio.katalozi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirilio.katalozi.R;

public class SearchDialog {

    private Context mContext;
    private int catalogId;
    private boolean landscape = false;
    private SearchListener mListener;
    private EditText query;
    private AlertDialog.Builder alertDialogBuilder;

    public interface SearchListener {
        void search(String s);
    }

    public SearchDialog(Context context, int catalogId) {
        mContext = context;
        this.catalogId = catalogId;
        setup();
    }

    private void setup() {
        alertDialogBuilder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled with Back or an outside tap, so only the two buttons
        // close it.
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("<Назад",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.setPositiveButton("Търси",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // query is read when the button is clicked, so the handler sees the field
                        // created by the latest show call. The positive button also closes the
                        // dialog.
                        mListener.search(query.getText().toString());
                        Log.e("demo", "search:");
                    }
                });
    }

    public void setListener(SearchListener listener) {
        mListener = listener;
    }

    public void setLandscape() {
        landscape = true;
    }

    private LinearLayout makeViewLayout() {
        LinearLayout mainLayout = new LinearLayout(mContext);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(lp);
        mainLayout.setGravity(Gravity.CLIP_VERTICAL);
        mainLayout.setPadding(2, 2, 2, 2);

        TextView title = new TextView(mContext);
        title.setText("Търси в каталог");
        title.setPadding(40, 20, 40, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        mainLayout.addView(title);

        query = new EditText(mContext);
        query.setSingleLine();
        // Enter key hides the keyboard and starts the search
        query.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN means one Enter press triggers one search rather
                // than two. This path does not close the dialog, unlike the positive button.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
                    }
                    mListener.search(query.getText().toString());
                    // Returning true consumes the key, so the Enter event goes no further than
                    // this listener.
                    return true;
                }
                return false;
            }
        });
        mainLayout.addView(query, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        return mainLayout;
    }

    public void show() {
        // The builder, with its buttons, is reused, but each show gets a fresh view and a fresh
        // AlertDialog.
        alertDialogBuilder.setView(makeViewLayout());
        AlertDialog dialog = alertDialogBuilder.create();

        try {
            dialog.show();
            // getButton returns the buttons only after dialog.show. Any failure here is caught and
            // printed, so the caller never sees an exception.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(mContext.getResources().getColor(R.color.series));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(mContext.getResources().getColor(R.color.sport));
            showSoftKeyboard(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This only requests focus on the view. It makes no call to InputMethodManager.
     */
    public void showSoftKeyboard(View view) {
        view.requestFocus();
    }
}
