/*
 * Lyrics editor screen: the text, artist and track name arrive as intent extras, and the editor's
 * font size is read from and changed through AppSettings. Saving asks for confirmation before
 * writing the text to a file under the app's private lyrics directory. A successful write hides
 * the keyboard and finishes with RESULT_OK, while a failed one keeps the screen open.
 */
package com.ixvodex.media.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import java.io.File;
import java.io.IOException;

import app.base.ThemeActivity;
import app.popup.AppSettings;
import util.FileUtils;
import util.Logger;

public class EditLyrics extends ThemeActivity {
	private AppCompatEditText lyricsEditor;
	private String lyricsText, artistName, trackName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_lyrics);

		findViewById(R.id.activity_edit_lyrics_actionbar_ivBack).setOnClickListener(this::goBack);
		findViewById(R.id.activity_edit_lyrics_actionbar_ivDecrease).setOnClickListener(this::decreaseTextSize);
		findViewById(R.id.activity_edit_lyrics_actionbar_ivIncrease).setOnClickListener(this::increaseTextSize);
		findViewById(R.id.activity_edit_lyrics_actionbar_tvSave).setOnClickListener(this::showSaveDialog);

		lyricsEditor = (AppCompatEditText) findViewById(R.id.activity_edit_lyrics_et);

		// getExtras() must be non-null; an intent without extras throws here and onCreate fails.
		lyricsText = getIntent().getExtras().getString("lyrics");
		artistName = getIntent().getExtras().getString("artist");
		trackName = getIntent().getExtras().getString("trackname");

		lyricsEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getFontSize());
		lyricsEditor.setText(lyricsText);
		lyricsEditor.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(lyricsEditor,
				InputMethodManager.SHOW_IMPLICIT);
		// Places the cursor at the start so long lyrics open at their first line.
		lyricsEditor.setSelection(0);
	}

	private void goBack(View view) {
		onBackPressed();
	}

	/**
	 * AppSettings changes its stored size and the editor then re-reads it, so any limits
	 * AppSettings keeps also apply here.
	 */
	private void decreaseTextSize(View view) {
		AppSettings.getInstance().decreaseFontSize();
		lyricsEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getFontSize());
	}

	private void increaseTextSize(View view) {
		AppSettings.getInstance().increaseFontSize();
		lyricsEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSettings.getInstance().getFontSize());
	}

	private void showSaveDialog(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.edit_lyrics_save));
		builder.setMessage(getString(R.string.edit_lyrics_dialog_msg));

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The name is "<track> - <artist>.txt"; track "Song" and artist "Band" give
					// lyrics/Song - Band.txt under getFilesDir().
					String path = getFilesDir().getPath() + "/lyrics/" + trackName + " - " + artistName + ".txt";
					File lyricsFile = new File(path);
					// A name containing "../" resolves outside lyrics/ and is rejected; the
					// trailing separator stops a sibling such as "lyrics2" from passing the prefix
					// test.
					String lyricsDir = new File(getFilesDir(), "lyrics").getCanonicalPath() + File.separator;
					if (!lyricsFile.getCanonicalPath().startsWith(lyricsDir)) {
						throw new IOException("invalid lyrics file name: " + path);
					}
					FileUtils.writeFile(lyricsFile, lyricsEditor.getText().toString());
				} catch (Exception lyricsException) {
					// A failed write is logged and the screen stays open, so the edits are kept
					// and RESULT_OK is not reported.
					Logger.error("error write lyric file edit: " + lyricsException.getMessage());
					return;
				}
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						lyricsEditor.getWindowToken(), 0);
				setResult(RESULT_OK);
				finish();
			}
		});
		// Not cancelable, so only Cancel or Yes closes the dialog.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
