/*
 * Stores playlists and the hymns in them in an SQLite file through ORMLite, with one table for
 * each entity. Each public method gets the Dao for its entity and runs a query or write. On any
 * exception it logs the error and returns a fallback (null, false or an empty list), so callers
 * get no exception. Hymn rows point to their playlist through the "PLAYLIST" column. Deleting a
 * playlist first removes its hymns, and removing a playlist's last hymn removes the playlist too.
 * An upgrade drops both tables and creates them again, so stored data is lost.
 */
package com.prirezo.guhimbaza.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirezo.guhimbaza.model.Hymn;
import com.prirezo.guhimbaza.model.PlayList;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayListDAO extends OrmLiteSqliteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on the next open, which drops every stored playlist
     * and hymn.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "PLAYLIST.db";

    public PlayListDAO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Both tables are created in one try, so if the PlayList table fails the Hymn table is
            // not attempted, and the failure is only logged.
            TableUtils.createTable(connectionSource, PlayList.class);
            TableUtils.createTable(connectionSource, Hymn.class);
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while creating database", exception);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag makes dropTable ignore errors, such as a table that does not exist.
            // The tables are dropped in the opposite order to their creation in onCreate.
            TableUtils.dropTable(connectionSource, Hymn.class, true);
            TableUtils.dropTable(connectionSource, PlayList.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while upgrading database", exception);
        }
    }

    @Nullable
    public Integer savePlayList(@NonNull PlayList playList) {
        try {
            Dao<PlayList, Integer> playListDao = getDao(PlayList.class);
            // create returns the number of rows inserted. The id is read back from the same object
            // afterwards, so the caller gets whatever id create left in playList, or null when no
            // row was written.
            return playListDao.create(playList) > 0 ? playList.getPlayListId() : null;
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while saving a playlist", exception);
        }
        return null;
    }

    public void saveHymn(@NonNull Hymn hymn) {
        try {
            Dao<Hymn, Integer> hymnDao = getDao(Hymn.class);
            hymnDao.create(hymn);
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while saving an hymn", exception);
        }
    }

    @NonNull
    public List<PlayList> findPlayLists() {
        try {
            Dao<PlayList, Integer> playListDao = getDao(PlayList.class);
            // No ordering is requested, so rows come back in whatever order the database returns
            // them.
            return playListDao.queryForAll();
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while retrieving playlists", exception);
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<PlayList> findPlayListsByLatest() {
        try {
            Dao<PlayList, Integer> playListDao = getDao(PlayList.class);
            // false means descending, so the newest playlist comes first.
            return playListDao.queryBuilder()
                    .orderBy("PLAYLIST_CREATED_AT", false)
                    .query();
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while retrieving playlists", exception);
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<PlayList> findPlayListsByName() {
        try {
            Dao<PlayList, Integer> playListDao = getDao(PlayList.class);
            return playListDao.queryBuilder()
                    .orderBy("PLAYLIST_NAME", true)
                    .query();
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while retrieving playlists", exception);
        }
        return new ArrayList<>();
    }

    @NonNull
    public List<Hymn> findHymns(@NonNull PlayList playList) {
        try {
            Dao<Hymn, Integer> hymnDao = getDao(Hymn.class);
            return hymnDao.queryBuilder()
                    .orderBy("HYMN_NUMBER", true)
                    .where()
                    .eq("PLAYLIST", playList)
                    .query();
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while retrieving hymns", exception);
        }
        return new ArrayList<>();
    }

    public boolean isHymnInPlaylist(@NonNull String hymnNumber, @NonNull PlayList playlist) {
        try {
            Dao<Hymn, Integer> hymnDao = getDao(Hymn.class);
            // The two eq calls are pushed as separate clauses, and and(2) joins the last two into
            // one, giving PLAYLIST = ? AND HYMN_NUMBER = ?.
            Where<Hymn, Integer> where = hymnDao.queryBuilder().where();
            where.eq("PLAYLIST", playlist);
            where.eq("HYMN_NUMBER", hymnNumber);
            // combine the two previous clauses with AND
            where.and(2);
            // Loads every matching row just to test whether there is at least one. It is false
            // when there is none, or when the query fails.
            return !where.query().isEmpty();
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while retrieving hymns", exception);
        }
        return false;
    }

    @Nullable
    public PlayList findPlayList(@NonNull Integer playlistId) {
        try {
            Dao<PlayList, Integer> playListDao = getDao(PlayList.class);
            return playListDao.queryBuilder()
                    .where()
                    .eq("PLAYLIST_ID", playlistId)
                    .queryForFirst();
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while retrieving playlists", exception);
        }
        return null;
    }

    public void updatePlaylist(@NonNull PlayList playList) {
        try {
            Dao<PlayList, Integer> playListDao = getDao(PlayList.class);
            // update matches the row by the object's id and writes all of its fields.
            playListDao.update(playList);
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while updating playlists", exception);
        }
    }

    public void deletePlaylist(@NonNull PlayList playList) {
        try {
            Dao<PlayList, Integer> playListDao = getDao(PlayList.class);
            // Hymns go first. deleteHymns catches its own errors, so the playlist row is still
            // deleted even if removing its hymns failed.
            deleteHymns(playList);
            playListDao.delete(playList);
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while deleting playlists", exception);
        }
    }

    private void deleteHymns(@NonNull PlayList playList) {
        try {
            Dao<Hymn, Integer> hymnDao = getDao(Hymn.class);
            DeleteBuilder<Hymn, Integer> deleteBuilder = hymnDao.deleteBuilder();
            // Removes every hymn row linked to this playlist in one statement.
            deleteBuilder.where().eq("PLAYLIST", playList);
            hymnDao.delete(deleteBuilder.prepare());
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while deleting playlists", exception);
        }
    }

    public void deleteHymn(@NonNull String hymnNumber, @NonNull PlayList playlist) {
        try {
            Dao<Hymn, Integer> hymnDao = getDao(Hymn.class);
            DeleteBuilder<Hymn, Integer> deleteBuilder = hymnDao.deleteBuilder();
            // Matches every row with this number in this playlist, so duplicate entries of one
            // hymn are all removed together.
            Where<Hymn, Integer> where = deleteBuilder.where();
            where.eq("HYMN_NUMBER", hymnNumber);
            where.eq("PLAYLIST", playlist);
            // combine the two previous clauses with AND
            where.and(2);
            hymnDao.delete(deleteBuilder.prepare());
            // findHymns returns an empty list on error as well as when no hymns remain, and in
            // both cases the playlist is deleted here.
            if (findHymns(playlist).isEmpty()) deletePlaylist(playlist);
        } catch (Exception exception) {
            Log.e(getClass().getCanonicalName(), "Error while deleting playlists", exception);
        }
    }
}
