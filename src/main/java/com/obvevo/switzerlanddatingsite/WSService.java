/*
 * Runs a started, unbound service that creates two client wrappers in onCreate and calls onStart
 * on both for every start request.
 */
package com.obvevo.switzerlanddatingsite;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WSService extends Service {

    private MelonClientWrapper mMelonClientWrapper=null;
    private CayirClientWrapper mCayirClientWrapper=null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mMelonClientWrapper.onStart();
        mCayirClientWrapper.onStart();

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();

        mMelonClientWrapper = new MelonClientWrapper(this);
        mCayirClientWrapper = new CayirClientWrapper(this);
    }

    public void onDestroy() {
        super.onDestroy();
    }

}
