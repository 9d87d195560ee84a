package com.obvevo.switzerlanddatingsite;

import android.app.*;
import android.util.*;

/** Stand-in for Google Analytics, which can't be had here: it logs the path of each hit. */
public class AnalyticsApplication extends Application {

    public void sendAnalytics(String path) {
        Log.i("analytics", path);
    }

}
