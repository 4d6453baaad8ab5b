// Stand-in for the Google Mobile Ads SDK's banner view: an empty view that keeps the request it is
// given and fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    AdRequest request;

    /**
     * Only the XML-inflation constructor exists, so new AdView(context), which the SDK's AdView
     * allows, does not compile against this stub.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }
}
