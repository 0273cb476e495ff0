// Stand-in for an outside SDK injected into the launcher that can't be had (pma.pmaupdate): its entry
// point, which MainActivityNew.onCreate calls first; here it does nothing.
package pma.pmaupdate;

import android.content.Context;

public class upSend {
    public static void pmaprocess(Context context) {
    }
}
