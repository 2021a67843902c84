/*
 * Dialog button handler that finishes the owning MainActivity, whatever button index it gets.
 */
package com.midania.crosti;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final MainActivity owner;

    ExitClickListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The error can't be worked around, so the application is closed
        owner.finish();
    }
}
