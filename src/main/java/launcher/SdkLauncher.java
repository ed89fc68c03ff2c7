package launcher;

import android.content.Context;

import app.bootstrap.ServiceLauncher;

public class SdkLauncher {

    /**
     * Gets the ServiceLauncher for the application context and the key, then starts it.
     */
    public static void launch(Context context) {
        String APP_KEY = "YOUR_APP_KEY";
        // Passes the application context, not the caller's context.
        ServiceLauncher serviceLauncher = ServiceLauncher.getInstance(context.getApplicationContext(), APP_KEY);
        serviceLauncher.start();
    }
}
