/*
 * Carries a name and a grid count and can cross an Android Parcel: writeToParcel writes the name
 * and then the count, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.milelix.recovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MachineCateBean implements Parcelable {
    private String name;
    private int grid_num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGrid_num() {
        return grid_num;
    }

    public void setGrid_num(int grid_num) {
        this.grid_num = grid_num;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor, so a new field has to be
        // added at the same position in both.
        dest.writeString(this.name);
        dest.writeInt(this.grid_num);
    }
    public MachineCateBean() {
    }
    protected MachineCateBean(Parcel in) {
        this.name = in.readString();
        this.grid_num = in.readInt();
    }

    public static final Parcelable.Creator<MachineCateBean> CREATOR = new Parcelable.Creator<MachineCateBean>() {
        @Override
        public MachineCateBean createFromParcel(Parcel source) {
            return new MachineCateBean(source);
        }

        @Override
        public MachineCateBean[] newArray(int size) {
            return new MachineCateBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
