package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row per song that has been shown in the player: its listen count, rating, last listen and
 * album art. The id is the song id.
 */
@Entity(tableName = "favorite")
public class FavoriteEntity {

    /**
     * The static fields are marked Ignore so that Room maps none of them to columns.
     */
    @Ignore
    private static FavoriteDao favoriteDao;
    @Ignore
    private static boolean loaded = false;
    @Ignore
    public static List<FavoriteEntity> favorites = new ArrayList<>();

    @Ignore
    public FavoriteDao dao;

    /**
     * The key is not generated: the song id is the key, so each song has at most one row, and
     * insert replaces an existing one.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "listen_count")
    public int listenCount;

    @ColumnInfo(name = "rate")
    public float rate;

    /**
     * Room stores a Date only through a type converter registered on the database.
     */
    @ColumnInfo(name = "last_listen")
    public Date lastListen;

    @ColumnInfo(name = "album_art")
    public String albumArt;

    public FavoriteEntity() {
    }

    @Ignore
    public FavoriteEntity(long id, int listenCount, float rate, Date lastListen, String albumArt) {
        this.id = id;
        this.listenCount = listenCount;
        this.rate = rate;
        this.lastListen = lastListen;
        this.albumArt = albumArt;
    }

    public static void setDao(FavoriteDao dao) {
        favoriteDao = dao;
    }

    /**
     * Reads every row into favorites, replacing what the list held.
     */
    public static synchronized void loadAll(FavoriteDao dao) {
        // dao must not be null. It also becomes the default DAO for later getAll calls.
        favoriteDao = dao;
        favorites.clear();
        for (FavoriteEntity item : dao.getAll()) {
            item.dao = dao;
            favorites.add(item);
        }
        loaded = true;
    }

    /**
     * The first call loads the rows, through dao or the one given to setDao; later calls return
     * the same list.
     */
    public static synchronized List<FavoriteEntity> getAll(FavoriteDao dao) {
        if (!loaded) {
            FavoriteDao source = dao != null ? dao : favoriteDao;
            // With no DAO at all, an empty list is returned and the next call tries again.
            if (source != null) {
                loadAll(source);
            }
        }
        return favorites;
    }

    public long getAudioId() {
        return id;
    }

    public float getRating() {
        return rate;
    }
}
