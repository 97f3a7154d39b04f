package com.galrero.uimanager.uicontroll;

import net.minidev.json.JSONObject;

/**
 * One reply, push, timeout or status change from a module, queued for PbDataLoopThread.
 * mCommandType: 0 whole reply, 1 framed reply, 2 push, 3 timeout, 4 status change.
 */
public class PbDataCommand {
    public int mCommandType;
    public int mModuleID;
    public int mReservid;
    public int mhOwner;
    public int mhRecv;
    public int mReqNo;
    public int mFunctionNo;
    public long mErrorcode;
    public int mStatus;
    public int mIsLastPack;
    public int mAllFrame;
    public int mCurFrame;
    public int mJsonDataSize;
    public JSONObject mJsonData;
}
