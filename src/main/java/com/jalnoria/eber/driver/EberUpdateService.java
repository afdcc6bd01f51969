package com.jalnoria.eber.driver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that runs while the provider is online; MainDrawerActivity starts it and
 * MainActivity stops it.
 */
public class EberUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
