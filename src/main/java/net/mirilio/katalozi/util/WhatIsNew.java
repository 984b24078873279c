/*
 * On launch, decides whether to show a one-time "what's new" dialog for version 2.3.1, using the
 * private "rateus" preferences file. app_launched compares the stored last_version with "2.3.1",
 * and showRateDialog records the version when either button is pressed; its positive button also
 * opens the bundled about page. resetVersion rewinds the stored version so the dialog can appear
 * again.
 */
package net.mirilio.katalozi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirilio.katalozi.Activities.WebActivity;
import net.mirilio.katalozi.R;

public class WhatIsNew {

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // launch_count is only read in this class, so the dialog appears only after some other
        // code has stored a positive count.
        long launch_count = prefs.getLong("launch_count", 0);
        String last_version = prefs.getString("last_version", "");

        // Trace: with launch_count 3 and last_version "2.0", the dialog shows, and the version is
        // saved only when a button is pressed. With launch_count 0, "2.3.1" is stored at once, so
        // that install never sees the dialog until resetVersion runs.
        if (launch_count > 0 && !last_version.equals("2.3.1")) {
            showRateDialog(mContext, editor);
        } else {
            editor.putString("last_version", "2.3.1");
        }

        // When the dialog was shown, this commit has nothing pending. The buttons later reuse the
        // same editor and commit on their own.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("Продължи",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // A null editor is tolerated. The dialog still closes, but no
                                // version is recorded, so it shows again on the next launch.
                                if (editor != null) {
                                    editor.putString("last_version", "2.3.1");
                                    editor.commit();
                                }
                                dialog.cancel();
                            }
                        });
        alertDialogBuilder.setPositiveButton("Покажи",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putString("last_version", "2.3.1");
                            editor.commit();
                        }
                        // Opens WebActivity on the bundled about.html asset with its controls
                        // turned off. The positive button also closes the dialog.
                        final Intent intent = new Intent(mContext,
                                WebActivity.class);
                        intent.putExtra("url", "file:///android_asset/about.html");
                        intent.putExtra("enableControls", false);
                        mContext.startActivity(intent);
                    }
                });
        LinearLayout mainLayout = new LinearLayout(mContext);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(lp);
        mainLayout.setGravity(Gravity.CLIP_VERTICAL);
        mainLayout.setPadding(2, 2, 2, 2);

        TextView title = new TextView(mContext);
        title.setText("Вижте какво ново във версия 2.3.1");
        title.setPadding(40, 20, 40, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        mainLayout.addView(title);

        alertDialogBuilder.setView(mainLayout);
        AlertDialog dialog = alertDialogBuilder.create();

        try {
            dialog.show();
            // The buttons exist only after show, so they are colored afterwards. Any failure is
            // caught and printed.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(mContext.getResources().getColor(R.color.series));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(mContext.getResources().getColor(R.color.sport));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void resetVersion(Context context){
        SharedPreferences prefs = context.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores "2.0", which differs from "2.3.1", so the next app_launched call with a positive
        // launch_count shows the dialog again.
        editor.putString("last_version", "2.0");
        editor.commit();
    }
}
