package ecommerce.plobalapps.preview;

import android.app.Application;

/** The application; gives code without a Context the app's one. */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
