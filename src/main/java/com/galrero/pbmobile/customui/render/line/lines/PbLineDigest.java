/*
 * Plain data holder naming one market, contract and cycle, with the line type codes saved for it.
 */
package com.galrero.pbmobile.customui.render.line.lines;

import java.util.ArrayList;

/**
 * 本地保存的某合约某周期画线的摘要
 */
public class PbLineDigest {
    public int marketId;
    public String contractId;
    public String extCode;
    public String name;
    public int cycle;
    public ArrayList<Integer> lineTypes = new ArrayList<>();
}
