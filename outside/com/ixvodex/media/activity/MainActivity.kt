package com.ixvodex.media.activity

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.room.Room
import core.app.base.fragment.BaseFragment
import core.app.base.fragment.HomeFragment
import core.app.base.ui.AppUtils
import core.app.base.util.ActionEvent
import core.app.base.util.AppHelper
import core.app.base.util.TaskRunner
import com.alnolor.base.activity.BaseActivity
import com.musicplayer.mp3player.media.musicplayer2020.R
import com.ixvodex.media.service.MusicService
import com.ixvodex.media.service.ServiceManager
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.EqPreset
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.PlayerSetting
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.view.SlideMenu
import com.ixvodex.media.view.SlideMenuListener
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity(), ServiceConnection {
    private var musicService: MusicService? = null
    private var serviceBinding: ServiceManager.ServiceBinding? = null
    var fragmentCount = 0
    val mainFragment = HomeFragment.newInstance()
    private var suppressBackPop: Boolean = false

    val pendingActions = ArrayList<() -> Unit>()
    private var permissionCallback: ((Boolean) -> Any)? = null

    var database: AppDatabase? = null
        private set

    fun initDatabase() {
        database = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "database")
                .build()
        TaskRunner.runInBackground {
            PlayerSetting.getInstance(database?.settingDao())
            EqPreset.getAll(database?.eqPresetDao())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val visibleF = supportFragmentManager.findFragmentById(R.id.mainFrameHolder)
                ?: run  {
                    finish()
                    return
                }

        val nowFragment = visibleF as BaseFragment
        when (nowFragment) {
            is HomeFragment -> {

                if (!nowFragment.handleBack()) {
                    finish()
                }

                return
            }

            else -> {

                if (suppressBackPop) {
                    suppressBackPop = false
                } else {
                    nowFragment.onLeave()
                    supportFragmentManager.popBackStackImmediate()
                    val p = (supportFragmentManager.findFragmentById(R.id.mainFrameHolder)
                            as BaseFragment?)
                    p?.onEnter()
                }
                return
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDatabase()
        AppHelper.init(this)
        setContentView(R.layout.activity_main2)
        val permissionReadStorage =  android.Manifest.permission.READ_EXTERNAL_STORAGE
        val permissionWriteStorage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, permissionReadStorage)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, permissionWriteStorage)
                == PackageManager.PERMISSION_GRANTED) {
            TaskRunner.runInBackground {
                DataHolder.getInstance().loadData(this, database!!)
                TaskRunner.runOnMain {
                    findViewById<ProgressBar>(R.id.activity_main2_pb)
                        .visibility = View.GONE
                    findViewById<FrameLayout>(R.id.mainFrameHolder)
                        .visibility = View.VISIBLE
                }

                for (fun1 in pendingActions) {
                    fun1()
                }

                serviceBinding = ServiceManager.bind(this, this)
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1)
        }

        findViewById<SlideMenu>(R.id.slideMenu).setSlideMenuListener(object: SlideMenuListener {
            override fun onVideo() {
                startActivity(Intent(activityContext, VideoActivity::class.java))
            }

            override fun onEqualizer() {
                TODO("Not yet implemented")
            }

            override fun onAudioConverter() {
                startActivity(Intent(activityContext, AudioConverted::class.java))
            }

            override fun onFolders() {

            }

            override fun onArtistTab() {
                EventBus.getDefault().post(ActionEvent("action_switch_to_artist_tab"))
                val drawerLayout = findViewById<DrawerLayout?>(R.id.drawerLayout)
                // gravity 3 is Gravity.LEFT
                drawerLayout?.closeDrawer(3)
            }

            override fun onGenres() {
                TODO("Not yet implemented")
            }

            override fun onVideoConverter() {
                startActivity(Intent(activityContext, SelectVideoConvert::class.java))
            }

            override fun onSettings() {
                TODO("Not yet implemented")
            }
        })

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        ServiceManager.unbind(serviceBinding)
        musicService = null
        super.onDestroy()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {

            1 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TaskRunner.runInBackground {
                        DataHolder.getInstance().loadData(this, database!!)
                        TaskRunner.runOnMain {
                            findViewById<ProgressBar>(R.id.activity_main2_pb)
                                .visibility = View.GONE
                            findViewById<FrameLayout>(R.id.mainFrameHolder)
                                .visibility = View.VISIBLE
                        }

                        for (fun1 in pendingActions) {
                            fun1()
                        }
                        serviceBinding = ServiceManager.bind(this, this)
                    }
                } else {

                    Toast.makeText(baseContext, getString(R.string.permision_request), Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val callback = permissionCallback
                    if (callback != null) {
                        callback(true)
                    }
                }
                else {
                    val callback = permissionCallback
                    if (callback != null) {
                        callback(false)
                    }
                }
            }
            else -> {
                // Ignore all other requests
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            AppUtils.applyColor(activityContext)
        }
        catch (e1: Exception) {

        }

    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        musicService = MusicService.Stub.asInterface(service)
        mainFragment.setMusicService(musicService)
        val settings = PlayerSetting.getInstance(database?.settingDao())
        findViewById<FrameLayout>(R.id.mainFrameHolder).keepScreenOn = settings.keepScreenOn

        if (settings.equalizerEnabled) {
            val eqPreset = EqPreset.getAll(database?.eqPresetDao())[settings.equalizerPreset.toInt()]
            musicService!!.setEqualizer(eqPreset.band1, eqPreset.band2, eqPreset.band3,
                    eqPreset.band4, eqPreset.band5,
                    eqPreset.band6, eqPreset.band7)

        } else {
            musicService!!.setEqualizer(0.0, 0.0, 0.0,
                    0.0, 0.0,
                    0.0, 0.0)
        }

        if (settings.effectMode == 1) {
            musicService!!.setBassBoost(18000, PlayerSetting.getInstance(null).bassStrength)
            musicService!!.setVirtualizer(100, PlayerSetting.getInstance(null).virtualizerStrength)
        } else {
            musicService!!.setVirtualizer(0, 0)
            musicService!!.setBassBoost(0, 0)
        }

        try {
            Thread.sleep(400)

            TaskRunner.runOnMain {
                val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.mainFrameHolder, mainFragment)
                fragmentCount ++

                transaction.addToBackStack(null)
                try {
                    transaction.commit()
                }
                catch (e1: Exception) {
                    try {
                        transaction.commitAllowingStateLoss()
                    }
                    catch (e2: Exception) {

                    }
                }
            }

            val mService = musicService ?: return
            mService.nowPlayingId()
            if (mService.nowPlayingId() == -1L && settings.currentSongId != -1L) {
                val dataHolder = DataHolder.getInstance()

                val song = dataHolder.listMusicById[settings.currentSongId] ?: return

                var playlistSongId: LongArray? = null
                var position: Int = -1
                when (settings.currentFolderType) {
                    0L -> try {

                        playlistSongId = if (settings.currentFolderName == "\$\$\$") {
                            Favorite.likedTracks.map { it.songId }.toLongArray()
                        }
                        else {
                            Playlist.getInstance(null, this)
                                .first { it.id == settings.currentFolderName!!.toLong() }
                                .listId()
                                .toLongArray()
                        }

                    } catch (nullE: java.lang.Exception) {
                        //when this defined in setting is a deleted playlist
                    }

                    1L -> {
                        playlistSongId = dataHolder.listMusicByFolder[settings.currentFolderName]?.map { it.id }?.toLongArray()
                    }

                    2L -> {
                        playlistSongId = dataHolder.listMusicByArtist[settings.currentFolderName]?.map { it.id }?.toLongArray()
                    }

                    3L -> {
                        playlistSongId = dataHolder.listMusicByAlbum[settings.currentFolderName]?.map { it.id }?.toLongArray()
                    }
                    4L -> {
                        playlistSongId = dataHolder.listMusicAllSorted!!.map { it.id }.toLongArray()
                    }
                }

                if (playlistSongId == null || playlistSongId.isEmpty() ) {
                    mService.openList(longArrayOf(song.id), 0)
                    settings.setCurrentFolderName("")
                    settings.setCurrentFolderType(-1L)

                    return
                }

                position = try {
                    playlistSongId.indexOf(song.id)
                } catch (nullE: java.lang.Exception) {
                    -1
                }

                if (position == -1) {
                    // the current song is not in the list, start from its first entry
                    val firstSong = dataHolder.listMusicById[playlistSongId[0]]!!
                    position = 0
                    settings.setCurrentSongId(firstSong.id)
                    mService.openList(playlistSongId, position)
                    return
                }

                mService.openList(playlistSongId, position)
            }

        } catch (nullE: java.lang.Exception) {

        }

    }


    override fun onServiceDisconnected(name: ComponentName) {
        finish()
    }

}
