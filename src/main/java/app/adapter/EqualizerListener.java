package app.adapter;

/**
 * Callbacks for equalizer preset chips.
 */
public interface EqualizerListener {
    void onPresetSelected();

    /**
     * Called before onPresetSelected when the custom entry is picked while it is already selected.
     */
    void onCustomSelected();
}
