/*
 * Represents one image in three forms: a row of the ActiveAndroid table images, a Gson object
 * parsed from JSON, and a Parcelable passed between Android components. Fields with @Column are
 * persisted, while top, vote, isLiked, like, down and countLikes live only in memory, JSON and
 * parcels. The static queries read the downloaded and favorite lists, and deleteFromDb and
 * updateDb change rows matched by sid. canDelete and canDeleteFromFav decide from the liked,
 * downloaded and sync flags whether a row may go. Equality and hashing use sid alone, so sid
 * should be set before an instance goes into sets or maps.
 */
package ru.pelvaFen.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.pelvaFen.FonApplication;

@Table(name = "images")
public class ImgObj extends Model implements Parcelable {

    public final static String JPEG = ".jpg";

    @Expose
    @SerializedName("top")
    public float top;

    @Expose
    @SerializedName("vote")
    public int vote;

    @Expose
    @SerializedName("liked")
    public String isLiked;

    @Expose
    @SerializedName("like")
    public int like;

    @Column(name = "crop")
    @Expose
    @SerializedName("crop")
    public int crop;

    @Expose
    @SerializedName("down")
    public int down;

    /**
     * Starts at -1 until setCountLikes supplies a value; it is not persisted but does travel
     * through the parcel.
     */
    public int countLikes = -1;

    @Column(name = "is_liked")
    public boolean is_liked;

    @Column(name = "full_size")
    boolean fullSize;

    /**
     * These are the values for like_sync_status and down_sync_status; canDelete and
     * canDeleteFromFav also treat 0, the default of an unset int, like SYNC_STATUS_SYNC.
     */
    public final static int SYNC_STATUS_SYNC = 1;

    public final static int SYNC_STATUS_NOT_SYNC = 2;

    @Column(name = "like_sync_status")
    public int like_sync_status;

    @Column(name = "is_downloaded")
    public boolean is_downloaded;

    @Column(name = "down_sync_status")

    public int down_sync_status;

    @Column(name = "user")
    public String user;

    @Column(name = "updated_date")
    @SerializedName("dt")
    public long updated_date;

    /**
     * The column is unique with REPLACE, so saving a second object with the same sid replaces the
     * existing row instead of failing.
     */
    @Column(name = "sid", unique = true, onUniqueConflicts = Column.ConflictAction.REPLACE)
    @Expose
    @SerializedName("id")
    public String sid;

    /**
     * ActiveAndroid stores booleans as 1 or 0, which is why the query compares with 1; results
     * come back in row id order.
     */
    public static List<ImgObj> getDownloadImages() {
        return new Select().from(ImgObj.class).where("is_downloaded = ?", 1).orderBy("id").execute();
    }

    public static List<ImgObj> getFavoritesImages() {
        return new Select().from(ImgObj.class).where("is_liked = ?", 1).orderBy("id").execute();
    }


    public int getCrop() {
        return crop;
    }

    public int getDown() {
        return down;
    }

    public int getDown_sync_status() {
        return down_sync_status;
    }

    public int getLike() {
        return like;
    }

    public int getLike_sync_status() {
        return like_sync_status;
    }

    public String getSid() {
        return sid;
    }

    public float getTop() {
        return top;
    }

    public long getUpdated_date() {
        return updated_date;
    }

    public String getUser() {
        return user;
    }

    public int getVote() {
        return vote;
    }

    public boolean is_downloaded() {
        return is_downloaded;
    }

    public boolean is_liked() {
        return is_liked;
    }

    public ImgObj() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any non-zero boolean byte
     * means true; reordering either side alone shifts every later field.
     */
    protected ImgObj(Parcel in) {
        this.sid = in.readString();
        this.top = in.readFloat();
        this.vote = in.readInt();
        this.isLiked = in.readString();
        this.like = in.readInt();
        this.crop = in.readInt();
        this.down = in.readInt();
        this.countLikes = in.readInt();
        this.is_liked = in.readByte() != 0;
        this.fullSize = in.readByte() != 0;
        this.like_sync_status = in.readInt();
        this.is_downloaded = in.readByte() != 0;
        this.down_sync_status = in.readInt();
        this.user = in.readString();
        this.updated_date = in.readLong();
    }

    public static final Creator<ImgObj> CREATOR = new Creator<ImgObj>() {
        @Override
        public ImgObj createFromParcel(Parcel in) {
            return new ImgObj(in);
        }

        @Override
        public ImgObj[] newArray(int size) {
            return new ImgObj[size];
        }
    };

    public boolean isFullSize() {
        return fullSize;
    }

    public void liked(boolean liked) {
        setIs_liked(liked);
    }

    public boolean isLiked() {
        return is_liked;
    }

    /**
     * True only when the image is neither liked nor downloaded and each sync status is 0 or
     * SYNC_STATUS_SYNC. Example: not liked, like_sync_status 0, not downloaded and
     * down_sync_status 1 gives true; the same with like_sync_status 2 gives false.
     */
    public boolean canDelete() {
        return (!is_liked() && like_sync_status == SYNC_STATUS_SYNC || !is_liked() && like_sync_status == 0)
                && (!is_downloaded() && (down_sync_status == SYNC_STATUS_SYNC) || (!is_downloaded() && down_sync_status == 0));
    }

    /**
     * Applies only the download half of canDelete and ignores the liked state and its sync status.
     */
    public boolean canDeleteFromFav(){
        return ( !is_downloaded() && (down_sync_status == SYNC_STATUS_SYNC) || (!is_downloaded() && down_sync_status == 0));
    }


    /**
     * Matches on sid rather than on Model's own id, so it removes the stored row even through an
     * instance that was never loaded from the table.
     */
    public void deleteFromDb() {
        new Delete().from(ImgObj.class).where("sid = ?", getSid()).execute();
    }


    public void setCountLikes(int countLikes) {
        this.countLikes = countLikes;
    }

    public void setCrop(int crop) {
        this.crop = crop;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setDown_sync_status(int down_sync_status) {
        this.down_sync_status = down_sync_status;
    }

    public void setFullSize(boolean fullSize) {
        this.fullSize = fullSize;
    }

    /**
     * Despite its name, this sets sid and leaves the id column inherited from Model alone.
     */
    public void setId(String id) {
        this.sid = id;
    }

    public void setIs_downloaded(boolean is_downloaded) {
        this.is_downloaded = is_downloaded;
    }


    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public void setLike(int like) {
        this.like = like;
    }
    public void setLike_sync_status(int like_sync_status) {
        this.like_sync_status = like_sync_status;
    }



    public void setSid(String sid) {
        this.sid = sid;
    }



    public void setTop(float top) {
        this.top = top;
    }


    public void setUpdated_date(long updated_date) {
        this.updated_date = updated_date;
    }

    /**
     * Uses the email of FonApplication's getUser_2 when that is non-null, and otherwise falls back
     * to the application's identificator.
     */
    public void setUser() {
        if (FonApplication.getInstance().getUser_2() != null)
            this.user = FonApplication.getInstance().getUser_2().getEmail();
        else
            this.user = FonApplication.getInstance().getIdentificator();
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    /**
     * set is an SQL SET clause whose ? placeholders are filled from arg, for example
     * updateDb("is_liked = ?", 1). updated_date changes only on this object, and the row gets the
     * new value only if set names that column.
     */
    public void updateDb(String set, Object... arg) {
        setUpdated_date(System.currentTimeMillis());
        new Update(ImgObj.class).set(set, arg).where("sid = ? ", getSid()).execute();

    }

    /**
     * Equal only to another ImgObj whose sid is non-null and matches this one's; all other fields
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ImgObj) {
            ImgObj other = (ImgObj) o;
            if (other.getSid() != null)
                if (other.getSid().equals(sid)) return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return sid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor, and booleans go out as 1 or 0 bytes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(sid);
        parcel.writeFloat(top);
        parcel.writeInt(vote);
        parcel.writeString(isLiked);
        parcel.writeInt(like);
        parcel.writeInt(crop);
        parcel.writeInt(down);
        parcel.writeInt(countLikes);
        parcel.writeByte((byte) (is_liked ? 1 : 0));
        parcel.writeByte((byte) (fullSize ? 1 : 0));
        parcel.writeInt(like_sync_status);
        parcel.writeByte((byte) (is_downloaded ? 1 : 0));
        parcel.writeInt(down_sync_status);
        parcel.writeString(user);
        parcel.writeLong(updated_date);
    }
}
