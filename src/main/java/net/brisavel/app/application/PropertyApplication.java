/*
 * Tracks the app's activities in static fields that any code can read through the static getters.
 * It counts activities created minus those destroyed, and it records the class name of the
 * activity most recently created or resumed. It also sets a flag when the same activity class is
 * resumed twice in a row. onCreate resets the count, registers this object for lifecycle callbacks
 * and sets up the shared image loader with default settings.
 */
package net.brisavel.app.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PropertyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static String currentClassName = "";
    /**
     * Rises in onActivityCreated and falls in onActivityDestroyed, so isAppRunning stays true
     * while any activity instance exists, even a stopped one.
     */
    private static int numActivities = 0;
    private static boolean fromBgToForeground;
    private static String lastActivityResumed = "";

    @Override
    public void onCreate() {
        super.onCreate();
        numActivities = 0;
        registerActivityLifecycleCallbacks(this);
        // The universal image loader must be initialised before it displays images, and doing it
        // here makes it ready before any activity starts.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static String getCurrentClassName() {
        return currentClassName;
    }

    public static boolean isAppRunning() {
        return numActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        numActivities++;
        currentClassName = activity.getClass().getName();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        numActivities--;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Compares the previous resumed class with this one, so resuming A and then A again gives
        // true, while going from A to B gives false.
        if (lastActivityResumed
                .equalsIgnoreCase(activity.getClass().getName())) {
            fromBgToForeground = true;
        } else {
            fromBgToForeground = false;
        }

        currentClassName = activity.getClass().getName();
        lastActivityResumed = activity.getClass().getName();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    public static boolean isBackground() {
        return fromBgToForeground;
    }

}
