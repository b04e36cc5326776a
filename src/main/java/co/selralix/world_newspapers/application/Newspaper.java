package co.selralix.world_newspapers.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, registered in the manifest. It keeps the running instance so code
 * without a context of its own (Volley, the push service) can reach the application context.
 */
public class Newspaper extends Application {
    private static Newspaper mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized Newspaper getmInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }
}
