/*
 * Callbacks from EqualizerSettingsView for preset icon taps and custom-preset clicks.
 */
package ui.home;

import app.data.EqualizerPreset;

public interface EqualizerSettingsListener {
	void onPresetSelected(EqualizerSettingsView view, EqualizerPreset presetPoj);
	void onCustomPresetClick(EqualizerSettingsView view, EqualizerPreset presetPoj);
}
