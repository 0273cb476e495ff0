package base;

import android.app.Application;

public class BaseApplication extends Application {

    /**
     * Schedules the local notifications of the app. The base class schedules none; an app that
     * has them overrides this.
     */
    public void setUpLocalNotification() {
    }
}
