/*
 * Writes the inverse of the checkbox state to the showAdvertising preference as soon as it
 * changes, so checking the box records that the advertising dialog should stop appearing.
 */
package com.midania.crosti;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class AdvertisingCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AdvertisingDialog owner;
    final SharedPreferences preferences;

    AdvertisingCheckListener(AdvertisingDialog owner, SharedPreferences preferences) {
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        preferences.edit().putBoolean("showAdvertising", !checked).commit();
    }
}
