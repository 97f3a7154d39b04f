/*
 * Builds four price bands from K-line highs and lows. getPeriodParams turns the first two user
 * parameters into a four-slot period array. getIndexData smooths the high and low series with
 * PbAnalyseFunc.MA2 for two periods, then shifts the high results up and the low results down by a
 * percentage. The returned rows are ordered high A, high B, low A, low B.
 */
package com.galrero.pbmobile.customui.render.index.indexgraph;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.uimanager.data.tools.PbAnalyseFunc;

import java.util.ArrayList;

public class XSIndex extends BaseIndexImpl{
    public XSIndex() {
    }

    @Override
    String getTypeName() {
        return "XS";
    }

    @Override
    public int[] getPeriodParams(int len) {
        // Slots 0 and 2 both take the first user value minus one, and slots 1 and 3 the second;
        // user values 10 and 20 give [9, 19, 9, 19]. With fewer than two user values the array
        // stays all zero, and the same happens when len is below 4.
        if(indexParam!=null && indexParam.UserParams!=null && indexParam.UserParams.size() >= 2 ){
            int[] param = new int[len];
            if(len >= 4) {
                param[0] = PbSTD.StringToInt(indexParam.UserParams.get(0)) -1;
                param[2] = PbSTD.StringToInt(indexParam.UserParams.get(0)) -1;

                param[1] = PbSTD.StringToInt(indexParam.UserParams.get(1)) -1;
                param[3] = PbSTD.StringToInt(indexParam.UserParams.get(1)) -1;
            }
            return param;
        }
        return new int[len];
    }

    @Override
    public double[][] getIndexData(int dataTotal, ArrayList<PbKLineRecord> mKLineRecords){
        int[] param = getUserParams();
        if(param.length < 4) {
            return new double[0][];
        }
        int paramA = param[0];
        int paramB = param[1];
        int paramC = param[2];
        int paramD = param[3];
        long[] highArray = IndexCaculator.getHighArray(dataTotal,mKLineRecords);
        long[] lowArray = IndexCaculator.getLowArray(dataTotal,mKLineRecords);
        double[] high_paramA = PbAnalyseFunc.MA2(highArray, paramA);
        double[] high_paramB = PbAnalyseFunc.MA2(highArray, paramB);
        double[] low_paramA = PbAnalyseFunc.MA2(lowArray, paramA);
        double[] low_paramB = PbAnalyseFunc.MA2(lowArray, paramB);

        // Each MA2 result must hold at least dataTotal entries. Slots C and D act as percentages:
        // with paramC 9 a high value is multiplied by 1.09 and a low value by 0.91.
        for(int i=0;i < dataTotal; i++){
            high_paramA[i] = high_paramA[i] * (1+1.0*paramC/100);
            high_paramB[i] = high_paramB[i] * (1+1.0*paramD/100);
            low_paramA[i] = low_paramA[i] * (1-1.0*paramC/100);
            low_paramB[i] = low_paramB[i] * (1-1.0*paramD/100);
        }

        return new double[][]{high_paramA,high_paramB,low_paramA,low_paramB};
    }
}
