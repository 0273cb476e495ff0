/*
 * Holds a Provider of ProvidedService; the constructor keeps only the provider, not the context or
 * authority.
 */
package app.providers;

import android.content.Context;

import com.google.firebase.inject.Provider;
import services.ProvidedService;

public class ProviderHolder {
    private final Provider<ProvidedService> provider;

    public ProviderHolder(Context context, Provider<ProvidedService> provider, String authority) {
        this.provider = provider;
    }
}
