/*
 * Application subclass that holds the fixed two-thread pool the migration screen submits its
 * background work to, and gives AppStorage the application context when the app starts.
 */
package de.mibemex.ninox.ui.main;

import androidx.multidex.MultiDexApplication;

import app.storage.AppStorage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends MultiDexApplication {

    public ExecutorService executor;

    public MyApplication() {
        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppStorage.context = getApplicationContext();
    }
}
