/*
 * Builds the equalizer screen: two rotary knobs for bass and treble gain, seven vertical band bars
 * and a horizontal preset list. Knob changes are written to the shared Setting object and reach
 * PlaybackController only while reserveField1 is 1. User drags on the band bars are pushed to
 * playback while eqEnable is set, then matched against the stored presets: an exact match is
 * selected, otherwise a trailing custom preset is created or updated. Choosing a preset in the
 * adapter animates the bars to its levels through refreshBands. Icon and custom-entry taps go to
 * an EqualizerSettingsListener, and savePreset, renamePreset and deletePreset act on whichever
 * preset the adapter reports as selected.
 */
package ui.home;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.ext.CrollerNew;
import com.ixvodex.media.view.VerticalSeekBarNew;

import java.util.List;

import app.adapter.EqualizerListener;
import app.adapter.EqualizerPresetAdapter;
import app.data.EqualizerPreset;
import app.data.Setting;
import app.media.util.PlaybackController;
import util.Logger;

public class EqualizerSettingsView extends RelativeLayout {
	private CrollerNew bassCroller;
	private CrollerNew trebleCroller;
	private App app;
	private RecyclerView presetRecycler;
	private ImageView presetIcon;
	private EqualizerPresetAdapter presetAdapter;
	private Setting equalizerSettings = null;
	private VerticalSeekBarNew band60;
	private VerticalSeekBarNew band150;
	private VerticalSeekBarNew band400;
	private VerticalSeekBarNew band1k;
	private VerticalSeekBarNew band3k;
	private VerticalSeekBarNew band8k;
	private VerticalSeekBarNew band16k;
	private ValueAnimator animation60;
	private ValueAnimator animation150;
	private ValueAnimator animation400;
	private ValueAnimator animation1k;
	private ValueAnimator animation3k;
	private ValueAnimator animation8k;
	private ValueAnimator animation16k;
	private TextViewExt disableText;
	private View contentView;
	/**
	 * May stay null; every use checks it first, so taps made before a listener is set are ignored.
	 */
	private EqualizerSettingsListener listener;

	/**
	 * Only a Context constructor exists, so the view is built from code; inflating this class from
	 * XML would need a constructor taking an AttributeSet.
	 */
	public EqualizerSettingsView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the layout's children are added to this view and the call returns
		// this view, so contentView is this view itself.
		contentView = inflater.inflate(R.layout.equalizer_settings, this, true);
		disableText = contentView.findViewById(R.id.eq_setting_disable_tv);
		bassCroller = contentView.findViewById(R.id.bassGain);
		trebleCroller = contentView.findViewById(R.id.trebleGain);
		app = (App) getContext().getApplicationContext();
		presetIcon = contentView.findViewById(R.id.equalizer_settings_ivIcon);
		presetRecycler = (RecyclerView) findViewById(R.id.equalizer_settings_rcView);
		LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		presetRecycler.setLayoutManager(recyclerLayoutManager);

		band60 = contentView.findViewById(R.id.eq60);
		band150 = contentView.findViewById(R.id.eq150);
		band400 = contentView.findViewById(R.id.eq400);
		band1k = contentView.findViewById(R.id.eq1k);
		band3k = contentView.findViewById(R.id.eq3k);
		band8k = contentView.findViewById(R.id.eq8k);
		band16k = contentView.findViewById(R.id.eq16k);

		// All seven bars share one listener, which reads every bar's progress itself rather than
		// using the bar that moved.
		band60.setOnSeekBarChangeListener(bandSeekBarListener);
		band150.setOnSeekBarChangeListener(bandSeekBarListener);
		band400.setOnSeekBarChangeListener(bandSeekBarListener);
		band1k.setOnSeekBarChangeListener(bandSeekBarListener);
		band3k.setOnSeekBarChangeListener(bandSeekBarListener);
		band8k.setOnSeekBarChangeListener(bandSeekBarListener);
		band16k.setOnSeekBarChangeListener(bandSeekBarListener);


		// Settings must be loaded before the knobs, the scroll position and the icon below read
		// the gains and eqPreset.
		equalizerSettings = Setting.getInstance(app.database.settingDao());
		// Called with the DAO here, before the adapter exists; every later call in this class
		// passes null and works on the list it returns, including removing entries from it.
		EqualizerPreset.getPresets(app.database.presetDao());
		trebleCroller.setEnabled(true);
		bassCroller.setEnabled(true);
		// Knob progress is the gain shifted by 10, e.g. a bass gain of -4 shows as 6 and a gain of
		// 0 as 10; these are set before the listeners are attached, so restoring the saved values
		// does not write them back.
		trebleCroller.setProgress(equalizerSettings.trebleGain + 10);
		bassCroller.setProgress(equalizerSettings.bassGain + 10);
		bassCroller.setOnProgressChangedListener(new CrollerNew.ProgressListener() {
			@Override
			public void onTouchDisabled() {

			}

			@Override
			public void onProgressChanged(int progress) {
				// The gain is stored even when it is not applied; it reaches playback only while
				// reserveField1 is 1, and any exception is logged instead of reaching the knob.
				try {
					equalizerSettings.setBassGain(progress - 10);
					if (equalizerSettings.reserveField1 == 1)
						PlaybackController.setBassGain(120, progress - 10);
				} catch (Exception e) {
					Logger.log("bassGain " + e.getMessage());

				}
			}
		});
		trebleCroller.setOnProgressChangedListener(new CrollerNew.ProgressListener() {
			@Override
			public void onTouchDisabled() {

			}

			@Override
			public void onProgressChanged(int progress) {
				try {
					equalizerSettings.setTrebleGain(progress - 10);
					if (equalizerSettings.reserveField1 == 1)
						PlaybackController.setTrebleGain(120, progress - 10);
				} catch (Exception e) {
					Logger.log("trebleGain " + e.getMessage());
				}
			}
		});

		// Choosing a preset re-runs refreshBands, which animates all seven bars and applies the
		// levels if enabled; tapping the custom entry is forwarded to the host listener with the
		// selected preset.
		presetAdapter = new EqualizerPresetAdapter(getContext(), new EqualizerListener() {
			@Override
			public void onPresetSelected() {
				refreshBands();
			}

			@Override
			public void onCustomSelected() {
				if (listener != null)
					listener.onCustomPresetClick(EqualizerSettingsView.this, presetAdapter.getSelectedPreset());
			}
		});
		presetRecycler.setAdapter(presetAdapter);
		// Brings the saved preset into view when the screen opens.
		presetRecycler.smoothScrollToPosition((int) equalizerSettings.eqPreset);
		presetIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EqualizerPreset selectedPreset = presetAdapter.getSelectedPreset();
				// Presets with ids 1..16 are built in and ignore the click
				if (selectedPreset.getId() >= 1 && selectedPreset.getId() <= 16)
					return;
				// A preset whose name differs from the custom label is reported through
				// onPresetSelected; the entry still carrying the custom label goes to
				// onCustomPresetClick instead.
				if (!selectedPreset.getName().equals(getContext().getString(R.string.eq_settings_custom))) {
					if (listener != null)
						listener.onPresetSelected(EqualizerSettingsView.this, selectedPreset);
					return;
				}
				if (listener != null)
					listener.onCustomPresetClick(EqualizerSettingsView.this, selectedPreset);
			}
		});
		// Runs after the adapter is set, so the bars start at the selected preset's levels and the
		// icon matches it.
		refreshBands();
		hideDisableText();
	}

	/**
	 * Animates a bar from its current progress to the target over 680 ms. A running animator
	 * passed in first loses its listeners and is cancelled, so its last update cannot overwrite
	 * the new target.
	 */
	private void animateBand(ValueAnimator animation, final VerticalSeekBarNew band, int to) {
		if (animation != null) {
			if (animation.isRunning()) {
				animation.removeAllUpdateListeners();
				animation.removeAllListeners();
				animation.cancel();
			}
		}
		animation = ValueAnimator.ofInt(band.getProgress(), to);
		animation.setDuration(680);
		animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				final int value = (int) animator.getAnimatedValue();
				band.setProgress(value);


			}
		});

		animation.start();

	}


	/**
	 * Any exception stops the remaining steps without logging; levels reach PlaybackController
	 * only while eqEnable is set.
	 */
	private void refreshBands() {
		try {
			EqualizerPreset preset = presetAdapter.getSelectedPreset();
			// Bar progress is (level + 10) * 10, so -10 maps to 0, 0 to 100 and +10 to 200; the
			// cast applies before the multiply, so a level of -2.5 becomes 7 and then 70.
			animateBand(animation60, band60, (int) (preset.level60 + 10) * 10);
			animateBand(animation150, band150, (int) (preset.level150 + 10) * 10);
			animateBand(animation400, band400, (int) (preset.level400 + 10) * 10);
			animateBand(animation1k, band1k, (int) (preset.level1k + 10) * 10);
			animateBand(animation3k, band3k, (int) (preset.level3k + 10) * 10);
			animateBand(animation8k, band8k, (int) (preset.level8k + 10) * 10);
			animateBand(animation16k, band16k, (int) (preset.level16k + 10) * 10);
			updateIcon();
			if (equalizerSettings != null && equalizerSettings.eqEnable) {
				PlaybackController.setBandLevels(preset.level60, preset.level150, preset.level400, preset.level1k, preset.level3k, preset.level8k, preset.level16k);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A preset still named with the custom label always gets the save icon, whatever its position.
	 * Otherwise the icon follows the stored eqPreset index rather than the preset itself: 2, 3 and
	 * 4 share the bass icon, and any index without a case, such as 0 or 17, gets the user icon.
	 */
	private void updateIcon() {
		if (presetAdapter.getSelectedPreset().getName().equals(getContext().getString(R.string.eq_settings_custom))) {
			presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_save);
			return;
		}
		switch ((int) equalizerSettings.eqPreset) {
			case 1:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_normal);
				break;
			case 2:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_bass);
				break;
			case 3:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_bass);
				break;
			case 4:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_bass);
				break;
			case 5:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_treble);
				break;
			case 6:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_classical);
				break;
			case 7:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_dance);
				break;
			case 8:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_rock);
				break;
			case 9:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_techno);
				break;
			case 10:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_speaker);
				break;
			case 11:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_live);
				break;
			case 12:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_middle);
				break;
			case 13:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_pop);
				break;
			// Cases 14 and 15 have no body and fall through to the soft icon of case 16.
			case 14:

			case 15:

			case 16:

				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_soft);
				break;
			default:
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_user);

		}
	}

	// Seek bar progress maps to a band level as progress / 10 - 10
	private SeekBar.OnSeekBarChangeListener bandSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags are handled; progress set by animateBand arrives with fromUser
			// false, so animated preset changes do not re-run the matching below.
			if (fromUser) {
				try {
					// Exceptions here are dropped, so the preset matching still runs when playback
					// cannot take the levels.
					if (equalizerSettings != null && equalizerSettings.eqEnable) {
						PlaybackController.setBandLevels(band60.getProgress() / 10f - 10f, band150.getProgress() / 10f - 10f, band400.getProgress() / 10f - 10f, band1k.getProgress() / 10f - 10f, band3k.getProgress() / 10f - 10f, band8k.getProgress() / 10f - 10f, band16k.getProgress() / 10f - 10f);
					}
				} catch (Exception e) {

				}
				// Looks for a preset other than the custom entry whose seven levels equal the bar
				// levels by float equality, e.g. progress 70 gives 70 / 10 - 10 = -3.0 and matches
				// a stored -3.0.
				List<EqualizerPreset> presets = EqualizerPreset.getPresets(null);
				for (EqualizerPreset preset : presets) {
					if (!preset.getName().equals(getContext().getString(R.string.eq_settings_custom))) {
						if (preset.level60 == band60.getProgress() / 10f - 10f && preset.level150 == band150.getProgress() / 10f - 10f && preset.level400 == band400.getProgress() / 10f - 10f && preset.level1k == band1k.getProgress() / 10f - 10f && preset.level3k == band3k.getProgress() / 10f - 10f && preset.level8k == band8k.getProgress() / 10f - 10f && preset.level16k == band16k.getProgress() / 10f - 10f) {
							// On a match, a trailing custom entry is deleted from the DAO and the
							// list before the index is taken, so indexOf gives the matched
							// preset's position in the shortened list.
							EqualizerPreset userPreset = presets.get(presets.size() - 1);
							if (userPreset.getName().equals(getContext().getString(R.string.eq_settings_custom))) {
								userPreset.dao.delete(userPreset);
								EqualizerPreset.getPresets(null).remove(userPreset);
							}
							equalizerSettings.setEqPreset(EqualizerPreset.getPresets(null).indexOf(preset));
							presetAdapter.notifyDataSetChanged();
							presetRecycler.smoothScrollToPosition((int) equalizerSettings.eqPreset);
							updateIcon();
							return;
						}
					}
				}
				// No match: the last entry is reused if it carries the custom label, with its
				// levels overwritten from the bars; otherwise a new custom preset is inserted and
				// read back by the id that insert returns.
				EqualizerPreset newPreset;
				EqualizerPreset userPreset = presets.get(presets.size() - 1);
				if (userPreset.getName().equals(getContext().getString(R.string.eq_settings_custom))) {
					userPreset.level60 = band60.getProgress() / 10f - 10f;
					userPreset.level150 = band150.getProgress() / 10f - 10f;
					userPreset.level400 = band400.getProgress() / 10f - 10f;
					userPreset.level1k = band1k.getProgress() / 10f - 10f;
					userPreset.level3k = band3k.getProgress() / 10f - 10f;
					userPreset.level8k = band8k.getProgress() / 10f - 10f;
					userPreset.level16k = band16k.getProgress() / 10f - 10f;
					newPreset = userPreset;
				} else {
					newPreset = EqualizerPreset.find(app.database.presetDao(), app.database.presetDao().insert(new EqualizerPreset(getContext().getString(R.string.eq_settings_custom), band60.getProgress() / 10f - 10f, band150.getProgress() / 10f - 10f, band400.getProgress() / 10f - 10f, band1k.getProgress() / 10f - 10f, band3k.getProgress() / 10f - 10f, band8k.getProgress() / 10f - 10f, band16k.getProgress() / 10f - 10f)));
				}
				// Skips the save when find returned null.
				if (newPreset != null) {
					newPreset.save();
				}
				// The icon is set to save directly here instead of through updateIcon, since the
				// selection is now the custom entry.
				equalizerSettings.setEqPreset(EqualizerPreset.getPresets(null).indexOf(newPreset));
				presetAdapter.notifyDataSetChanged();
				presetRecycler.smoothScrollToPosition((int) equalizerSettings.eqPreset);
				presetIcon.setImageResource(R.drawable.ext_ic_eq_settings_save);

			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Removes the selected preset from the DAO and the preset list, lowers the stored index by
	 * one, e.g. from 17 to 16, then redraws and refreshes the bars for the new selection.
	 */
	public void deletePreset() {
		presetAdapter.getSelectedPreset().dao.delete(presetAdapter.getSelectedPreset());
		EqualizerPreset.getPresets(null).remove(presetAdapter.getSelectedPreset());
		equalizerSettings.setEqPreset(equalizerSettings.eqPreset -1);
		presetAdapter.notifyDataSetChanged();
		presetRecycler.smoothScrollToPosition((int) equalizerSettings.eqPreset);
		refreshBands();
	}

	public void notifyDataChanged() {
		presetAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores the selected preset, such as the custom entry once it has been given a name.
	 */
	public void savePreset() {
		presetAdapter.getSelectedPreset().save();
		presetAdapter.notifyDataSetChanged();
		// Once the name no longer matches the custom label, updateIcon replaces the save icon with
		// one chosen by index.
		updateIcon();
	}

	/**
	 * Acts only while the hint is visible: hides it and drops its click handler.
	 */
	public void hideDisableText() {
		if (disableText.getVisibility() == View.VISIBLE) {
			disableText.setVisibility(View.GONE);
			disableText.setOnClickListener(null);
		}
	}

	public void setEqualizerSettingsListener(EqualizerSettingsListener settingsListener) {
		this.listener = settingsListener;
	}

	/**
	 * The new name is saved at once and the list redrawn; the selection index does not change.
	 */
	public void renamePreset(String newName) {
		presetAdapter.getSelectedPreset().setName(newName);
		presetAdapter.getSelectedPreset().save();
		presetAdapter.notifyDataSetChanged();
	}
}
