// Stand-in for an outside SDK injected into the launcher that can't be had (com.pma): its entry
// point, which MainActivityNew.onCreate calls second; here it does nothing.
package com.pma;

import android.content.Context;

public class PmaProcessor {
    public static void process(Context context) {
    }
}
