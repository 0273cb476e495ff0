/*
 * Runs the home screen of a music player: a five-page ViewPager of library, playlist, album,
 * artist and history lists under a TabLayout, plus action bar buttons and a mini player bar. A
 * click on a list item becomes an array of audio ids and a start index, which goes to
 * PlaybackController; the list's source is then stored in the app repository. While the fragment
 * is started, a Handler ticks every second to copy the playback position into the mini player, and
 * onStop ends that loop. EventBus events are received from onStart until onDestroy and refresh
 * pages, fade the popup backdrop or switch tabs. Views are inflated once and the pager is built
 * once, so later onCreateView and onViewCreated calls reuse them.
 */
package app.home;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.AddItem234Activity;
import com.ixvodex.media.activity.AddSongActivity;
import com.ixvodex.media.activity.AlbumActivity;
import com.ixvodex.media.activity.ArtistActivity;
import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.activity.SearchActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.ControlPlayer;
import com.ixvodex.media.view.VPFixed;

import app.data.FavoriteEntity;
import app.data.Playlist;
import app.media.util.PlaybackController;
import common.ActionEvent;
import common.PlayerSettings;
import app.popup.AppSettings;
import app.popup.MediaPopups;
import androidx.core.content.ContextCompat;
import util.Logger;

import ui.home.AlbumsPageView;
import ui.home.ArtistsPageView;
import ui.home.ControlPlayerListener;
import ui.home.FolderListView;
import ui.home.HistoryPageView;
import ui.home.ListenerHostView;
import ui.home.NowPlayingPageView;
import ui.home.OnIdSelectedListener;
import ui.home.PlaylistsPageView;
import ui.home.SongListView;
import ui.home.TutorialCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home fragment.
 */
public class HomeFragment extends MusicControlFragment {

	private ImageView menuButton;
	private ImageView sortButton;
	private ImageView searchButton;
	/**
	 * This is a new wrapper returned by each onCreateView call. The previous wrapper is emptied
	 * first so that rootView can move to the new one.
	 */
	private FrameLayout container;
	/**
	 * Inflated on the first onCreateView and kept for the fragment's life, so the pages and their
	 * state survive when the view is recreated.
	 */
	private View rootView;
	private VPFixed viewPager;
	
	private App app;
	private HomePagerAdapter pagerAdapter;
	/**
	 * Backdrop that the popup open and close events fade in and out. Its alpha and visibility
	 * change together.
	 */
	private View popupBackground;
	private TabLayout tabLayout;

	private ControlPlayer controlPlayer;
	/**
	 * Set by the first onViewCreated so the adapter and listeners are attached to the reused views
	 * only once.
	 */
	private boolean pagerInitialized = false;
	/**
	 * True from onStop until the next onStart. scheduleUpdate checks it so the progress loop
	 * cannot restart while the fragment is stopped.
	 */
	private boolean stopped = false;

	/**
	 * Message 1 is the progress tick, which schedules the next tick itself. Message 2 shows an
	 * error dialog that cannot be cancelled, and its only button finishes the host activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// refreshProgress always returns 1000, so the tick repeats once a second.
					long next = refreshProgress();
					scheduleUpdate(next);
					break;
				case 2:
					new AlertDialog.Builder(getMainActivity())
						.setTitle(getString(R.string.service_start_error_title))
						.setMessage(getString(R.string.service_start_error_msg))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										getMainActivity().finish();
									}
								}).setCancelable(false).show();
					break;
				default:
					break;
			}
		}
	};

	private void scheduleUpdate(long time) {
		if (!stopped) {
			Message msg = handler.obtainMessage(1);
			// Any pending tick is removed before the new one is sent, so at most one tick is
			// queued even when onStart and a running tick both schedule.
			handler.removeMessages(1);
			handler.sendMessageDelayed(msg, time);
		}
	}

	/**
	 * Copies position and duration into the mini player only when the playback service exists.
	 * Exceptions from the controller are swallowed so the loop keeps running. The return value is
	 * the delay in milliseconds before the next tick.
	 */
	private long refreshProgress() {
		try {
			if (MediaPlaybackService.instance != null) {
				long pos = PlaybackController.getPosition();
				long duration = PlaybackController.getDuration();
				controlPlayer.setProgress(pos, duration);
			}
		} catch (Exception e) {
		}
		return 1000L;
	}

	/**
	 * Each transport callback redraws the mini player from the current playback state.
	 */
	@Override
	public void onNext() {
		refresh();
	}

	@Override
	public void onPauseCommand() {
		refresh();
	}

	@Override
	public void onPrevious() {
		refresh();
	}

	@Override
	public void onPlay() {
		refresh();
	}

	/**
	 * Stops the disc rotation when nothing is playing, then binds the current audio together with
	 * the live playing flag. If binding throws, or if there is no service, the bar shows progress
	 * 0 of 1000 with rotation stopped. Before the view exists, controlPlayer is null and nothing
	 * happens.
	 */
	@Override
	public void refresh() {
		try {
			if (controlPlayer != null) {
				if (MediaPlaybackService.instance != null) {
					if (!PlaybackController.isPlaying()) {
						controlPlayer.stopRotation();
					}
					try {
						controlPlayer.bindAudio(app.currentAudio, false, PlaybackController.isPlaying());
					} catch (Exception e) {
						controlPlayer.stopRotation();
						controlPlayer.setProgress(0, 1000);
					}
				} else {
					controlPlayer.stopRotation();
					controlPlayer.setProgress(0, 1000);
				}
			}
		} catch (Exception e) {
			Logger.error("updateInformation fragmentHome " + e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App is read from the application context because the current audio, the database and the
		// repository used below live on it.
		app = (App) getContext().getApplicationContext();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// A View can have only one parent. The old wrapper is emptied so that addView below does
		// not throw IllegalStateException for rootView.
		if (container != null) {
			container.removeAllViews();
			container = null;
		}
		container = new FrameLayout(getActivity());
		// Inflation and view lookups run only the first time. Later calls keep the same views and
		// the pager that onViewCreated built.
		if (rootView == null) {
			popupBackground = (rootView = inflater.inflate(
				R.layout.fragment_home, parent, false)).findViewById(R.id.fragment_home_bgPopupWindow);
			viewPager = (VPFixed) rootView.findViewById(R.id.fragment_home_viewPager);
			menuButton = (ImageView) rootView.findViewById(R.id.fragment_home_actionbar_ivMenu);
			sortButton = (ImageView) rootView.findViewById(R.id.fragment_home_actionbar_ivSort);
			searchButton = (ImageView) rootView.findViewById(R.id.fragment_home_actionbar_ivSearch);
			controlPlayer = (ControlPlayer) rootView.findViewById(R.id.fragment_home_control_player);

			tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_home_tablayout);
		}
		container.addView(rootView);
		return container;
	}

	/**
	 * Handle app-wide events such as theme changes,
	 * popup state and newly generated data.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ActionEvent message) {
		try {
			switch (message.getAction()) {
				//
				// theme changed: refresh every page.
				//
				case "action_change_theme":
					// A theme change redraws the pages through refreshPage with isPageSelected
					// false, the same sequence that onResume runs.
					pagerAdapter.refreshPage(0, false);
					pagerAdapter.refreshPage(1, false);
					pagerAdapter.refreshPage(2, false);
					pagerAdapter.refreshPage(3, false);
					pagerAdapter.refreshPage(4, false);
					pagerAdapter.refreshPage(5, false);
					pagerAdapter.refreshPage(6, false);
					break;
				case "action_list_file_open_popup":
					// Fades the backdrop to full opacity over 400 ms. It is made visible when the
					// animation starts so that the fade can be seen.
					popupBackground
							.animate()
							.setDuration(400)
							.alpha(1)
							.setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(
										Animator animation) {
									popupBackground.setVisibility(View.VISIBLE);
								}

								@Override
								public void onAnimationRepeat(
										Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {

								}

								@Override
								public void onAnimationCancel(
										Animator animation) {

								}
							}).start();
					break;
				case "action_list_file_close_popup":
					// Fades the backdrop to transparent over 400 ms. It is set to GONE only when
					// the fade ends, so it stays on screen while fading.
					popupBackground
							.animate()
							.setDuration(400)
							.alpha(0)
							.setListener(new Animator.AnimatorListener() {

								@Override
								public void onAnimationStart(
										Animator animation) {

								}

								@Override
								public void onAnimationRepeat(
										Animator animation) {

								}

								@Override
								public void onAnimationEnd(Animator animation) {
									popupBackground.setVisibility(View.GONE);
								}

								@Override
								public void onAnimationCancel(
										Animator animation) {

								}
							}).start();
					break;
				case "action_gen_new_data":
					// After new data is generated, reloads the library, album, artist, folder and
					// now-playing views.
					pagerAdapter.getLibraryPage().refresh();
					pagerAdapter.getAlbumPage().reload();
					pagerAdapter.getArtistPage().reload();
					pagerAdapter.getFolderPage().loadFolders();
					pagerAdapter.getNowPlayingPage().refresh();
					break;
				case "action_switch_to_artist_tab":
					// Smooth-scrolls to the artist tab. The page change listener then refreshes
					// that page.
					viewPager.setCurrentItem(pagerAdapter.getArtistTabIndex(), true);
					break;
			}
		} catch (Exception ignored) {
			//
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Every resume refreshes the pages and the mini player. Exceptions raised before the
			// adapter exists are ignored.
			pagerAdapter.refreshPage(0, false);
			pagerAdapter.refreshPage(1, false);
			pagerAdapter.refreshPage(2, false);
			pagerAdapter.refreshPage(3, false);
			pagerAdapter.refreshPage(4, false);
			pagerAdapter.refreshPage(5, false);
			pagerAdapter.refreshPage(6, false);
		} catch (Exception e) {
		}
		refresh();

		// Any media popup still open is dismissed when the screen comes back.
		MediaPopups.dismissPopup();
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		// One progress update runs at once, then the loop continues every second.
		long next = refreshProgress();
		scheduleUpdate(next);
		refresh();

		// onStart runs on each return to the foreground, but registration lasts until onDestroy.
		// The check stops EventBus from throwing on a second register.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		// Setting stopped first stops scheduleUpdate from queuing another tick, and removing
		// message 1 drops the tick that is already pending.
		stopped = true;
		handler.removeMessages(1);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Kept registered while stopped, so data changed on a screen above is redrawn here.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Builds the pager, tabs and action bar the first time
	 * the view is created; later calls reuse them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Because rootView is reused, the adapter and its listeners must not be attached a second
		// time.
		if(pagerInitialized) return;
		pagerInitialized = true;

		pagerAdapter = new HomePagerAdapter(getContext(),
			new ListenerHostView.ItemListener() {
				@Override
				public void onItemClick(AudioData audio, int position, String tag) {
					try {
						long[] list = null;
						switch (position) {
							//
							// playlist or favorites
							//
							case 0: {
								// "$$$" selects the favorites list. Any other tag is parsed as a
								// playlist id; a tag that is not a number throws
								// NumberFormatException, which the outer catch logs, and nothing
								// plays.
								if (tag.equals("$$$")) {
									list = new long[FavoriteEntity.favorites.size()];
									for (int i = 0; i < list.length; i++) {
										list[i] = FavoriteEntity.favorites.get(i).getAudioId();
									}
								} else {
									// Loads every playlist and copies the track ids of the first
									// one whose id matches. If none matches, list stays null.
									List<Playlist> playLists = Playlist.loadAllPlaylists(app.database.playlistDao(), getContext());
									for (Playlist playlist : playLists) {
										if (playlist.getId() == Long.parseLong(tag)) {
											list = new long[playlist.getTracks().size()];
											for (int j = 0; j < list.length; j++) {
												list[j] = playlist.getTracks().get(j).getId();
											}
											break;
										}
									}
								}
							}
							break;
							//
							// use after user clicks on folder song list
							//
							case 1: {
								String folder = tag;
								// A folder with no entry leaves list null, so only the clicked
								// song is queued. The artist and album cases below work the same
								// way.
								if (DataHolderNew.listMusicByFolder.get(folder) == null) {
									break;
								}
								list = new long[DataHolderNew.listMusicByFolder.get(folder).size()];
								for (int i = 0; i < list.length; i++) {
									list[i] = DataHolderNew.listMusicByFolder.get(folder).get(i).getId();
								}
							}
							break;
							//
							// use after user clicks on artist song list
							//
							case 2: {
								String artistName = tag;
								if (DataHolderNew.listMusicByArtist.get(artistName) == null) {
									break;
								}
								list = new long[DataHolderNew.listMusicByArtist.get(artistName).size()];
								for (int i = 0; i < list.length; i++) {
									list[i] = DataHolderNew.listMusicByArtist.get(artistName).get(i).getId();
								}
							}
							break;
							//
							// use after user clicks on album song list
							//
							case 3: {
								String albumName = tag;
								if (DataHolderNew.listMusicByAlbum.get(albumName) == null) {
									break;
								}
								list = new long[DataHolderNew.listMusicByAlbum.get(albumName).size()];
								for (int i = 0; i < list.length; i++) {
									list[i] = DataHolderNew.listMusicByAlbum.get(albumName).get(i).getId();
								}
							}
							break;
							case 4: {
								// Uses the library page's own list, so the queue follows the order
								// that page holds.
								ArrayList<AudioData> audioTabLib = pagerAdapter.getLibraryPage().getListAudioNormal();
								list = new long[audioTabLib.size()];
								for (int i = 0; i < list.length; i++) {
									list[i] = audioTabLib.get(i).getId();
								}
							}
							break;
						}
						// Finds where the clicked song sits in the queue. For example, list {7, 9,
						// 12} with clicked id 9 gives index 1. When no list was built, the queue
						// is just the clicked song.
						int currentIndex = -1;
						if (list != null && list.length > 0) {
							try {
								for (int i = 0; i < list.length; i++) {
									if (list[i] == audio.getId()) {
										currentIndex = i;
										break;
									}
								}
							} catch (Exception ignored) {
								//
							}
						} else {
							list = new long[] { audio.getId() };
						}
						// If the clicked id is not in the list, for example id 5 against {7, 9,
						// 12}, playback starts at index 0, which is id 7.
						if (currentIndex == -1) {
							currentIndex = 0;
						}
						PlaybackController.playFromList(getMainActivity(), list, currentIndex);
						//
						// remember the source of the played list
						app.repository.setCurrentFolderName(tag);
						app.repository.setCurrentFolderType(position);
						app.repository.setCurrentSong(audio.getId());
					} catch (Exception e) {
						Logger.error("error onClick fragment Home: " + e.getMessage());
					}
				}
			}, this);

		viewPager.setAdapter(pagerAdapter);
		// A newly selected page is refreshed with isPageSelected true, which only the album and
		// artist pages receive.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				//
				// load corresponding page data
				//
				pagerAdapter.refreshPage(position, true);
				//
				// show sort button if needed
				//
				if (position == pagerAdapter.getLibraryTabIndex() ||
					position == pagerAdapter.getAlbumTabIndex() ||
					position == pagerAdapter.getArtistTabIndex() ||
					position == pagerAdapter.getFolderTabIndex())
				{
					sortButton.setVisibility(View.VISIBLE);
					/**
					 * @note only the library tab shows the sort
					 * icon; the other tabs show the favorite icon.
					 */
					if (position == pagerAdapter.getLibraryTabIndex()) {
						// The library tab gets the sort icon. The album, artist and folder
						// positions get the favorite icon, because on those tabs the button opens
						// favorites.
						sortButton.setImageResource(R.drawable.ic_sort_white_48dp);
					} else {
						sortButton.setImageResource(R.drawable.ic_favorite_white_48dp);
					}
				} else {
					sortButton.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				//
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				//
			}
		});
		// setupWithViewPager creates one tab per adapter page. It must run before the getTabAt
		// calls below, which would otherwise return null.
		tabLayout.setupWithViewPager(viewPager);

		controlPlayer.setControlPlayerListener(new ControlPlayerListener() {
	        @Override
	        public void onPlayerClick() {
	        	// Opens the full player, sliding it up from the bottom when the fragment still has
	        	// an activity.
	        	startActivity(new Intent(getContext(), PlayerActivity.class));
        		if (getActivity() != null) {
	        		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.anim_nothing);
	        	}
	        }
	    });

	    /**
	     * ACTIONBAR
	     */
	    menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMainActivity().toggleDrawer();
				}
			});

	    searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent searchIntent = new Intent(getContext(), SearchActivityNew.class);
					// toTabPosition returns the pager index unchanged, so SearchActivityNew
					// receives a value from 0 to 4.
					searchIntent.putExtra("position", pagerAdapter.toTabPosition(viewPager.getCurrentItem()));
					startActivity(searchIntent);
				}
			});

		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * Sort button acts as a favorite when user is
				 * on the tab of album, artist or folder.
				 */
				if (viewPager.getCurrentItem() == pagerAdapter.getAlbumTabIndex()) {
					// Each favorites intent carries favoritePlaylist true to the target activity.
					Intent in = new Intent(getContext(), AlbumActivity.class);
					in.putExtra("favoritePlaylist", true);
					startActivity(in);
				}
				else if (viewPager.getCurrentItem() == pagerAdapter.getArtistTabIndex()) {
					Intent in = new Intent(getContext(), ArtistActivity.class);
					in.putExtra("favoritePlaylist", true);
					startActivity(in);
				}
				else if (viewPager.getCurrentItem() == pagerAdapter.getFolderTabIndex()) {
					Intent in = new Intent(getContext(), FolderActivity.class);
					in.putExtra("favoritePlaylist", true);
					startActivity(in);
				} else {
					// Only tabs other than album, artist and folder reach the sort menu.
					PopupMenu popup = new PopupMenu(getActivity(), v);

					// Sort orders come in pairs. The even values 0, 2, 4 and 6 are ascending name,
					// length, date and size, and the next odd value is the descending form; for
					// example, 4 is date ascending and 5 is date descending. The current direction
					// decides which menu resource is inflated.
					if (AppSettings.getInstance().getSortOrder() == 0
							|| AppSettings.getInstance().getSortOrder() == 2
							|| AppSettings.getInstance().getSortOrder() == 4
							|| AppSettings.getInstance().getSortOrder() == 6) {
						popup.getMenuInflater().inflate(R.menu.sort_asc, popup.getMenu());
					} else {
						popup.getMenuInflater().inflate(R.menu.sort_desc, popup.getMenu());
					}
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case R.id.name:
									AppSettings.getInstance().setSortOrder(0);
									break;
								case R.id.name_desc:
									AppSettings.getInstance().setSortOrder(1);
									break;
								case R.id.length:
									AppSettings.getInstance().setSortOrder(2);
									break;
								case R.id.length_desc:
									AppSettings.getInstance().setSortOrder(3);
									break;
								case R.id.date:
									AppSettings.getInstance().setSortOrder(4);
									break;
								case R.id.date_desc:
									AppSettings.getInstance().setSortOrder(5);
									break;
								case R.id.size:
									AppSettings.getInstance().setSortOrder(6);
									break;
								case R.id.size_desc:
									AppSettings.getInstance().setSortOrder(7);
									break;
								default:
									break;
							}
							// Any item, even one with no matching case, re-sorts the library page,
							// and the click is always consumed.
							try {
								pagerAdapter.getLibraryPage().refresh();
							} catch (Exception e) {
							}
							return true;
						}
					});

					popup.show();
				}
			}
		});

		tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color), ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
		// Tab 0 starts with its selected icon because the pager opens on page 0.
		tabLayout.getTabAt(0).setIcon(R.drawable.ext_ic_bottom_library_selected);
		tabLayout.getTabAt(1).setIcon(R.drawable.ext_ic_bottom_playlist);
		tabLayout.getTabAt(2).setIcon(R.drawable.ext_ic_bottom_album);
		tabLayout.getTabAt(3).setIcon(R.drawable.ext_ic_bottom_artist);
		tabLayout.getTabAt(4).setIcon(R.drawable.ext_ic_bottom_history);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(final TabLayout.Tab tab) {
					// The icon swap is posted 100 ms after the selection changes, on a new Handler
					// bound to the calling thread's looper. Unselecting uses the same delay below.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							switch (tab.getPosition()) {
								case 0:
									tab.setIcon(R.drawable.ext_ic_bottom_library_selected);
									break;
								case 1:
									tab.setIcon(R.drawable.ext_ic_bottom_playlist_selected);
									break;
								case 2:
									tab.setIcon(R.drawable.ext_ic_bottom_album_selected);
									break;
								case 3:
									tab.setIcon(R.drawable.ext_ic_bottom_artist_selected);
									break;
								case 4:
									tab.setIcon(R.drawable.ext_ic_bottom_history_selected);
									break;
							}
						}
					}, 100);
				}

				@Override
				public void onTabUnselected(final TabLayout.Tab tab) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							switch (tab.getPosition()) {
								case 0:
									tab.setIcon(R.drawable.ext_ic_bottom_library);
									break;
								case 1:
									tab.setIcon(R.drawable.ext_ic_bottom_playlist);
									break;
								case 2:
									tab.setIcon(R.drawable.ext_ic_bottom_album);
									break;
								case 3:
									tab.setIcon(R.drawable.ext_ic_bottom_artist);
									break;
								case 4:
									tab.setIcon(R.drawable.ext_ic_bottom_history);
									break;
							}
						}
					}, 100);
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
			}
		});

	}

  /**
   * Redraws the library list and regroups albums and artists without page selection. Errors raised
   * before the adapter exists are ignored.
   */
  public void refreshAdapters() {
    try {
    	pagerAdapter.getLibraryPage().notifyListChanged();
    	pagerAdapter.getAlbumPage().refreshGroups(false);
    	pagerAdapter.getArtistPage().refreshGroups(false);
    } catch (Exception ignored) { }
  }

  /**
   * Redraws only the library list. This is a lighter call than refreshAdapters.
   */
  public void refreshSongs() {
    try {
      pagerAdapter.getLibraryPage().notifyListChanged();
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Back first returns to the library tab, and true tells the caller the press was used. It
   * returns false on the library tab or before the pager exists, so normal back handling runs.
   */
  public boolean handleBackPress() {
  	if(viewPager != null && viewPager.getCurrentItem() != 0) {
  		viewPager.setCurrentItem(0, true);
  		return true;
		}
  	return false;
	}

	/**
	 * Shows at most one tutorial step per call, choosing the first of menu, sort and search that
	 * shouldShowTutorial reports as due. Completing the menu or sort step calls this method again
	 * to show the next one. The search step has no callback, which ends the chain. Returns true if
	 * a step was shown, and false when the fragment is detached, hosted by another activity, or
	 * has no step due.
	 */
	public boolean showTutorial() {
		if(!isAdded()) {
			return false;
		}

		if(getMainActivity() instanceof MainActivityNew) {
			if(PlayerSettings.getInstance().shouldShowTutorial("fragment_home_menu")) {
				getMainActivity()
					.getTutorialView()
					.show(menuButton,
						getString(R.string.tutorial_msg_fragment_home_menu),
						"fragment_home_menu",
						new TutorialCallback() {
							@Override
							public void onComplete() {
								showTutorial();
							}
						});
				return true;
			} else if(PlayerSettings.getInstance().shouldShowTutorial("fragment_home_sort")) {
				getMainActivity()
					.getTutorialView()
					.show(sortButton,
						getString(R.string.tutorial_msg_fragment_home_sort),
						"fragment_home_sort",
						new TutorialCallback() {
							@Override
							public void onComplete() {
								showTutorial();
							}
						});
				return true;
			} else if(PlayerSettings.getInstance().shouldShowTutorial("fragment_home_search")) {
				getMainActivity()
					.getTutorialView()
					.show(searchButton,
						getString(R.string.tutorial_msg_fragment_home_search),
						"fragment_home_search",
						null);
				return true;
			}
		}

		return false;
	}

	/**
	 * Touch events are never consumed by this fragment.
	 */
	public boolean dispatchTouch(MotionEvent event) {
		return false;
	}

	/**
	 * Builds seven page views once and returns the same instances from every instantiateItem call,
	 * so pages keep their state when the pager removes them. The pager holds five of them; the
	 * folder and now-playing views are reached only through their getters.
	 */
	class HomePagerAdapter extends PagerAdapter {
		private SongListView songPage;
		private PlaylistsPageView playlistPage;
		private AlbumsPageView albumPage;
		private ArtistsPageView artistPage;
		private FolderListView folderPage;
		private NowPlayingPageView nowPlayingPage;
		private HistoryPageView historyPage;
		private Context context;
		public HomePagerAdapter(Context context, ListenerHostView.ItemListener listener, HomeFragment home) {
			super();
			this.context = context;
			//
			// page: library, typically a song list.
			//
			songPage = new SongListView(context, 4, home);
			// The item listener is attached to the song page here; the other pages receive the
			// fragment itself.
			songPage.addListener(listener);
			//
			// page: playlists
			//
			playlistPage = new PlaylistsPageView(context, new OnIdSelectedListener() {
				@Override
				public void onIdSelected(long id) {
					// Ids -1, -2 and -3 open AddItem234Activity and any other id opens
					// AddSongActivity. Both receive the id as playlistId.
					if(id == -1 || id == -2 || id == -3){
						Intent intent = new Intent(context, AddItem234Activity.class);
						intent.putExtra("playlistId", id);
						startActivity(intent);
					}
					else {
						Intent intent = new Intent(context, AddSongActivity.class);
						intent.putExtra("playlistId", id);
						startActivity(intent);
					}
				}
			}, home);
			//
			// page: albums
			//
			albumPage = new AlbumsPageView(context, 3, home);
			//
			// page: artists
			//
			artistPage = new ArtistsPageView(context, home);
			//
			// page: folders
			//
			folderPage = new FolderListView(context, home);
			//
			// page: now playing
			//
			nowPlayingPage = new NowPlayingPageView(context, home);
			//
			// page: history
			//
			historyPage = new HistoryPageView(context, home);
		}

		public NowPlayingPageView getNowPlayingPage() {
			return nowPlayingPage;
		}

		/**
		 * List tab positions.
		 * library: tab #0
		 * playlist: tab #1
		 * album: tab #2
		 * artist: tab #3
		 * history: tab #4
		 *
		 * @param position
		 */
		public void refreshPage(int position, boolean isPageSelected) {
			// isPageSelected is passed only to the album and artist pages. Positions without a
			// case do nothing.
			switch (position) {
				case 0:
					getLibraryPage().notifyListChanged();
					break;
				case 1:
					getPlaylistPage().refresh();
					break;
				case 2:
					getAlbumPage().refreshGroups(isPageSelected);
					break;
				case 3:
					getArtistPage().refreshGroups(isPageSelected);
					break;
				case 4:
					getHistoryPage().refresh();
					break;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Five pages: library, playlist, album, artist and history, matching getPageTitle.
			return 5;
		}

		public int getLibraryTabIndex() {
			return 0;
		}

		public int getAlbumTabIndex() {
			return 2;
		}

		public int getArtistTabIndex() {
			return 3;
		}

		public int getFolderTabIndex() {
			return 5;
		}
		/**
		 * The pager index and the tab position are the same, so this returns its input.
		 */
		public int toTabPosition(int position) {
			return position;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return context.getString(R.string.home_bottom_bar_title_library);
				case 1:
					return context.getString(R.string.home_bottom_bar_title_playlist);
				case 2:
					return context.getString(R.string.home_bottom_bar_title_album);
				case 3:
					return context.getString(R.string.home_bottom_bar_title_artist);
				case 4:
					return context.getString(R.string.home_bottom_bar_title_history);
			}
			// Positions outside 0 to 4 get an empty title.
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the prebuilt view for the position and adds it to the container. destroyItem
			// removes it again, and isViewFromObject compares by identity because the view itself
			// serves as the page key.
			View v = null;
			switch (position) {
				case 0:
					v = songPage;
					break;
				case 1:
					v = playlistPage;
					break;
				case 2:
					v = albumPage;
					break;
				case 3:
					v = artistPage;
					break;
				case 4:
					v = historyPage;
					break;
				default:
					break;
			}
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		public AlbumsPageView getAlbumPage() {
			return albumPage;
		}

		public ArtistsPageView getArtistPage() {
			return artistPage;
		}

		public SongListView getLibraryPage() {
			return songPage;
		}

		public FolderListView getFolderPage() { return folderPage; }

		public HistoryPageView getHistoryPage() {
			return historyPage;
		}

		public PlaylistsPageView getPlaylistPage() {
			return playlistPage;
		}
	}

}
