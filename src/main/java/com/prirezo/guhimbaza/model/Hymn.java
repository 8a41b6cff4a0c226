/*
 * An ORMLite-mapped entity for the HYMN table. Each row records that a hymn number was added to a
 * playlist, with a generated id and the time it was added. The playlist is a foreign column that
 * ORMLite refreshes on load, so getPlayList returns a filled PlayList and not just its id.
 * Serializable lets instances be written with Java serialization.
 */
package com.prirezo.guhimbaza.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "HYMN")
public class Hymn implements Serializable {

    private static final long serialVersionUID = 8667293345408261935L;

    /**
     * The database assigns this value on insert, and ORMLite writes it back into the field after
     * create.
     */
    @DatabaseField(generatedId = true, columnName = "HYMN_ID")
    private int hymnId;

    /**
     * Every hymn must belong to a playlist. Auto-refresh runs an extra query for each hymn that is
     * loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true
            , columnName = "PLAYLIST", canBeNull = false)
    private PlayList playList;

    /**
     * It is stored as text so zero-padded numbers such as "007" keep their leading zeros.
     */
    @DatabaseField(columnName = "HYMN_NUMBER", canBeNull = false)
    private String hymnNumber;

    @DatabaseField(columnName = "HYMN_ADDED_AT", canBeNull = false)
    private Date hymnAddedAt;

    /**
     * ORMLite needs this no-argument constructor to create objects when it reads rows.
     */
    public Hymn() {

    }

    public Hymn(int hymnId, PlayList playList, String hymnNumber, Date hymnAddedAt) {
        this.hymnId = hymnId;
        this.playList = playList;
        this.hymnNumber = hymnNumber;
        this.hymnAddedAt = hymnAddedAt;
    }

    public int getHymnId() {
        return hymnId;
    }

    public void setHymnId(int hymnId) {
        this.hymnId = hymnId;
    }

    public PlayList getPlayList() {
        return playList;
    }

    public void setPlayList(PlayList playList) {
        this.playList = playList;
    }

    public String getHymnNumber() {
        return hymnNumber;
    }

    public void setHymnNumber(String hymnNumber) {
        this.hymnNumber = hymnNumber;
    }

    public Date getHymnAddedAt() {
        return hymnAddedAt;
    }

    public void setHymnAddedAt(Date hymnAddedAt) {
        this.hymnAddedAt = hymnAddedAt;
    }

    @Override
    public String toString() {
        // This calls playList.toString(), so playList must be non-null here.
        return "Hymn{"
                + "hymnId=" + hymnId
                + ", playList=" + playList.toString()
                + ", hymnNumber='" + hymnNumber + '\''
                + ", hymnAddedAt=" + hymnAddedAt
                + '}';
    }
}
