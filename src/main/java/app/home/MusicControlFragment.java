/*
 * Fragment that turns in-app music command broadcasts into hook calls and refreshes itself when
 * its MainActivityNew reports loaded data. Receivers for play, pause, next and previous are
 * registered in onCreate and removed in onDestroy, and each one forwards to a hook method that is
 * empty here. While the fragment is resumed, a listener in the activity's loadListeners list runs
 * refresh on the UI thread.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;

import com.ixvodex.media.setting.DataHolderNewListener;

public class MusicControlFragment extends Fragment {

    /**
     * Host activity captured in onCreate; onResume and onPause read its loadListeners, so both
     * rely on onCreate having run first.
     */
    private MainActivityNew activity;

    /**
     * Non-null only between onResume and onPause, so onPause can remove the exact instance that
     * was added.
     */
    private DataHolderNewListener loadListener;

    public MainActivityNew getMainActivity() {
        return activity;
    }

    /**
     * LocalBroadcastManager delivers only intents sent within this app through that same manager,
     * not system-wide broadcasts carrying these action strings.
     */
    public void registerReceivers() {

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playReceiver,
                new IntentFilter("com.android.music.musicservicecommand.play"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pauseReceiver,
                new IntentFilter("com.android.music.musicservicecommand.pause"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(nextReceiver,
                new IntentFilter("com.android.music.musicservicecommand.next"));

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(previousReceiver,
                new IntentFilter("com.android.music.musicservicecommand.previous"));

        // A second receiver for the same play action
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playAgainReceiver,
                new IntentFilter("com.android.music.musicservicecommand.play"));

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App application = (App) getActivity().getApplication();
        // Throws ClassCastException unless the hosting activity is a MainActivityNew.
        activity = (MainActivityNew) getActivity();
        registerReceivers();
        // Initial refresh; later ones come from the load listener while the fragment is resumed.
        refresh();


    }

    /**
     * Receivers registered in onCreate are unregistered here from LocalBroadcastManager.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(playReceiver);
        manager.unregisterReceiver(pauseReceiver);
        manager.unregisterReceiver(nextReceiver);
        manager.unregisterReceiver(previousReceiver);
        manager.unregisterReceiver(playAgainReceiver);
        super.onDestroy();
    }

    /**
     * Because playAgainReceiver listens on the same action, one play broadcast calls both onPlay
     * and onPlayAgain.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlay();
        }
    };

    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPauseCommand();
        }
    };

    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNext();
        }
    };

    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPrevious();
        }
    };

    private BroadcastReceiver playAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlayAgain();
        }
    };

    /**
     * The hooks below do nothing here; each is reached only through its receiver.
     */
    public void onPlayAgain() {
    }

    public void onNext() {
    }

    public void onPauseCommand() {
    }

    public void onPrevious() {
    }

    public void onPlay() {
    }

    public void refresh() {
    }


    @Override
    public void onResume() {

        super.onResume();

        // Refresh on the UI thread whenever the activity notifies its listeners
        loadListener = new DataHolderNewListener() {
            @Override
            public void onLoaded() {
                // runOnUiThread runs refresh on the main thread whichever thread calls onLoaded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        };
        // A new listener is added on every resume, and the matching removal in onPause keeps stale
        // ones from piling up in the list.
        activity.loadListeners.add(loadListener);
    }

    @Override
    public void onPause() {
        activity.loadListeners.remove(loadListener);
        loadListener = null;
        super.onPause();
    }
}
