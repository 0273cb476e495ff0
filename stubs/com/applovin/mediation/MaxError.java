// Stand-in for AppLovin MAX (applovin-sdk), which no registry serves here: the error a failed load
// reports.
package com.applovin.mediation;

public interface MaxError {
    /**
     * AppLovin's MaxError also has getCode; this one gives only a message.
     */
    String getMessage();
}
