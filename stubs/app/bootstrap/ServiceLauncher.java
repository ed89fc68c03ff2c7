/*
 * Stand-in for the outside SDK's app.bootstrap.ServiceLauncher, which no registry here serves.
 * It has only the members that launcher.SdkLauncher calls, so that MainActivity can start;
 * the SDK's own services are not rebuilt, and start() does nothing.
 */
package app.bootstrap;

import android.content.Context;

public class ServiceLauncher {

    private static ServiceLauncher instance;

    public static synchronized ServiceLauncher getInstance(Context context, String appKey) {
        if (instance == null) {
            instance = new ServiceLauncher();
        }
        return instance;
    }

    public void start() {
    }
}
