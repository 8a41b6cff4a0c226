/*
 * An ORMLite entity for the PLAYLIST table, holding a generated id, a name and a creation date.
 * Hymn rows refer to it through their PLAYLIST foreign column. PlayListHolder shows the name after
 * unescaping it and shows the date as dd-MM-yyyy.
 */
package com.prirezo.guhimbaza.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "PLAYLIST")
public class PlayList implements Serializable {

    private static final long serialVersionUID = 685264823556736046L;

    /**
     * The database assigns this id on insert, and ORMLite copies it back into the object after
     * create.
     */
    @DatabaseField(generatedId = true, columnName = "PLAYLIST_ID")
    private int playListId;

    /**
     * The name is required, and PlayListHolder runs it through Java unescaping before showing it.
     */
    @DatabaseField(columnName = "PLAYLIST_NAME", canBeNull = false)
    private String playListName;

    /**
     * The date is required. PlayListHolder formats it directly, so it must be set before the
     * object is shown.
     */
    @DatabaseField(columnName = "PLAYLIST_CREATED_AT", canBeNull = false)
    private Date playListCreateAt;

    /**
     * ORMLite uses this no-argument constructor to create objects for loaded rows.
     */
    public PlayList() {

    }

    /**
     * With a generated id, the value passed here is not used as the row's id when the row is
     * created.
     */
    public PlayList(int playListId, String playListName, Date playListCreateAt) {
        this.playListId = playListId;
        this.playListName = playListName;
        this.playListCreateAt = playListCreateAt;
    }

    public int getPlayListId() {
        return playListId;
    }

    public void setPlayListId(int playListId) {
        this.playListId = playListId;
    }

    public String getPlayListName() {
        return playListName;
    }

    public void setPlayListName(String playListName) {
        this.playListName = playListName;
    }

    public Date getPlayListCreateAt() {
        return playListCreateAt;
    }

    public void setPlayListCreateAt(Date playListCreateAt) {
        this.playListCreateAt = playListCreateAt;
    }

    @Override
    public String toString() {
        return "PlayList{"
                + "playListId=" + playListId
                + ", playListName='" + playListName + '\''
                + ", playListCreateAt=" + playListCreateAt
                + '}';
    }
}
