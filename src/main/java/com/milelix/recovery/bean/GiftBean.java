/*
 * Holds one gift and carries it across a Parcel, which is how CabinetBean stores its gift.
 * writeToParcel and the Parcel constructor must walk the fields in the same order; otherwise every
 * later field is read from the wrong place.
 */
package com.milelix.recovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The gift kept in a cabinet: its name, its price in points, its banner, its images and its
 * introduction.
 */
public class GiftBean implements Parcelable {
    private String name;
    private int price;
    private String banner;
    private List<String> image;
    private String introduce;

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getBanner() {
        return banner;
    }

    public List<String> getImage() {
        return image;
    }

    public String getIntroduce() {
        return introduce;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.price);
        dest.writeString(this.banner);
        // A null list is written as null, and createStringArrayList in the constructor reads it
        // back as null.
        dest.writeStringList(this.image);
        dest.writeString(this.introduce);
    }

    protected GiftBean(Parcel in) {
        this.name = in.readString();
        this.price = in.readInt();
        this.banner = in.readString();
        // Always rebuilds the list as a new ArrayList, even when another List type was written.
        this.image = in.createStringArrayList();
        this.introduce = in.readString();
    }

    public static final Parcelable.Creator<GiftBean> CREATOR = new Parcelable.Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }
}
