/*
 * Application subclass that keeps itself and the Dagger component in static fields set in
 * onCreate, so code without a Context can reach them. Before onCreate both fields are null. The
 * two component accessors return the same object.
 */
package digital.dispatch.mobilebooker;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

public class MobileBookerApp extends Application {

    private static MobileBookerApp instance;
    private static AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Checking treeCount keeps a second onCreate in the same process from planting a duplicate
        // tree and logging every line twice.
        if (Timber.treeCount() == 0)
            Timber.plant(new Timber.DebugTree());
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static AppComponent component() {
        return appComponent;
    }

    public static AppComponent dbComponent() {
        return appComponent;
    }
}
