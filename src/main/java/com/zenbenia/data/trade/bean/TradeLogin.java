/*
 * Holds the login details for one trading account and implements Android Parcelable, so it can be
 * written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor handle the same
 * fields in the same order. A Parcel is read back strictly in the order it was written, so any
 * field that is added, removed or moved must change in both places.
 */
package com.zenbenia.data.trade.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TradeLogin implements Parcelable {
    private String companyNo;
    private String companyName;
    private String userNo;
    private String addrTypeNo;
    private String addrTypeName;
    private String tradeApi;
    /** The account's trading days (current, next), kept after login; not parcelled. */
    private String[] tradeDate;
    private String systemInfo;
    /**
     * An int that reads 0 until set; it is stored separately from systemInfo, and this class does
     * not derive it from that string's length.
     */
    private int systemInfoLen;
    private String systemInfoIntegrity;
    /**
     * A char primitive that reads as the char value 0 until set; like every field except
     * tradeDate, it goes through the Parcel.
     */
    private char systemInfoFlag;

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getAddrTypeNo() {
        return addrTypeNo;
    }

    public void setAddrTypeNo(String addrTypeNo) {
        this.addrTypeNo = addrTypeNo;
    }

    public String getAddrTypeName() {
        return addrTypeName;
    }

    public void setAddrTypeName(String addrTypeName) {
        this.addrTypeName = addrTypeName;
    }

    public String getTradeApi() {
        return tradeApi;
    }

    public String[] getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String[] tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setTradeApi(String tradeApi) {
        this.tradeApi = tradeApi;
    }

    public String getSystemInfo() {
        return systemInfo;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public int getSystemInfoLen() {
        return systemInfoLen;
    }

    public void setSystemInfoLen(int systemInfoLen) {
        this.systemInfoLen = systemInfoLen;
    }

    public String getSystemInfoIntegrity() {
        return systemInfoIntegrity;
    }

    public void setSystemInfoIntegrity(String systemInfoIntegrity) {
        this.systemInfoIntegrity = systemInfoIntegrity;
    }

    public char getSystemInfoFlag() {
        return systemInfoFlag;
    }

    public void setSystemInfoFlag(char systemInfoFlag) {
        this.systemInfoFlag = systemInfoFlag;
    }

    public TradeLogin() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; tradeDate is not among them, so
     * an instance rebuilt from a Parcel has a null tradeDate.
     */
    protected TradeLogin(Parcel in) {
        companyNo = in.readString();
        companyName = in.readString();
        userNo = in.readString();
        addrTypeNo = in.readString();
        addrTypeName = in.readString();
        tradeApi = in.readString();
        systemInfo = in.readString();
        systemInfoLen = in.readInt();
        systemInfoIntegrity = in.readString();
        // writeInt stored the char's numeric value, so this cast restores the same char.
        systemInfoFlag = (char) in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * Parcel; newArray only allocates an array of nulls.
     */
    public static final Creator<TradeLogin> CREATOR = new Creator<TradeLogin>() {
        @Override
        public TradeLogin createFromParcel(Parcel in) {
            return new TradeLogin(in);
        }

        @Override
        public TradeLogin[] newArray(int size) {
            return new TradeLogin[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyNo);
        dest.writeString(companyName);
        dest.writeString(userNo);
        dest.writeString(addrTypeNo);
        dest.writeString(addrTypeName);
        dest.writeString(tradeApi);
        dest.writeString(systemInfo);
        dest.writeInt(systemInfoLen);
        dest.writeString(systemInfoIntegrity);
        dest.writeInt(systemInfoFlag);
    }
}
