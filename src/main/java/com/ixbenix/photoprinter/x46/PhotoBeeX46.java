/*
 * Application subclass that sets up BleManager once per process and logs lifecycle events.
 */
package com.ixbenix.photoprinter.x46;

import android.app.Application;
import android.content.res.Configuration;

import com.ixbenix.photoprinter.Common.LogTemp;
import com.gallanor.avocado.lib.AvocadoManager;

public class PhotoBeeX46 extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LogTemp.warning("PhotoBee onCreate()");

        /**
         * Avocado 初始化
         * */
        AvocadoManager.getInstance().initBluetooth(this);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, only in emulated processes, so
        // this log rarely appears.
        LogTemp.warning("PhotoBee onTerminate()");
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogTemp.warning("PhotoBee onConfigurationChanged()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogTemp.warning("PhotoBee onLowMemory()");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogTemp.warning("PhotoBee onTrimMemory()");
    }

}
