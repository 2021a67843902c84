/*
 * Uses AsyncTask to split the work: doInBackground builds a default AdRequest off the main thread,
 * and onPostExecute runs on the main thread, where it looks up the banner view, stores it in
 * owner.adView and loads the request into it.
 */
package com.midania.crosti;

import android.os.AsyncTask;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Builds the ad request in the background and loads it into the banner of MainActivity.
 */
@SuppressWarnings("deprecation")
class AdLoadTask extends AsyncTask<Void, Void, AdRequest> {
    final MainActivity owner;

    AdLoadTask(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    protected AdRequest doInBackground(Void... params) {
        return new AdRequest.Builder().build();
    }

    @Override
    protected void onPostExecute(AdRequest request) {
        // The lookup happens here, not in doInBackground, because views may only be touched on the
        // main thread; MainActivityTest checks owner.adView after start.
        owner.adView = (AdView) owner.findViewById(R.id.adView);
        owner.adView.loadAd(request);
    }
}
