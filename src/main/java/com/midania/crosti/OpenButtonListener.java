/*
 * Opens the system content picker limited to images on each click, launching it through the held
 * activity so that activity receives the chosen item.
 */
package com.midania.crosti;

import android.content.Intent;
import android.view.View;

class OpenButtonListener implements View.OnClickListener {
    /**
     * Activity that launches the picker; a null owner would throw on the first click.
     */
    final MainActivity owner;

    OpenButtonListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The picked picture comes back in MainActivity.onActivityResult with request code 1
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The wildcard subtype accepts any image format, such as PNG or JPEG.
        intent.setType("image/*");
        owner.startActivityForResult(intent, 1);
    }
}
