package com.galrero.pbmobile.customui.push;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.List;

/**
 * Rows of a pushed list and their contracts, in the same order.
 */
public interface PbPushDataInput<T> {

    List<PbCodeInfo> getContracts();

    List<T> getListDatas();
}
