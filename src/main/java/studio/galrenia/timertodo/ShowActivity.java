/*
 * Hands itself to AppUtils.showInterstitialAd with 30 and finishes at once, leaving no screen of
 * its own.
 */
package studio.galrenia.timertodo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import studio.galrenia.timertodo.common.AppUtils;

public class ShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.showInterstitialAd(this, 30);
        finish();
    }
}
