package com.milelix.recovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One grid of the cabinet: its code such as "A2", its box colour, its status (1 and 3 mean the
 * gift is gone) and the gift it holds, null when empty.
 */
public class CabinetBean implements Parcelable {
    private int id;
    private String code;
    private String color;
    private int status;
    private GiftBean gift;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getColor() {
        return color;
    }

    public int getStatus() {
        return status;
    }

    public GiftBean getGift() {
        return gift;
    }

    /**
     * Orders cabinets by code: the letter first, then the number after it, so A2 comes before
     * A10 and A10 before B1.
     */
    public static ArrayList<CabinetBean> listSorting(ArrayList<CabinetBean> cabinets) {
        // Sorts a copy and leaves the given list untouched.
        ArrayList<CabinetBean> sorted = new ArrayList<>(cabinets);
        // Letters compare as case-sensitive strings, so "B1" comes before "a1". A null code sorts
        // as "", ahead of every letter.
        Collections.sort(sorted, Comparator.comparing((CabinetBean c) -> letterOf(c.code))
                .thenComparingInt(c -> numberOf(c.code)));
        return sorted;
    }

    private static String letterOf(String code) {
        // Strips every digit wherever it stands, so "A1B" gives "AB".
        return code == null ? "" : code.replaceAll("[0-9]", "");
    }

    private static int numberOf(String code) {
        String digits = code == null ? "" : code.replaceAll("[^0-9]", "");
        // Joins all digits, so "A1B2" gives 12. A code without digits counts as 0, and a number
        // too large for an int makes parseInt throw.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.color);
        dest.writeInt(this.status);
        // The gift may be null; readParcelable then reads it back as null.
        dest.writeParcelable(this.gift, flags);
    }

    protected CabinetBean(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.color = in.readString();
        this.status = in.readInt();
        // GiftBean's class loader is needed to rebuild the nested gift.
        this.gift = in.readParcelable(GiftBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<CabinetBean> CREATOR = new Parcelable.Creator<CabinetBean>() {
        @Override
        public CabinetBean createFromParcel(Parcel source) {
            return new CabinetBean(source);
        }

        @Override
        public CabinetBean[] newArray(int size) {
            return new CabinetBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
