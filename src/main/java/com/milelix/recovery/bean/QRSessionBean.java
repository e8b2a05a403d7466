/*
 * Holds a session id, a payload string and an expiry string, and crosses an Android Parcel by
 * writing the three strings in order. The Parcel constructor and readFromParcel read them back in
 * that same order, so all three must change together.
 */
package com.milelix.recovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QRSessionBean implements Parcelable {

    private String qrSessionId;
    private String qrPayload;
    /**
     * Kept as text with no parsing here, so deciding whether the session has expired needs the
     * caller to parse it.
     */
    private String expiresAt;

    public String getQrSessionId() {
        return qrSessionId;
    }

    public void setQrSessionId(String qrSessionId) {
        this.qrSessionId = qrSessionId;
    }

    public String getQrPayload() {
        return qrPayload;
    }

    public void setQrPayload(String qrPayload) {
        this.qrPayload = qrPayload;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qrSessionId);
        dest.writeString(this.qrPayload);
        dest.writeString(this.expiresAt);
    }

    /**
     * Overwrites the fields of an existing instance instead of making a new one. It reads from the
     * parcel's current position, so it must be called where the data from writeToParcel starts.
     */
    public void readFromParcel(Parcel source) {
        this.qrSessionId = source.readString();
        this.qrPayload = source.readString();
        this.expiresAt = source.readString();
    }

    public QRSessionBean() {
    }

    protected QRSessionBean(Parcel in) {
        this.qrSessionId = in.readString();
        this.qrPayload = in.readString();
        this.expiresAt = in.readString();
    }

    public static final Parcelable.Creator<QRSessionBean> CREATOR = new Parcelable.Creator<QRSessionBean>() {
        @Override
        public QRSessionBean createFromParcel(Parcel source) {
            return new QRSessionBean(source);
        }

        @Override
        public QRSessionBean[] newArray(int size) {
            return new QRSessionBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }
}
