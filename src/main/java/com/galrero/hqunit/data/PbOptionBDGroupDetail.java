package com.galrero.hqunit.data;

import java.util.ArrayList;

/**
 * An option underlying with its expiry months: the underlying (m_item) and, per expiry, the code
 * that groups its options (m_optionDateItems).
 */
public class PbOptionBDGroupDetail {
    public static class BDItem {
        public int marketId;
        public int optionmarketId;
        public String code = "";
        public String optionBDName = "";
        public String targetSymbol = "";
    }

    public static class DateItem {
        public String pbCode = "";
        public int Date;
    }

    public BDItem m_item = new BDItem();
    public int m_date_code_amount;
    public ArrayList<DateItem> m_optionDateItems = new ArrayList<>();
}
