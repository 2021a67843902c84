package com.midania.crosti;

import android.widget.RadioGroup;

/**
 * Handler for the grid size radio group; it passes the checked button's id to updateGridSize once
 * a picture is open.
 */
class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    final MainActivity owner;

    CheckedChangeListener(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // updateGridSize must not run before an image is loaded
        if (owner.imageUri != null) {
            owner.updateGridSize(checkedId);
        }
    }
}
