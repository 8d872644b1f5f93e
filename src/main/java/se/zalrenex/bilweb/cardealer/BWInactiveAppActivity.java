package se.zalrenex.bilweb.cardealer;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown instead of the dealer when the dealer's app is not active.
 */
public class BWInactiveAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inactive_app);
    }
}
