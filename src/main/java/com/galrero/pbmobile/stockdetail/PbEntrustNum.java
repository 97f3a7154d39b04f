/*
 * A mutable record of one order waiting for auto-cancel. isZDCD starts true, so a new entry is
 * marked for cancel unless it is cleared.
 */
package com.galrero.pbmobile.stockdetail;

/**
 * 等待自动撤单的一笔委托：委托编号、登录类型、已等待的计时次数、是否快捷方式下单、是否要撤单
 */
public class PbEntrustNum {
    public String wtbh;
    public String loginType;
    public int time;
    public boolean isKJFS;
    public boolean isZDCD = true;
}
