/*
 * Holds the parameters of an image list request as a Parcelable so it can be passed between
 * Android components. writeToParcel and the Parcel constructor write and read the fields in one
 * order, tip, top, sch, spn, rzr, color, nrzr, which is also the order of the public constructor's
 * arguments. A new field has to be added at the same place in both methods, or every value read
 * after it is shifted.
 */
package ru.pelvaFen.net.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqImages implements Parcelable {

    //    tip – для отображения
    //    rzr - разрешение
    //    sch - счетчик
    public String tip;
    public int top;
    /**
     * Unlike the other fields, sch has no getter or setter and is reached directly; nrzr has only
     * a getter.
     */
    public String sch;
    public int spn;
    public String rzr;
    public int nrzr;
    public String color;

    /**
     * The argument order differs from the field order: color comes before nrzr.
     */
    public ReqImages(String tip, int top, String sch, int spn, String rzr, String color, int nrzr) {
        this.tip = tip;
        this.top = top;
        this.sch = sch;
        this.spn = spn;
        this.rzr = rzr;
        this.nrzr = nrzr;
        this.color = color;
    }

    /**
     * Must read in exactly the order writeToParcel writes, so that each int and string lands in
     * the field it came from.
     */
    protected ReqImages(Parcel in) {
        tip = in.readString();
        top = in.readInt();
        sch = in.readString();
        spn = in.readInt();
        rzr = in.readString();
        color = in.readString();
        nrzr = in.readInt();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ReqImages> CREATOR = new Creator<ReqImages>() {
        @Override
        public ReqImages createFromParcel(Parcel in) {
            return new ReqImages(in);
        }

        @Override
        public ReqImages[] newArray(int size) {
            return new ReqImages[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getColor() {
        return color;
    }

    public int getNrzr() {
        return nrzr;
    }

    public String getRzr() {
        return rzr;
    }

    public int getSpn() {
        return spn;
    }

    public String getTip() {
        return tip;
    }

    public int getTop() {
        return top;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setRzr(String rzr) {
        this.rzr = rzr;
    }

    public void setSpn(int spn) {
        this.spn = spn;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Reverses the field order of the Parcel constructor above; color is written before nrzr.
        parcel.writeString(tip);
        parcel.writeInt(top);
        parcel.writeString(sch);
        parcel.writeInt(spn);
        parcel.writeString(rzr);
        parcel.writeString(color);
        parcel.writeInt(nrzr);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
