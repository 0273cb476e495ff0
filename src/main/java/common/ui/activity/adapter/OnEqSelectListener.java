package common.ui.activity.adapter;

import app.data.EqualizerPreset;

/**
 * Receives the preset tapped in EqListAdapter.
 */
public interface OnEqSelectListener {
    void onSelect(EqualizerPreset eqSetting);
}
