/*
 * Positive-button handler for AdvertisingDialog that starts a VIEW intent for a market: URI
 * through the dialog's activity.
 */
package com.midania.crosti;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class AdvertisingOkListener implements DialogInterface.OnClickListener {
    final AdvertisingDialog owner;

    AdvertisingOkListener(AdvertisingDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Opens the store page of the editor that advertise_text promotes
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.crossstitcheditorpro"));
        // The listener is no Context, so it starts the intent through the dialog's activity;
        // HelpTest checks this URI.
        owner.getActivity().startActivity(intent);
    }
}
