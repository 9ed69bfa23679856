/*
 * Holds one share-history record and passes it between screens as a Parcelable. Its nine stored
 * fields match the database columns one for one. The play state exists only in memory: it starts
 * at INIT, updatePlayState steps it on each tap, and updatePlayView draws it onto a row's icon and
 * mark.
 */
package com.ixvatia.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.albevex.whtes.R;

/**
 * One row of the share history: a file received (type 0) or sent (type 1) in the transfer of
 * batchTime. The play state lives only in memory, for music rows.
 */
public class ShareFileHistroyObj implements Parcelable {

    public enum PLAYSTATE {
        INIT_STATE, PLAY_STATE, PAUSE_STATE
    }

    /**
     * Set by the database on insert or read; stays 0 on a record that was never saved.
     */
    private int _id;
    private String name;
    private String path;
    private long size;
    /**
     * Ordinal of FileCategory, for example 2 for Picture.
     */
    private int fileType;
    private int type;
    private long batchTime;
    private String packageName;
    private String version;
    /**
     * Neither parceled nor stored, so a record rebuilt from a parcel or a query always starts at
     * INIT_STATE.
     */
    private PLAYSTATE playState = PLAYSTATE.INIT_STATE;

    public ShareFileHistroyObj() {
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getBatchTime() {
        return batchTime;
    }

    public void setBatchTime(long batchTime) {
        this.batchTime = batchTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public PLAYSTATE getPlayState() {
        return playState;
    }

    public void setPlayState(PLAYSTATE playState) {
        this.playState = playState;
    }

    /**
     * A tap steps INIT to PLAY, PLAY to PAUSE and PAUSE back to PLAY.
     */
    public void updatePlayState() {
        // The ternary limits the cycle to two states after the first tap; the record never returns
        // to INIT_STATE.
        playState = playState == PLAYSTATE.PLAY_STATE ? PLAYSTATE.PAUSE_STATE : PLAYSTATE.PLAY_STATE;
    }

    /**
     * The music icon turns while playing; the mark shows pause while playing, play while paused,
     * and nothing before the first play.
     */
    public void updatePlayView(ImageView icon, ImageView mark, Animation animation) {
        icon.setImageResource(R.drawable.ixvatia_icon_music);
        // Every call sets both the animation and the mark from the current state, whether on or
        // off. A view shown for another record therefore never keeps an old animation or mark.
        if (playState == PLAYSTATE.PLAY_STATE) {
            icon.startAnimation(animation);
        } else {
            icon.clearAnimation();
        }
        if (playState == PLAYSTATE.INIT_STATE) {
            mark.setVisibility(View.GONE);
        } else {
            mark.setImageResource(playState == PLAYSTATE.PLAY_STATE ? R.drawable.ixvatia_pause
                    : R.drawable.ixvatia_play);
            mark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel, field for field. A
        // new field must be added at the same spot in both.
        dest.writeInt(_id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeInt(fileType);
        dest.writeInt(type);
        dest.writeLong(batchTime);
        dest.writeString(packageName);
        dest.writeString(version);
    }

    /**
     * Fields are set directly rather than through setters, and playState is left at its INIT
     * default.
     */
    public static final Parcelable.Creator<ShareFileHistroyObj> CREATOR = new Parcelable.Creator<ShareFileHistroyObj>() {
        @Override
        public ShareFileHistroyObj createFromParcel(Parcel source) {
            ShareFileHistroyObj obj = new ShareFileHistroyObj();
            obj._id = source.readInt();
            obj.name = source.readString();
            obj.path = source.readString();
            obj.size = source.readLong();
            obj.fileType = source.readInt();
            obj.type = source.readInt();
            obj.batchTime = source.readLong();
            obj.packageName = source.readString();
            obj.version = source.readString();
            return obj;
        }

        @Override
        public ShareFileHistroyObj[] newArray(int size) {
            return new ShareFileHistroyObj[size];
        }
    };
}
