/*
 * Shows an about dialog with two texts read from raw resources: a legal text shown as plain text,
 * and an HTML info text whose [VERSION] placeholder becomes the installed package's version name.
 * Web, email, phone and map addresses in the info text are made clickable and shown in blue.
 */
package com.midania.crosti;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutDialog extends Dialog {

    /**
     * Static, so it holds the context of the most recently created dialog; onCreate reads both
     * resources through it.
     */
    private static Context appContext = null;

    public AboutDialog(Context context) {
        super(context);
        appContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about);

        TextView textView = (TextView) findViewById(R.id.legal_text);
        textView.setText(MainActivity.readRawResource(appContext, R.raw.legal));

        textView = (TextView) findViewById(R.id.info_text);
        String infoText = MainActivity.readRawResource(appContext, R.raw.info);
        String versionName;

        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the placeholder gets this fixed version text instead.
            versionName = "1.0";
        }

        infoText = infoText.replace("[VERSION]", versionName);
        textView.setText(Html.fromHtml(infoText));
        textView.setLinkTextColor(Color.BLUE);
        Linkify.addLinks(textView, Linkify.ALL);
    }
}
