/*
 * Drives the rating prompt. app_launched, called once per launch, bumps a stored launch counter
 * and records the first launch time. When both thresholds are met, it shows a dialog that shares
 * its preference editor. Rating or declining sets a flag that makes every later call return at
 * once; choosing later leaves the counter running, so the prompt returns on each following launch.
 */
package net.mirilio.katalozi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches in the "rateus" preferences and, from the seventh launch three days after the
 * first, asks for a rating until the user rates or declines.
 */
public class RateUs {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        // Once the flag is set, the counter stops being updated.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded yet, so the current time becomes the first
        // launch.
        if (date_firstlaunch == 0) {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
        }

        // Three days is 259,200,000 ms. Example: with a stored count of 5 and a first launch four
        // days ago, this launch counts 6 and shows no prompt; the next launch counts 7 and the
        // prompt shows.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstlaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(mContext, editor);
        }
        // Commits the count and date now; the dialog buttons later commit the flag through the
        // same editor.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(mContext)
                .setTitle("Оценете Каталози")
                .setMessage("Ако харесвате приложението, отделете минута да го оцените. Благодарим!")
                .setPositiveButton("Оцени", (dialog, id) -> {
                    // The flag is committed before the store page is opened.
                    editor.putBoolean("dontshowagain", true).commit();
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mContext.getPackageName())));
                })
                .setNeutralButton("По-късно", (dialog, id) -> dialog.dismiss())
                .setNegativeButton("Не, благодаря", (dialog, id) -> {
                    editor.putBoolean("dontshowagain", true).commit();
                    dialog.dismiss();
                })
                .show();
    }
}
