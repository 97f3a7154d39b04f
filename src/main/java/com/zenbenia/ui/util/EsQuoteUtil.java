/*
 * Static helpers around EsDataApi quote subscriptions and quote display. The subscribe and
 * unsubscribe methods walk an inclusive index range of a contract list or of option pairs, such as
 * the rows on screen. For each non-null entry they call subQuote, unSubQuote or subHisQuote, and
 * they log any negative result without stopping. Other methods find a contract's index by contract
 * number, shorten large volumes with locale-dependent unit suffixes, turn fractional price strings
 * into decimal strings, and classify an option's outcome against its strike. No state is kept
 * beyond the log tag.
 */
package com.zenbenia.ui.util;

import android.content.Context;
import android.content.res.Configuration;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.util.EsLog;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EsQuoteUtil {
    private static final String TAG = "EsQuoteUtil";

    /**
     * 订阅即时行情数据包
     *
     * @param firstSub  第一个需要订阅的合约条目
     * @param lastSub   最后一个需要订阅的合约条目
     * @param contracts 合约数据
     */
    public static void subShowContract(int firstSub, int lastSub, ArrayList<Contract> contracts) {
        // An invalid range rejects the whole call rather than clipping it: with six contracts,
        // 2..5 subscribes four entries, while 2..6 or 4..3 subscribes none.
        if (contracts == null || firstSub < 0 || firstSub > lastSub || lastSub > (contracts.size() - 1)) {
            return;
        }

        for (int i = firstSub; i <= lastSub; ++i) {
            Contract contract = contracts.get(i);
            // A negative return counts as failure; it is only logged, and the loop goes on with
            // the next index.
            if (contract != null && EsDataApi.subQuote(contract.getContractNo()) < 0) {
                EsLog.d(TAG, "subscribe fail, contract = " + contract.getContractNo());
            }
        }
    }

    /**
     * 退订即时行情数据包
     *
     * @param firstSub  第一个需要退订的合约条目
     * @param lastSub   最后一个需要退订的合约条目
     * @param contracts 合约数据
     */
    public static void unSubShowContract(int firstSub, int lastSub, ArrayList<Contract> contracts) {
        // Same range rule as subShowContract, so a caller can undo a subscription by passing the
        // same indices.
        if (contracts == null || firstSub < 0 || firstSub > lastSub || lastSub > (contracts.size() - 1)) {
            return;
        }

        for (int i = firstSub; i <= lastSub; ++i) {
            Contract contract = contracts.get(i);
            if (contract != null && EsDataApi.unSubQuote(contract.getContractNo()) < 0) {
                EsLog.d(TAG, "unsubscribe fail, contract = " + contract.getContractNo());
            }
        }
    }

    /**
     * 订阅历史行情(K线图)数据包
     *
     * @param firstSub  第一个需要订阅的合约条目
     * @param lastSub   最后一个需要订阅的合约条目
     * @param contracts 合约数据
     */
    public static void subHisShowContract(int firstSub, int lastSub, List<Contract> contracts) {
        if (contracts == null || firstSub < 0 || firstSub > lastSub || lastSub > (contracts.size() - 1)) {
            return;
        }

        for (int i = firstSub; i <= lastSub; ++i) {
            Contract contract = contracts.get(i);
            if (contract != null) {
                // The result of subHisQuote is neither checked nor logged, unlike the realtime
                // calls.
                EsDataApi.subHisQuote(contract.getContractNo());
            }
        }
    }

    /**
     * 订阅即时行情数据包
     *
     * @param firstSub  第一个需要订阅的合约条目
     * @param lastSub   最后一个需要订阅的合约条目
     * @param pairs     "合约对"数据
     */
    public static void subShowPairs(int firstSub, int lastSub, List<OptionContractPair> pairs) {
        if (pairs == null || firstSub < 0 || firstSub > lastSub || lastSub > (pairs.size() - 1)) {
            return;
        }

        for (int i = firstSub; i <= lastSub; ++i) {
            OptionContractPair op = pairs.get(i);
            if (op != null) {
                // Each side is subscribed on its own, so a failure on the first contract does not
                // stop the second.
                if (EsDataApi.subQuote(op.getContract1().getContractNo()) < 0) {
                    EsLog.d(TAG, "subscribe fail, contract = " + op.getContract1().getContractNo());
                }

                if (EsDataApi.subQuote(op.getContract2().getContractNo()) < 0) {
                    EsLog.d(TAG, "subscribe fail, contract = " + op.getContract2().getContractNo());
                }
            }
        }
    }

    /**
     * 退订即时行情数据包
     *
     * @param firstSub 第一个需要退订的合约条目
     * @param lastSub  最后一个需要退订的合约条目
     * @param pairs    "合约对"数据
     */
    public static void unSubShowPair(int firstSub, int lastSub, List<OptionContractPair> pairs) {
        // This method clips the range instead of rejecting it: with four pairs, -2..10 becomes
        // 0..3, while 5..10 becomes 5..3 and the loop never runs.
        if (pairs == null || pairs.size() == 0) {
            return;
        }

        if (firstSub < 0) {
            firstSub = 0;
        }

        if (lastSub >= pairs.size()) {
            lastSub = pairs.size() - 1;
        }

        for (int i = firstSub; i <= lastSub; ++i) {
            OptionContractPair pair = pairs.get(i);
            if (pair != null) {
                if (EsDataApi.unSubQuote(pair.getContract1().getContractNo()) < 0) {
                    EsLog.d(TAG, "unsubscribe fail, contract = " + pair.getContract1().getContractNo());
                }

                if (EsDataApi.unSubQuote(pair.getContract2().getContractNo()) < 0) {
                    EsLog.d(TAG, "unsubscribe fail, contract = " + pair.getContract2().getContractNo());
                }
            }
        }
    }

    /**
     * 订阅看涨或看跌的即时行情数据包
     *
     * @param firstSub   第一个需要订阅的合约条目
     * @param lastSub    最后一个需要订阅的合约条目
     * @param pairs      "合约对"数据
     * @param bIsLeftSub 是否订阅的是左边数据(看涨), true表示是, false表示是右边数据(看跌)
     */
    public static void subShowCallOrPutContract(int firstSub, int lastSub,
                                                List<OptionContractPair> pairs, boolean bIsLeftSub) {
        // Same strict range check as subShowPairs.
        if (pairs == null || firstSub < 0 || firstSub > lastSub || lastSub > (pairs.size() - 1)) {
            return;
        }

        EsLog.d(TAG, "sub first : " + firstSub + ", last : " + lastSub);
        for (int i = firstSub; i <= lastSub; ++i) {
            OptionContractPair op = pairs.get(i);
            if (op != null) {
                // A pair missing the requested side is skipped, and later pairs in the range are
                // still subscribed.
                if ((bIsLeftSub && op.getContract1() == null) ||
                        (!bIsLeftSub && op.getContract2() == null)) {
                    continue;
                }

                // Left means contract1 and right means contract2.
                String strSub = bIsLeftSub ? op.getContract1().getContractNo()
                        : op.getContract2().getContractNo();

                if (EsDataApi.subQuote(strSub) < 0) {
                    EsLog.d(TAG, "subscribe fail, contract = " + strSub);
                } else {
                    EsLog.d(TAG, "subscribe success, contract = " + strSub);
                }
            }
        }
    }

    /**
     * 退订看涨或看跌的即时行情数据包
     *
     * @param firstSub   第一个需要退订的合约条目
     * @param lastSub    最后一个需要退订的合约条目
     * @param pairs      "合约对"数据
     * @param bIsLeftSub 是否退订的是左边数据(看涨), true表示是, false表示是右边数据(看跌)
     */
    public static void unSubShowCallOrPutContract(int firstSub, int lastSub,
                                                  List<OptionContractPair> pairs, boolean bIsLeftSub) {
        if (pairs == null || firstSub < 0 || firstSub > lastSub || lastSub > (pairs.size() - 1)) {
            return;
        }

        EsLog.d(TAG, "unsub first : " + firstSub + ", last : " + lastSub);
        for (int i = firstSub; i <= lastSub; ++i) {
            OptionContractPair pair = pairs.get(i);
            if (pair != null) {
                // Picks contract1 for the left side and contract2 for the right, matching the
                // subscribe version.
                String strSub = bIsLeftSub ? pair.getContract1().getContractNo()
                        : pair.getContract2().getContractNo();

                if (EsDataApi.unSubQuote(strSub) < 0) {
                    EsLog.d(TAG, "unsubscribe fail, contract = " + strSub);
                } else {
                    EsLog.d(TAG, "unsubscribe successful, contract = " + strSub);
                }
            }
        }
    }

    /**
     * 获取合约在"合约对"列表中的索引
     *
     * @param strContractNo  需要查找的合约号
     * @param pairs          "合约对"数据来源
     *
     * @return 合约在"合约对"列表中的索引, 未找到返回-1
     */
    public static int getPositionPair(String strContractNo, List<OptionContractPair> pairs) {
        // Linear scan that returns the first pair with either side matching, so a number present
        // in two pairs maps to the lower index; null pairs are passed over.
        for (int i = 0; i < pairs.size(); ++i) {
            OptionContractPair pair = pairs.get(i);
            if (pair != null) {
                if (pair.getContract1().getContractNo().equals(strContractNo) ||
                        pair.getContract2().getContractNo().equals(strContractNo)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 处理数据量字符串,在后面添加亿,万之类的后缀,方便后续显示(默认保留0位小数)
     *
     * @param context {@link #dealLargeQty(Context, BigInteger, int)}
     * @param bi      {@link #dealLargeQty(Context, BigInteger, int)}
     *
     * @return {@link #dealLargeQty(Context, BigInteger, int)}
     */
    public static String dealLargeQty(Context context, BigInteger bi) {
        // With zero decimals, values round half up to whole units; for example, 2,500,000 in
        // English becomes 3M.
        return dealLargeQty(context, bi, 0);
    }

    /**
     * 处理数据量字符串,在后面添加亿,万之类的后缀,方便后续显示
     *
     * @param context 用来判断所处国家和语言环境
     * @param bi      数据量
     * @param decimal 小数位精度
     *
     * @return 添加后缀后的字符串
     */
    public static String dealLargeQty(Context context, BigInteger bi, int decimal) {
        String qty;
        Configuration config = context.getResources().getConfiguration();
        // Only the language code chooses the unit system, and the country then picks simplified or
        // traditional characters.
        Locale locale = config.locale;
        String language = locale.getLanguage();
        BigDecimal value = new BigDecimal(bi);
        // Chinese locales count in units of ten thousand and of a hundred million.
        if (language.endsWith("zh")) {        //中文字符
            BigDecimal bigValue = new BigDecimal("10000");
            BigDecimal decValue = new BigDecimal("1000000");
            BigDecimal maxValue = new BigDecimal("100000000");

            // 数值不超过一百万
            if (value.compareTo(decValue) < 0 || value.compareTo(decValue) == 0) {
                // Up to and including one million, the plain integer is returned, so negative
                // values also come back unchanged.
                qty = bi.toString();
            } else if (value.compareTo(maxValue) < 0) {     //数值大于一百万, 小于一个亿
                // Only CN gets the simplified character; any other country, including an empty
                // one, gets the traditional character.
                if (locale.getCountry().equals("CN")) {    // 简体中文
                    qty = value.divide(bigValue, decimal, BigDecimal.ROUND_HALF_UP).toString() + "万";
                } else {
                    qty = value.divide(bigValue, decimal, BigDecimal.ROUND_HALF_UP).toString() + "萬";
                }
            } else {
                //数值在一个亿或往上
                if (locale.getCountry().equals("CN")) {    // 简体中文
                    // 150,000,000 at decimal 0 is 1.5, which rounds half up to 2.
                    qty = value.divide(maxValue, decimal, BigDecimal.ROUND_HALF_UP).toString() + "亿";
                } else {
                    qty = value.divide(maxValue, decimal, BigDecimal.ROUND_HALF_UP).toString() + "億";
                }
            }
        } else {
            // 数值不超过一百万
            BigDecimal bigValue = new BigDecimal("1000000.0");
            // Other languages use millions and billions; the .0 scale does not change the
            // comparisons, because compareTo ignores scale.
            BigDecimal bKB = new BigDecimal("1000000000.0");
            if (value.compareTo(bigValue) < 0 || value.compareTo(bigValue) == 0) {
                // A BigDecimal built from a BigInteger has scale 0, so this prints a plain integer
                // such as 999999.
                qty = value.toString();
            } else if (value.compareTo(bKB) < 0) {    //数值大于一百万, 小于十亿
                // Dividing with scale decimal sets the digits after the point: 2,345,678 gives 2M
                // at 0 and 2.35M at 2.
                qty = value.divide(bigValue, decimal, BigDecimal.ROUND_HALF_UP).toString() + "M";
            } else {        //数值在十亿或者以上
                // Billions: 1,500,000,000 at decimal 1 gives 1.5B.
                qty = value.divide(bKB, decimal, BigDecimal.ROUND_HALF_UP).toString() + "B";
            }
        }

        return qty;
    }

    /**
     * 获取合约在合约列表中的索引
     *
     * @param strContractNo  需要查找的合约号
     * @param contracts      合约列表
     *
     * @return 合约在合约列表中的索引, 未找到返回-1
     */
    public static int getPosition(String strContractNo, ArrayList<Contract> contracts) {
        // The first match wins, and null entries are skipped.
        for (int i = 0; i < contracts.size(); ++i) {
            Contract contract = contracts.get(i);
            if (contract != null && contract.getContractNo().equals(strContractNo)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将分数字符串型的价格转换为浮点数型的价格
     * 如: 由 "83+3/4" ---> 83.75 (tick为4)
     *
     * @param strPrice 原始的价格字符串
     * @param tick     分数价格的分母
     *
     * @return 浮点数型的价格
     */
    public static String getDoubleStrFromFractionStr(String strPrice, int tick) {
        // Input passes through unchanged when there is nothing to convert: a tick of 0 or 1, an
        // empty string, a leading non-digit such as a minus sign, or text that already has a
        // decimal point.
        if (tick <= 1 || strPrice == null || strPrice.length() <= 0
                || !Character.isDigit(strPrice.charAt(0)) || strPrice.contains(".")) {
            return strPrice;
        }

        if (strPrice.contains("/")) {
            // Only the text before the first slash is kept, so the written denominator is dropped
            // and tick alone divides: "83+3/4" becomes "83+3".
            strPrice = strPrice.split("/")[0];
        }

        String intPart = "0";   //整数部分
        String floatPart = strPrice;    //分数部分的分子

        // With a plus sign, the parts are the whole number and the numerator; without one, the
        // whole text is the numerator, so "3/4" with tick 4 gives 0.75.
        if (strPrice.contains("+")) {
            String[] s = strPrice.split("\\+");
            intPart = s[0];
            floatPart = s[1];
        }

        double fPart = Double.valueOf(floatPart);

        // 83 + 3/4 = 83.75, returned as "83.75" through String.valueOf.
        return String.valueOf(Double.parseDouble(intPart) + (fPart / tick));
    }

    /**
     * @param strikePrice 执行价
     * @param lastPrice 最新价
     * @param contractSize 合约乘数
     * @param isCall 看涨还看跌, true为看涨
     *
     * @return 0表示盈利, 1表示持平, 2表示亏损
     */
    public static int judgeOption(double strikePrice, double lastPrice, float contractSize, boolean isCall) {
        // Last price times contract size is compared with the strike: strike 100, last 2.5 and
        // size 50 give 125, so a call returns 0 and a put returns 2, while exact equality returns
        // 1 for both.
        double current = lastPrice * contractSize;
        if (current < strikePrice) {
            if (isCall) {
                return 2;
            } else {
                return 0;
            }
        } else if (current > strikePrice) {
            if (isCall) {
                return 0;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }
}
