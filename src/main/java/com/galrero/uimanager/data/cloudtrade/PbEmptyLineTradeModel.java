package com.galrero.uimanager.data.cloudtrade;

/**
 * 尚未提交的划线单（本地新建，还没有云端编号）
 */
public class PbEmptyLineTradeModel extends PbLineTradeModel {
}
