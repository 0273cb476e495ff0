/*
 * Drive-mode playback screen: onCreate binds large favorite, repeat, previous, play/pause and next
 * controls to PlaybackController and the stored Setting. onResume and a local play broadcast
 * refresh the title, artist, favorite icon and play/pause icon from the current audio id looked up
 * in DataHolderNew.listMusicById. A main-looper Handler started in onPostCreate pushes position
 * and duration into the center bar each second until onDestroy clears it. The two receivers are
 * registered in onStart and unregistered in onStop, so icon updates arrive only while the screen
 * is started.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.media.MediaData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.HomeBottomBarCenter;

import java.util.Arrays;
import java.util.List;

import artwork.ArtworkUtils;
import app.base.ThemeActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.data.Playlist;
import app.data.Setting;
import app.media.util.PlaybackController;

public class DriveModeActivity extends ThemeActivity {
	private App mediaApp;
	private ImageView favoriteImage, repeatImage;
	private TextViewExt titleText, artistText;
	private ImageView prevButton;
	private HomeBottomBarCenter bottomBarCenter;
	private ImageView nextButton;
	/**
	 * Null until onPostCreate and set back to null in onDestroy; progressUpdater reads it to
	 * decide whether to run again.
	 */
	private Handler progressHandler;
	/**
	 * Shared with the repeat click handler, whose stored repeatMode decides both the starting icon
	 * and the next mode.
	 */
	private Setting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive_mode);
		favoriteImage = (ImageView) findViewById(R.id.activity_drive_mode_ivFavorite);
		repeatImage = (ImageView) findViewById(R.id.activity_drive_mode_ivRepeat);
		titleText = (TextViewExt) findViewById(R.id.activity_drive_mode_tvTitle);
		artistText = (TextViewExt) findViewById(R.id.activity_drive_mode_tvArtist);
		prevButton = (ImageView) findViewById(R.id.activity_drive_mode_ivPrev);
		bottomBarCenter = (HomeBottomBarCenter) findViewById(R.id.activity_drive_mode_ivPlay);
		nextButton = (ImageView) findViewById(R.id.activity_drive_mode_ivNext);
		// `app` and `activity` come from ThemeActivity; mediaApp must be set before the Setting
		// lookup below reads its database.
		mediaApp = app;
		setting = Setting.getInstance(mediaApp.database.settingDao());
		try {
			Setting.getInstance(mediaApp.database.settingDao());
		} catch (Exception e) {
		}

		findViewById(R.id.activity_drive_mode_actionbar_ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.activity_drive_mode_actionbar_ivPlaying).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PlayingListActicity.class);
				startActivity(intent);
			}
		});

		favoriteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception in the toggle, for example when the lookup yields no audio and
				// getId is called on it, is swallowed before the toast and icon change, so the tap
				// has no visible effect.
				try {
					MediaData audio = DataHolderNew.listMusicById.get(PlaybackController.getCurrentAudioId());
					String idsString = mediaApp.database.playlistDao().getFavoriteIds();
					if (!TextUtils.isEmpty(idsString)) {
						// Favorite ids come back as one joined string; membership is tested on its
						// split pieces against the id as text, so id 42 matches only the exact
						// piece "42", not "142".
						List<String> ids = Arrays.asList(idsString.split("\u00a5\u00a5"));
						if (ids.contains("" + audio.getId())) {
							// remove
							Playlist playlist;
							// Already a favorite: the song is removed from the first playlist
							// whose name equals the localized favorite name; the break leaves any
							// later playlist with that name untouched.
							List<Playlist> playlists = Playlist.loadAllPlaylists(mediaApp.database.playlistDao(),
									activity);
							for (Playlist i : playlists) {
								playlist = i;
								if (playlist.getName().equals(activity.getString(R.string.playlist_name_favorite))) {
									playlist.removeSong(audio.getId());
									break;
								}
							}
							Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_love_msg_remove),
									Toast.LENGTH_SHORT).show();
							favoriteImage.setImageResource(R.drawable.drive_mode_favorite_unselect);
						} else {
							// add
							Playlist playlist;
							// Not yet a favorite: the song is added to the first playlist named as
							// the favorite one; the toast and selected icon follow whether or not
							// such a playlist was found.
							List<Playlist> playlists;
							playlists = Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), activity);
							for (Playlist i : playlists) {
								playlist = i;
								if (playlist.getName().equals(activity.getString(R.string.playlist_name_favorite))) {
									playlist.addSong(audio.getId());
									break;
								}
							}
							Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_love_msg),
									Toast.LENGTH_SHORT).show();
							favoriteImage.setImageResource(R.drawable.drive_mode_favorite_selected);
							favoriteImage.clearColorFilter();
						}
					} else {
						// add
						Playlist playlist;
						// A null or empty id string means nothing is a favorite yet, so this path
						// always adds.
						List<Playlist> playlists;
						playlists = Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), activity);
						for (Playlist i : playlists) {
							playlist = i;
							if (playlist.getName().equals(activity.getString(R.string.playlist_name_favorite))) {
								playlist.addSong(audio.getId());
								break;
							}
						}
						Toast.makeText(activity, activity.getString(R.string.list_audio_library_popup_love_msg),
								Toast.LENGTH_SHORT).show();
						favoriteImage.setImageResource(R.drawable.drive_mode_favorite_selected);
						favoriteImage.clearColorFilter();
					}
				} catch (Exception e) {
				}
			}
		});

		// The initial icon follows the stored mode: 0 none, 1 one, 2 all; any other value shows
		// the none icon.
		switch (setting.repeatMode) {
		case 0:
			repeatImage.setImageResource(R.drawable.drive_mode_repeate_none);
			break;
		case 1:
			repeatImage.setImageResource(R.drawable.drive_mode_repeate_one);
			break;
		case 2:
			repeatImage.setImageResource(R.drawable.drive_mode_repeate_all);
			break;
		default:
			repeatImage.setImageResource(R.drawable.drive_mode_repeate_none);
			break;
		}

		repeatImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Cycles 0 → 1 → 2 → 0, and any value other than 1 or 2 falls to default and
					// becomes 1; for example a stored 2 sets the player and the Setting to 0.
					// Icon, player and Setting are all updated so the next tap starts from the new
					// mode.
					switch (setting.repeatMode) {
					case 1:
						repeatImage.setImageResource(R.drawable.ext_ic_media_loop_all);
						PlaybackController.setRepeatMode(DriveModeActivity.this, 2);
						setting.setRepeatMode(2);
						break;
					case 2:
						repeatImage.setImageResource(R.drawable.ext_ic_media_no_loop);
						PlaybackController.setRepeatMode(DriveModeActivity.this, 0);
						setting.setRepeatMode(0);
						break;
					default:
						repeatImage.setImageResource(R.drawable.ext_ic_media_loop_one);
						PlaybackController.setRepeatMode(DriveModeActivity.this, 1);
						setting.setRepeatMode(1);
						break;
					}
				} catch (Exception e) {
				}
			}
		});
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ArtworkUtils.isClickAllowed returns false the tap is ignored.
				if (!ArtworkUtils.isClickAllowed())
					return;
				PlaybackController.playPrevious(DriveModeActivity.this);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ArtworkUtils.isClickAllowed())
					return;
				PlaybackController.playNext(DriveModeActivity.this);
			}
		});
		bottomBarCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the playback state changes here; the button icon is switched later by the
				// play and pause receivers.
				if (PlaybackController.isPlaying())
					PlaybackController.pause(DriveModeActivity.this);
				else
					PlaybackController.play(DriveModeActivity.this);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressHandler != null) {
			// Drops the pending progressUpdater post; nulling the field also stops a run already
			// under way from posting itself again.
			progressHandler.removeCallbacksAndMessages(null);
			progressHandler = null;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		progressHandler = new Handler(Looper.getMainLooper());
		// The first update runs at once, then every 1000 ms on the main thread, where views may be
		// touched.
		progressHandler.post(progressUpdater);
	}

	// Refreshes the playback progress once a second while the handler is alive
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			try {
				// Errors reading position or duration are ignored so the loop keeps going.
				bottomBarCenter.setProgress(PlaybackController.getPosition(), PlaybackController.getDuration());
			} catch (Exception e) {

			}
			// The loop reschedules itself only while progressHandler is set, so onDestroy clearing it is
			// what stops it.
			if (progressHandler != null)
				progressHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// With no playback service instance the refresh is skipped and the views keep what
			// they already show.
			if (MediaPlaybackService.instance == null) {
				return;
			}
			AudioData audio = DataHolderNew.listMusicById.get(PlaybackController.getCurrentAudioId());
			String idsString = mediaApp.database.playlistDao().getFavoriteIds();
			// Same favorite test as the click handler; a missing audio throws at getId and the
			// catch leaves title, artist and icons unchanged.
			if (!TextUtils.isEmpty(idsString)) {
				List<String> ids = Arrays.asList(idsString.split("\u00a5\u00a5"));
				if (ids.contains("" + audio.getId())) {
					favoriteImage.setImageResource(R.drawable.drive_mode_favorite_selected);
					favoriteImage.clearColorFilter();
				} else {
					favoriteImage.setImageResource(R.drawable.drive_mode_favorite_unselect);
				}
			} else {
				favoriteImage.setImageResource(R.drawable.drive_mode_favorite_unselect);
			}
			titleText.setText(audio.getDisplayName());
			artistText.setText(audio.getArtist());

			if (PlaybackController.isPlaying()) {
				bottomBarCenter.setIcon(R.drawable.drive_mode_ic_pause);
			} else {
				bottomBarCenter.setIcon(R.drawable.drive_mode_ic_play);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// LocalBroadcastManager delivers only broadcasts sent through it within this process, so
		// these receivers react to in-app intents with these two actions.
		LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart so the receivers are registered only while the screen is started;
		// any exception here is ignored.
		try {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(pauseReceiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver playReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Refreshes favorite icon, title and artist for the current id as onResume does,
				// then shows the pause icon because playback has started.
				AudioData audio = DataHolderNew.listMusicById.get(PlaybackController.getCurrentAudioId());
				String idsString = mediaApp.database.playlistDao().getFavoriteIds();
				if (!TextUtils.isEmpty(idsString)) {
					List<String> ids = Arrays.asList(idsString.split("\u00a5\u00a5"));
					if (ids.contains("" + audio.getId())) {
						favoriteImage.setImageResource(R.drawable.drive_mode_favorite_selected);
						favoriteImage.clearColorFilter();
					} else {
						favoriteImage.setImageResource(R.drawable.drive_mode_favorite_unselect);
					}
				} else {
					favoriteImage.setImageResource(R.drawable.drive_mode_favorite_unselect);
				}
				titleText.setText(audio.getDisplayName());
				artistText.setText(audio.getArtist());
				if (bottomBarCenter != null)
					bottomBarCenter.setIcon(R.drawable.drive_mode_ic_pause);
			} catch (Exception e) {
			}
		}
	};

	private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the play/pause icon changes; title, artist and favorite state stay as they
			// were.
			if (bottomBarCenter != null)
				bottomBarCenter.setIcon(R.drawable.drive_mode_ic_play);
		}
	};
}
