/*
 * Shows the songs of one playlist, folder, artist or album, chosen by the "type" and "name" intent
 * extras, and starts playback from that list. onCreate fills the song lists and header, sets the
 * favorite toggle, and wires the adapter and playback buttons. While the screen is started, a
 * handler tick refreshes the mini player's progress. Four local broadcast receivers and event-bus
 * actions keep the mini player and the popup backdrop current. Playback goes through
 * PlaybackController, and each start also writes the folder name, folder type and song id to the
 * Setting instance.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.HomeBottomBarCenter;
import com.ixvodex.media.view.IVFilterColor;

import app.base.ThemeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import app.adapter.AudioListAdapter2;

import app.adapter.AudioListener;

import transform.ImageTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.request.RequestOptions;

import app.media.util.PlaybackController;

import app.data.Playlist;
import app.data.Setting;

import model.MediaGroup;

import app.popup.MediaPopups;

import common.ActionEvent;
import artwork.ArtworkUtils;
import util.ItemSpacingDecoration;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.billing.ScreenSize;
import util.FileUtils;
import util.Logger;

public class ListMusicActivity extends ThemeActivity {

	private ImageView favoriteButton;
	private TextView folderNameView, folderSizeView;
	private RecyclerView songsRecycler;

	private View popupBackground;
	private Playlist playlist;
	private AudioListAdapter2 musicAdapter;
	private MediaGroup listInfo;
	private HomeBottomBarCenter bottomBar;
	private ImageView artView, prevButton, nextButton, playAllButton;
	private IVFilterColor shuffleButton;
	private App mediaApp;
	/**
	 * The raw "name" extra: the playlist id as text for type 0, the folder path for type 1, or the
	 * artist or album name for types 2 and 3. title holds the text shown in the header.
	 */
	private String itemName;
	private Setting playbackPrefs;
	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					long next = refreshProgress();
					scheduleProgressUpdate(next);
				}
				break;

				case 2: {
					new AlertDialog.Builder(activity).setTitle(getString(R.string.service_start_error_title)).setMessage(getString(R.string.service_start_error_msg)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					}).setCancelable(false).show();
				}
				break;
			}
		}
	};
	/**
	 * 0 playlist, 1 folder, 2 artist, 3 album, as handled by the switch in onCreate; it also picks
	 * the favorite playlist id and what the adapter is told.
	 */
	private int listType = 0;
	/**
	 * Prefix for the count line; when empty, the line shows only the count and the item word.
	 */
	private String sizeLabel = "";
	private String title = "";
	/**
	 * Full source list, used by play-all and shuffle. displayedSongs is the adapter's own list and
	 * is what song clicks index into; both get the same songs here.
	 */
	private ArrayList<AudioData> songs = new ArrayList<>();
	private ArrayList<AudioData> displayedSongs = new ArrayList<>();
	/**
	 * Guards slideBottomBar so a second slide is ignored until the running one reports its end.
	 */
	private boolean isAnimating = false;

	/**
	 * Drops any queued tick before sending the new one, so at most one progress message is
	 * pending. Nothing is queued once isStopped is true.
	 */
	private void scheduleProgressUpdate(long delay) {
		if (!isStopped) {
			Message msg = progressHandler.obtainMessage(1);
			progressHandler.removeMessages(1);
			progressHandler.sendMessageDelayed(msg, delay);
		}
	}

	/**
	 * Returns the delay in ms before the next tick, 1000 on every path. Failures while reading
	 * position or duration are swallowed so the ticking goes on.
	 */
	private long refreshProgress() {
		try {
			if (MediaPlaybackService.instance == null) {
				return 1000;
			}

			bottomBar.setProgress(PlaybackController.getPosition(), PlaybackController.getDuration());
		} catch (Exception ignored) {

		}
		return 1000;
	}

	/**
	 * Picks the header art from the playlist field (type 0) or from listInfo (types 1 to 3);
	 * onCreate sets at most one of them. With neither set, nothing is loaded.
	 */
	private void loadArtwork() {
		if (artView == null) {
			return;
		}
		if (playlist != null) {
			// With no album art path, the playlist's own thumbnail is used if it is still usable;
			// otherwise the song icon is tinted with the accent color.
			if (TextUtils.isEmpty(playlist.getAlbumArt())) {
				Bitmap bm = playlist.getThumbnail(this);
				if (bm != null && !bm.isRecycled()) {
					Glide.with(this).load(bm).apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0))).into(artView);
				} else {
					artView.setImageResource(R.drawable.ext_ic_song);
					artView.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
				}
			} else {
				RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(playlist.getAlbumArt());
				RequestOptions.placeholderOf(R.drawable.ext_ic_song);
				requestBuilder.apply(RequestOptions.bitmapTransform(new ImageTransformation(ArtworkUtils.getBitmapPool(), 0))).into(artView);
			}
		}
		// Type 1 always shows the tinted folder icon. Types 2 and 3 first try a png cached under
		// the app files dir at img/ext_artist_<name>.png or img/ext_album_<name>.png.
		if (listInfo != null) {
			if (listInfo.getType() == 1) {
				artView.setImageResource(R.drawable.ext_ic_song_folder);
				artView.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
			} else if (listInfo.getType() == 2) {
				String path = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_artist_" + itemName + ".png";
				File file = new File(path);
				if (file.exists()) {
					// skipMemoryCache keeps a rewritten png file from being served stale from
					// memory; the default art file for the name loads as a thumbnail first.
					Glide.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).thumbnail(Glide.with(this).load(ArtworkUtils.getDefaultArtFile(itemName))).into(artView);
				} else {
					// With no cached file, the art path is looked up by name in the DataHolderNew
					// map. A missing key gives a null model, and the default thumbnail request is
					// still attached.
					Glide.with(this).load(DataHolderNew.getFolderArtByArtist().get(itemName)).thumbnail(Glide.with(this).load(ArtworkUtils.getDefaultArtFile(itemName))).into(artView);
				}
			} else if (listInfo.getType() == 3) {
				String path = ScreenSize.getContext().getFilesDir().getPath() + "/img/ext_album_" + itemName + ".png";
				File file = new File(path);
				if (file.exists()) {
					Glide.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).thumbnail(Glide.with(this).load(ArtworkUtils.getDefaultArtFile(itemName))).into(artView);
				} else {
					Glide.with(this).load(DataHolderNew.getFolderArtByAlbum().get(itemName)).thumbnail(Glide.with(this).load(ArtworkUtils.getDefaultArtFile(itemName))).into(artView);
				}
			}
		}
	}

	/**
	 * Moves the shuffle button, not the bar itself. true brings it back to translationY 0; false
	 * pushes it down by 68dp plus the current subPlayerLayout height. Each direction returns early
	 * if the button is already in place, so repeated scroll events start no new animation.
	 */
	private void slideBottomBar(boolean isShowing) {
		if (isAnimating) {
			return;
		}
		if (isShowing) {
			if (shuffleButton.getTranslationY() == 0) {
				return;
			}
			isAnimating = true;
			shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			}).start();
		} else {
			if (shuffleButton.getTranslationY() != 0) {
				return;
			}
			isAnimating = true;
			// Example: with 68dp at 204px and a 150px sub-player, the button ends 354px below its
			// rest position.
			shuffleButton.animate().translationY(FileUtils.dpToPx(activity, 68) + findViewById(R.id.subPlayerLayout).getHeight()).setDuration(400).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					isAnimating = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			}).start();
		}
	}

	/**
	 * ignorePlaybackStatus is passed straight to bindAudio: onResume passes true, the broadcast
	 * receivers false. Rotation stops when no service exists or nothing is playing.
	 */
	private void updateBottomBar(boolean ignorePlaybackStatus) {
		try {
			if (MediaPlaybackService.instance == null) {
				bottomBar.stopRotation();
				return;
			}
			if (bottomBar == null) {
				return;
			}
			if (!PlaybackController.isPlaying()) {
				bottomBar.stopRotation();
			}
		} catch (Exception ignored) {
			return;
		}
		try {
			// The song is looked up by the controller's current id. If that throws, the id stored
			// in the settings is tried, and if that throws too only the rotation is stopped.
			AudioData audio = DataHolderNew.listMusicById.get(PlaybackController.getCurrentAudioId());
			bottomBar.bindAudio(audio, ignorePlaybackStatus, PlaybackController.isPlaying());
		} catch (Exception ignored) {
			// fall back to the last song stored in the settings
			try {
				AudioData audio = DataHolderNew.listMusicById.get(playbackPrefs.currentSong);
				bottomBar.bindAudio(audio, ignorePlaybackStatus, PlaybackController.isPlaying());
			} catch (Exception ignored2) {
				try {
					bottomBar.stopRotation();
				} catch (Exception ignored3) {

				}
			}
		}
	}

	@Override
	public void applyBackground() {
		super.applyBackground();
		if (musicAdapter != null) {
			musicAdapter.notifyDataSetChanged();
		}
		loadArtwork();
	}

	@Override
	public ArrayList<IVFilterColor> getFilterColors() {
		ArrayList<IVFilterColor> colors = new ArrayList<>();
		colors.add(shuffleButton);
		return colors;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 123 reloads both lists from the playlist and redraws the count and rows. It
		// only applies to type 0, the one type that sets the playlist field.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 123 && playlist != null) {
			songs.clear();
			songs.addAll(playlist.getTracks());
			displayedSongs.clear();
			displayedSongs.addAll(songs);
			try {
				// Count line format: sizeLabel + " - " + count + " " + item word. With an empty
				// sizeLabel, only the count and the word are shown.
				folderSizeView.setText((sizeLabel.isEmpty() ? "" : (sizeLabel + " - ")) + displayedSongs.size() + " " + getString(R.string.list_music_size_item));
			} catch (Exception ignored) {

			}
			if (musicAdapter != null) {
				musicAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A back press that closes an open MediaPopups popup is consumed and the screen stays.
		if (MediaPopups.dismissPopup()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_list_music);
		artView = (ImageView) findViewById(R.id.fragment_list_music_ivArt);
		favoriteButton = (ImageView) findViewById(R.id.fragment_list_music_ivFavorite);
		popupBackground = findViewById(R.id.fragment_list_music_bgPopupWindow);
		shuffleButton = (IVFilterColor) findViewById(R.id.fragment_list_music_ivShuffle);
		mediaApp = app;
		playbackPrefs = Setting.getInstance(mediaApp.database.settingDao());
		folderSizeView = (TextView) findViewById(R.id.tvListFolderSize);
		songsRecycler = (RecyclerView) findViewById(R.id.listMusicFile);
		folderNameView = (TextView) findViewById(R.id.tvListFolderName);
		bottomBar = (HomeBottomBarCenter) findViewById(R.id.imgSubAlbum);
		prevButton = (ImageView) findViewById(R.id.btnSubPrev);
		nextButton = (ImageView) findViewById(R.id.btnSubNext);
		playAllButton = (ImageView) findViewById(R.id.listPlayAllBtn);
		// Without extras there is nothing to list, so the screen finishes at once.
		if (getIntent().getExtras() != null) {
			listType = getIntent().getExtras().getInt("type");
			title = getIntent().getExtras().getString("name");
			itemName = title;
			// Any exception in the switch, for example a missing map entry or a playlist id that
			// does not parse, is swallowed. The screen then opens with whatever was filled before
			// the failure.
			try {
				// favorite folders, artists and albums live in the playlists with ids -3, -1 and -2
				switch (listType) {
					case 0:
						sizeLabel = getString(R.string.list_music_size_playlist);
						// For the name "$$$" no playlist is loaded, so songs stays empty and the
						// playlist field stays null.
						if (itemName.equals("$$$")) {
							break;
						}
						// The name extra carries the playlist id; the loop keeps the first
						// playlist with that id.
						final long playlistId = Long.parseLong(itemName);
						for (Playlist playlist1 : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), activity)) {
							if (playlist1.getId() == playlistId) {
								playlist = playlist1;
								break;
							}
						}
						songs.addAll(playlist.getTracks());
						title = playlist.name;
						loadArtwork();
						break;
					case 1:
						// This local is in scope for the rest of the switch, so the playlist
						// assignments in cases 1 to 3 set the local, not the field. The field
						// stays null for these types, and loadArtwork uses only the listInfo
						// branch.
						Playlist playlist;
						sizeLabel = getString(R.string.list_music_size_folder);
						songs.addAll(DataHolderNew.listMusicByFolder.get(itemName));
						// The header shows only the last path segment of the folder path, while
						// itemName keeps the full path as the map key.
						title = new File(title).getName();

						listInfo = new MediaGroup();
						listInfo.setName(itemName);
						listInfo.setSongs(DataHolderNew.listMusicByFolder.get(itemName));
						listInfo.setType(1);
						playlist = null;
						// The favorite button is shown only if the folder favorites playlist (id
						// -3) exists; its icon shows whether this folder is already in it.
						for (Playlist playlist2 : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), this)) {
							if (playlist2.getId() == -3) {
								playlist = playlist2;
								break;
							}
						}
						if (playlist != null) {
							favoriteButton.setVisibility(View.VISIBLE);
							if (playlist.hasExtItem(this, itemName)) {
								favoriteButton.setImageResource(R.drawable.ext_ic_favorite_circle);
							} else {
								favoriteButton.setImageResource(R.drawable.ext_ic_favorite_border_circle);
							}
						} else {
							favoriteButton.setVisibility(View.GONE);
						}
						loadArtwork();
						break;
					case 2:
						sizeLabel = getString(R.string.list_music_size_artist);
						songs.addAll(DataHolderNew.listMusicByArtist.get(itemName));
						listInfo = new MediaGroup();
						listInfo.setName(itemName);
						listInfo.setSongs(DataHolderNew.listMusicByArtist.get(itemName));
						listInfo.setType(2);
						playlist = null;
						// Same favorite check as the folder case, using the artist favorites
						// playlist (id -1).
						for (Playlist playlist2 : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), this)) {
							if (playlist2.getId() == -1) {
								playlist = playlist2;
								break;
							}
						}
						if (playlist != null) {
							favoriteButton.setVisibility(View.VISIBLE);
							if (playlist.hasExtItem(this, itemName)) {
								favoriteButton.setImageResource(R.drawable.ext_ic_favorite_circle);
							} else {
								favoriteButton.setImageResource(R.drawable.ext_ic_favorite_border_circle);
							}
						} else {
							favoriteButton.setVisibility(View.GONE);
						}
						loadArtwork();
						break;
					case 3:
						sizeLabel = getString(R.string.list_music_size_album);
						songs.addAll(DataHolderNew.listMusicByAlbum.get(itemName));
						listInfo = new MediaGroup();
						listInfo.setName(itemName);
						listInfo.setSongs(DataHolderNew.getListMusicByAlbum().get(itemName));
						listInfo.setType(3);
						playlist = null;
						// Same favorite check, using the album favorites playlist (id -2).
						for (Playlist playlist2 : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), this)) {
							if (playlist2.getId() == -2) {
								playlist = playlist2;
								break;
							}
						}
						if (playlist != null) {
							favoriteButton.setVisibility(View.VISIBLE);
							if (playlist.hasExtItem(this, itemName)) {
								favoriteButton.setImageResource(R.drawable.ext_ic_favorite_circle);
							} else {
								favoriteButton.setImageResource(R.drawable.ext_ic_favorite_border_circle);
							}
						} else {
							favoriteButton.setVisibility(View.GONE);
						}
						loadArtwork();
						break;
				}
			} catch (Exception ignored) {

			}
			displayedSongs.addAll(songs);
			favoriteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 0 has no favorite toggle. Types 1, 2 and 3 map to playlist ids -3, -1
					// and -2.
					if (listType != 2 && listType != 3 && listType != 1) {
						return;
					}
					Playlist playlist2 = null;
					final long playlistId = listType == 1 ? -3 : (listType == 2 ? -1 : -2);
					for (Playlist playlist1 : Playlist.loadAllPlaylists(mediaApp.database.playlistDao(), ListMusicActivity.this)) {
						if (playlist1.getId() == playlistId) {
							playlist2 = playlist1;
							break;
						}
					}
					if (playlist2 != null) {
						// The icon is switched before the playlist is changed. If the favorite
						// playlist is not found, the click does nothing.
						if (playlist2.hasExtItem(ListMusicActivity.this, itemName)) {
							favoriteButton.setImageResource(R.drawable.ext_ic_favorite_border_circle);
							playlist2.removeExtItem(ListMusicActivity.this, itemName);

							if (playlistId == -1) {
								Toast.makeText(activity, getString(R.string.list_item234_popup_love_msg_remove_artist), Toast.LENGTH_SHORT).show();
							} else if (playlistId == -2) {
								Toast.makeText(activity, getString(R.string.list_item234_popup_love_msg_remove_album), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, getString(R.string.list_item234_popup_love_msg_remove_folder), Toast.LENGTH_SHORT).show();
							}
						} else {
							favoriteButton.setImageResource(R.drawable.ext_ic_favorite_circle);
							playlist2.addExtItem(ListMusicActivity.this, itemName);

							if (playlistId == -1) {
								Toast.makeText(activity, getString(R.string.list_item234_popup_love_msg_add_artist), Toast.LENGTH_SHORT).show();
							} else if (playlistId == -2) {
								Toast.makeText(activity, getString(R.string.list_item234_popup_love_msg_add_album), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, getString(R.string.list_item234_popup_love_msg_add_folder), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});

			musicAdapter = new AudioListAdapter2(listType, activity, displayedSongs, new AudioListener() {
				@Override
				public void onSongClick(AudioData selectedAudio) {
					try {
						// Builds the queue from displayedSongs and finds the clicked song's index.
						// Example: ids [5, 9, 12] with 9 clicked gives position 1. With no id
						// match, position stays 0.
						long[] listId = new long[displayedSongs.size()];
						int position = 0;
						for (int i = 0; i < listId.length; i++) {
							listId[i] = displayedSongs.get(i).getId();
							if (listId[i] == selectedAudio.getId()) {
								position = i;
							}
						}
						PlaybackController.playFromList(ListMusicActivity.this, listId, position);

						// The list identity and song id are stored after playback starts.
						playbackPrefs.setCurrentFolderName(itemName);
						playbackPrefs.setCurrentFolderType(listType);
						playbackPrefs.setCurrentSong(listId[position]);
					} catch (Exception ignored) {

					}
				}

				@Override
				public void onSongMoreClick(final AudioData audio) {
					// The final flag allows removal from a playlist only for type 0.
					MediaPopups.showLocalPopup(activity, audio, songsRecycler, new MediaPopups.LocalCallback() {
						@Override
						public void onArtworkReset() {
							if (musicAdapter != null) {
								musicAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onDelete() {
							// onDelete removes the song from the stored playlist by its index in
							// the tracks, then from both local lists. It is skipped for
							// non-playlist lists and for the "$$$" list.
							if (listType != 0) {
								return;
							}
							if (itemName.equals("$$$")) {
								return;
							}
							int index = playlist.getTracks().indexOf(audio);
							playlist.removeSongAt(index);
							displayedSongs.remove(audio);
							songs.remove(audio);
							musicAdapter.notifyDataSetChanged();
							try {
								folderSizeView.setText((sizeLabel.isEmpty() ? "" : (sizeLabel + " - ")) + displayedSongs.size() + " " + getString(R.string.list_music_size_item));
							} catch (Exception ignored) {

							}
						}

						@Override
						public void onDeleted() {
							// onDeleted, unlike onDelete, drops the song from both lists for every
							// list type.
							try {
								displayedSongs.remove(audio);
								songs.remove(audio);
								musicAdapter.notifyDataSetChanged();
								folderSizeView.setText((sizeLabel.isEmpty() ? "" : (sizeLabel + " - ")) + displayedSongs.size() + " " + getString(R.string.list_music_size_item));
							} catch (Exception ignored) {

							}
						}
					}, listType == 0);
				}

				@Override
				public void onArtistClick(AudioData selectedAudio) {
					// Opens a new screen of this class as an artist list for the song's artist.
					// When this screen already lists an artist, the tap is ignored.
					if (listType != 2) {
						Intent intent = new Intent(activity, ListMusicActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("name", selectedAudio.getArtist());
						startActivity(intent);
					}
				}
			});
			songsRecycler.setLayoutManager(new LinearLayoutManager(activity));
			songsRecycler.addItemDecoration(new ItemSpacingDecoration(activity));
			songsRecycler.setAdapter(musicAdapter);
			folderNameView.setText(title);
			// On first draw the mini player binds App.currentAudio only if a service exists and is
			// playing; otherwise rotation is stopped.
			if (displayedSongs != null) {
				folderSizeView.setText((sizeLabel.isEmpty() ? "" : (sizeLabel + " - ")) + displayedSongs.size() + " " + getString(R.string.list_music_size_item));
			}
			folderNameView.setTypeface(BaseTypeface.getInstance().getMedium());
			folderSizeView.setTypeface(BaseTypeface.getInstance().getRegular());
			try {
				if (MediaPlaybackService.instance != null) {
					if (PlaybackController.isPlaying()) {
						bottomBar.bindAudio(mediaApp.currentAudio, true, true);
					} else {
						bottomBar.stopRotation();
					}
				} else {
					bottomBar.stopRotation();
				}
			} catch (Exception ignored) {

			}
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isClickAllowed gates next, previous, play-all and shuffle.
					if (ArtworkUtils.isClickAllowed()) {
						PlaybackController.playNext(ListMusicActivity.this);
					}
				}
			});

			prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ArtworkUtils.isClickAllowed()) {
						try {
							if (MediaPlaybackService.instance != null) {
								PlaybackController.playPrevious(ListMusicActivity.this);
							} else {
								bottomBar.stopRotation();
							}
						} catch (Exception ignored) {

						}
					}
				}
			});

			findViewById(R.id.subPlayerLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(activity, PlayerActivity.class));
				}
			});

			bottomBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(activity, PlayerActivity.class));
				}
			});

			playAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ArtworkUtils.isClickAllowed()) {
						// Play-all queues songs, not displayedSongs, in order from index 0 and
						// records the first id.
						if (songs != null && songs.size() > 0) {
							try {
								long[] listId = new long[songs.size()];
								for (int i = 0; i < listId.length; i++) {
									listId[i] = songs.get(i).getId();
								}
								PlaybackController.playFromList(ListMusicActivity.this, listId, 0);
								playbackPrefs.setCurrentFolderName(itemName);
								playbackPrefs.setCurrentFolderType(listType);
								playbackPrefs.setCurrentSong(listId[0]);
							} catch (Exception ingored) {

							}
						}
					}
				}
			});

			songsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// Scrolling down (dy > 0) slides the button away. Any other value, including
					// 0, brings it back.
					if (dy > 0) {
						slideBottomBar(false);
					} else {
						slideBottomBar(true);
					}
				}
			});

			shuffleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ArtworkUtils.isClickAllowed()) {
						try {
							Setting playbackSettings = Setting.getInstance(mediaApp.database.settingDao());
							if (songs != null && songs.size() > 0) {
								long[] listId = new long[songs.size()];
								for (int i = 0; i < listId.length; i++) {
									listId[i] = songs.get(i).getId();
								}
								// nextInt(length) gives an index in [0, length). Example: 8 songs
								// give 0 to 7, and the queue keeps list order from that start.
								int pos = new Random().nextInt(listId.length);
								PlaybackController.playFromList(ListMusicActivity.this, listId, pos);
								playbackSettings.setCurrentFolderType(listType);
								playbackSettings.setCurrentFolderName(itemName);
								playbackSettings.setCurrentSong(listId[pos]);
							}
						} catch (Exception ignored) {

						}
					}
				}
			});
		} else {
			finish();
		}
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ActionEvent event) {
		// Only the two popup actions are handled here; any error is logged, not thrown.
		super.onMessageEvent(event);
		try {
			switch (event.getAction()) {
				case "action_list_file_open_popup": {
					popupBackground.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							// The backdrop becomes visible when the fade-in starts and is hidden
							// only after the fade-out ends, so both fades can be seen.
							popupBackground.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {

						}
					}).start();
				}
				break;

				case "action_list_file_close_popup": {
					popupBackground.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							popupBackground.setVisibility(View.GONE);
						}
					}).start();
				}
				break;
			}
		} catch (Exception e) {
			Logger.log("error event bus playerActivity result: " + e.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding with true on resume updates the bar for changes made while this screen was
		// hidden; rows are redrawn too.
		if (MediaPlaybackService.instance != null) {
			updateBottomBar(true);
		}
		if (musicAdapter != null) {
			musicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStopped = false;
		// One refresh runs at once, and its returned 1000ms delay schedules the next tick.
		scheduleProgressUpdate(refreshProgress());
		// Play, pause, next and previous broadcasts each rebind the mini player; onStop
		// unregisters all four.
		LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(nextReceiver, new IntentFilter("com.android.music.musicservicecommand.next"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(previousReceiver, new IntentFilter("com.android.music.musicservicecommand.previous"));
	}

	@Override
	protected void onStop() {
		isStopped = false;
		// Dropping the pending tick stops the progress loop until onStart queues a new one.
		progressHandler.removeMessages(1);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(pauseReceiver);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(nextReceiver);
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(previousReceiver);
		super.onStop();
	}

	/**
	 * Checked by scheduleProgressUpdate before it queues a tick.
	 */
	private boolean isStopped = false;
	/**
	 * The four receivers below share one action: rebinding the mini player with
	 * ignorePlaybackStatus false.
	 */
	private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBottomBar(false);
		}
	};
	private BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBottomBar(false);
		}
	};
	private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBottomBar(false);
		}
	};
	private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateBottomBar(false);
		}
	};
}
