/*
 * Handler for the convert button. Without an opened picture it shows a centred hint toast and
 * returns.
 */
package com.midania.crosti;

import android.view.Gravity;
import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final MainActivity owner;

    ButtonClickListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.imageUri == null) {
            owner.showToast(Gravity.CENTER, owner.getString(R.string.textview_imageinfo));
            return;
        }

        // A new task for every press, since an AsyncTask can be executed only once.
        owner.backgroundTask = new SaveImageTask(owner);
        owner.backgroundTask.execute();
    }
}
