/*
 * Gives one shared PolicyManager that reads the first-run policy flag from Settings.
 */
package lib.player.app.manager;

import com.alnolor.base.model.Settings;

/**
 * The first-run policy flag, kept by Settings.
 */
public class PolicyManager {
    private static PolicyManager instance;

    /**
     * The instance is created on the first call, and later calls return the same one.
     */
    public static PolicyManager getInstance() {
        if (instance == null)
            instance = new PolicyManager();
        return instance;
    }

    /**
     * No value is cached here; each call asks Settings again.
     */
    public boolean isFirstShowPolicy() {
        return Settings.getInstance().isFirstShowPolicy();
    }
}
