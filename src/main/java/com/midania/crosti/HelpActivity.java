/*
 * Shows the help layout. showAbout is wired by android:onClick, which needs it public, with one
 * View parameter.
 */
package com.midania.crosti;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }

    // Called by the About button (android:onClick in layout help)
    public void showAbout(View view) {
        new AboutDialog(this).show();
    }
}
