package com.galrero.pbmobile.ytz.pbytzui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud message (condition order, line trade or alert trigger) as it is broadcast to the pages.
 */
public class PbNotificationBean implements Parcelable {
    public String msgNumber;
    public String msgStatus;
    public String contractCode;
    public String marketCode;
    public int msgTypeInt;

    public PbNotificationBean() {
    }

    /**
     * The line trade has left "22" and "23", the only states it is sent with (PbLineTradeUtil):
     * it has triggered or ended, so the detail page closes its window.
     */
    public boolean isStatusOk() {
        return msgStatus != null && !msgStatus.equals("22") && !msgStatus.equals("23");
    }

    protected PbNotificationBean(Parcel in) {
        msgNumber = in.readString();
        msgStatus = in.readString();
        contractCode = in.readString();
        marketCode = in.readString();
        msgTypeInt = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgNumber);
        dest.writeString(msgStatus);
        dest.writeString(contractCode);
        dest.writeString(marketCode);
        dest.writeInt(msgTypeInt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PbNotificationBean> CREATOR = new Creator<PbNotificationBean>() {
        @Override
        public PbNotificationBean createFromParcel(Parcel in) {
            return new PbNotificationBean(in);
        }

        @Override
        public PbNotificationBean[] newArray(int size) {
            return new PbNotificationBean[size];
        }
    };
}
