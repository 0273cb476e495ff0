// Stand-in for the ironSource mediation SDK, which no registry serves here: the integration check,
// which logs that no ad network adapter is integrated.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "Verifying integration: no ad network adapters, the stand-in SDK never fills");
    }
}
