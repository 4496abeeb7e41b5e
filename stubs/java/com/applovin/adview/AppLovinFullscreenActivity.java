// Stand-in for AppLovin's AppLovinFullscreenActivity: a type named by the stray b_2 file only (never started).
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
