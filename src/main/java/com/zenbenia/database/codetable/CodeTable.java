/*
 * Serves commodity, contract and option lookups from the saved code tables and turns database rows
 * into the data layer's beans. One eager singleton owns two table strategies and a recorder that
 * tracks each table's save state. update pairs each strategy with a recorder table by position and
 * ORs their flags into updateCode. Names are chosen by EsDataApi.getLanguageType: 1 picks the CHT
 * column, 2 the ENU column, and any other value CHS. Lookups that miss give null or an empty list.
 */
package com.zenbenia.database.codetable;

import android.content.Context;

import com.zenbenia.data.api.EsDataApi;
import com.zenbenia.data.common.bean.Commodity;
import com.zenbenia.data.common.bean.Contract;
import com.zenbenia.data.common.bean.Currency;
import com.zenbenia.data.common.bean.Exchange;
import com.zenbenia.data.common.bean.OptionContractPair;
import com.zenbenia.data.common.bean.OptionSeries;
import com.zenbenia.data.util.EsSPHelperProxy;
import com.zenbenia.database.DatabaseManager;
import com.zenbenia.database.codetable.recorder.CodeTableRecorder;
import com.zenbenia.database.codetable.strategy.ICodeInfo;
import com.zenbenia.database.codetable.strategy.TCommodityCodeInfo;
import com.zenbenia.database.codetable.strategy.TContractCodeInfo;
import com.zenbenia.database.entity.Commodity2;
import com.zenbenia.database.entity.ContractEntity;
import com.zenbenia.database.gen.TCommodityDao;
import com.zenbenia.database.gen.TContractDao;
import com.star.mobile.StarApiAndroid;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The code table kept in the database (TCommodity, TContract). update() refills the stale
 * tables from the engine; the update code then has the bits of the current tables (4 for
 * commodities; 8, 16 and 64 for contracts), and QuoteApi reads from here instead of the engine. With the
 * code table not kept (EsSPHelperProxy.getIsSaveCodeTable) nothing is saved and the engine answers.
 */
public class CodeTable {
    private static final CodeTable INSTANCE = new CodeTable();

    /**
     * Order matters: update reads recorder.getTables().get(i) for infos.get(i), so the i-th table
     * must be the one the i-th strategy registered.
     */
    private final List<ICodeInfo> infos = new ArrayList<>();
    private final CodeTableRecorder recorder = new CodeTableRecorder();
    /**
     * Stays 0 until update runs, and is 0 again whenever saving is off and after clear.
     */
    private int updateCode;

    private CodeTable() {
        infos.add(new TCommodityCodeInfo());
        infos.add(new TContractCodeInfo());
        for (ICodeInfo info : infos) {
            info.registerTable(recorder);
        }
    }

    public static CodeTable getInstance() {
        return INSTANCE;
    }

    public int getUpdateCode() {
        return updateCode;
    }

    /** Refills each stale table from the engine, then works out the update code. */
    public void update(Context context) {
        // With saving switched off, the tables are neither refilled nor cleared, and the code
        // reads 0.
        if (!EsSPHelperProxy.getIsSaveCodeTable(context)) {
            updateCode = 0;
            return;
        }
        int code = 0;
        for (int i = 0; i < infos.size(); i++) {
            ICodeInfo info = infos.get(i);
            String table = recorder.getTables().get(i);
            int flag = info.getUpdateFlag(recorder.getState(context, table));
            // A flag of 0 marks the table as stale; after saveDataToDB the state is read again so
            // the flag reflects the save, and a table still at 0 adds nothing.
            if (flag == 0) {
                info.saveDataToDB();
                flag = info.getUpdateFlag(recorder.getState(context, table));
            }
            // Example: commodities already current at 4 and contracts refilled to 8|16|64 = 88
            // give 4|88 = 92.
            code |= flag;
        }
        // Written only after the loop, so an exception thrown by a save leaves the previous code
        // in place.
        updateCode = code;
    }

    /** Empties the kept tables: none is current until the next update refills them. */
    public void clear(Context context) {
        // Rows are deleted first and recorded states second, so no recorded state outlives its
        // rows.
        commodityDao().deleteAll();
        contractDao().deleteAll();
        recorder.clear(context);
        updateCode = 0;
    }

    /**
     * Returns an id that the caller hands back to saveStateAfterUpdate once the table has been
     * written, which brackets one refill.
     */
    public long saveSateBeforeUpdate(Context context, String tableName) {
        return recorder.begin(context, tableName);
    }

    public void saveStateAfterUpdate(Context context, long updateId) {
        recorder.end(context, updateId);
    }

    private TCommodityDao commodityDao() {
        return DatabaseManager.getInstance().getDaoSession().getTCommodityDao();
    }

    private TContractDao contractDao() {
        return DatabaseManager.getInstance().getDaoSession().getTContractDao();
    }

    // ---- commodities ----

    private Commodity toCommodity(Commodity2 row, int depth) {
        Commodity commodity = new Commodity();
        commodity.setCommodityNo(row.getCommodityId());
        int language = EsDataApi.getLanguageType();
        commodity.setCommodityName(language == 1 ? row.getCHTName() : language == 2 ? row.getENUName() : row.getCHSName());
        Exchange exchange = new Exchange();
        exchange.setExchangeNo(row.getExchangeNo());
        // the table keeps no exchange names; the engine has them
        exchange.setExchangeName(StarApiAndroid.S_GetExchangeName(row.getExchangeNo()));
        commodity.setExchange(exchange);
        Currency currency = new Currency();
        currency.setCurrencyNo(row.getCurrencyNo());
        commodity.setCurrency(currency);
        commodity.setPriceTick(row.getPriceTick());
        // A denominator of 0 or less counts as 1, and nume is tick times deno: tick 0.25 with deno
        // 4 gives 1.0, while tick 0.2 with deno 0 gives 0.2 over 1.
        commodity.setPriceNume(row.getPriceTick() * Math.max(1, row.getPriceDeno()));
        commodity.setPriceDeno(Math.max(1, row.getPriceDeno()));
        // Precision is the number of decimal places in the tick: 0.25 gives 2, 5.0 strips to scale
        // 0, and 10.0 strips to 1E+1 with scale -1, which max raises to 0.
        commodity.setPricePrec((short) Math.max(0, new BigDecimal(Double.toString(row.getPriceTick()))
                .stripTrailingZeros().scale()));
        commodity.setPriceMultiple(row.getPriceMultiple());
        commodity.setTradeDot(row.getPriceMultiple());
        commodity.setExerciseDot(row.getExecuteDot());
        // Only the first character of the cover mode is kept, and a null or empty mode gives '\0'.
        commodity.setCoverMode(row.getCoverMode() == null || row.getCoverMode().isEmpty() ? '\0' : row.getCoverMode().charAt(0));
        commodity.setMaxSingleOrderQty(BigInteger.valueOf(row.getMaxSingleOrderQty()));
        commodity.setMaxPositionQty(BigInteger.valueOf(row.getMaxPositionQty()));
        // Follows the target link only at depths 0 and 1, so in a chain A to B to C, C gets no
        // target and a row pointing at itself cannot recurse forever; a missing target row gives a
        // null target.
        if (depth < 2 && row.getRCommodityId1() != null && !row.getRCommodityId1().isEmpty()) {
            Commodity2 target = commodityDao().load(row.getRCommodityId1());
            commodity.setTargetCommodity1(target == null ? null : toCommodity(target, depth + 1));
        }
        return commodity;
    }

    private static String commodityNoOf(String no) {
        String[] parts = no.split("\\|");
        // More than three segments marks a contract number: E|F|X|1 gives E|F|X, while E|F|X comes
        // back unchanged.
        return parts.length > 3 ? no.substring(0, no.lastIndexOf('|')) : no;
    }

    /** The commodity of a commodity or contract number. */
    public Commodity getCommodity(String no) {
        if (no == null) {
            return null;
        }
        Commodity2 row = commodityDao().load(commodityNoOf(no));
        return row == null ? null : toCommodity(row, 0);
    }

    public List<Commodity> getOptionCommodity() {
        List<Commodity> list = new ArrayList<>();
        // Returns only rows whose OptionType is exactly O.
        for (Commodity2 row : commodityDao().queryBuilder().where(TCommodityDao.Properties.OptionType.eq("O")).list()) {
            list.add(toCommodity(row, 0));
        }
        return list;
    }

    // ---- contracts ----

    private Contract toContract(ContractEntity row) {
        Contract contract = new Contract();
        contract.setContractNo(row.getContractNo());
        int language = EsDataApi.getLanguageType();
        String name = language == 1 ? row.getCHTName() : language == 2 ? row.getENUName() : row.getCHSName();
        // A null or empty localized name falls back to the ContractName column.
        contract.setContractName(name == null || name.isEmpty() ? row.getContractName() : name);
        contract.setCommodity(getCommodity(row.getContractNo()));
        return contract;
    }

    /**
     * A contract by its number; with underlay set, a main alias (which the table does not
     * keep) gives the contract it stands for.
     */
    public Contract getContract(String contractNo, boolean underlay) {
        ContractEntity row = contractNo == null ? null : contractDao().load(contractNo);
        // Only a direct miss tries EsDataApi.getRealContract, and the contract it returns must
        // itself be in the table, or the result is null.
        if (row == null && underlay && contractNo != null) {
            Contract real = EsDataApi.getRealContract(contractNo);
            row = real == null ? null : contractDao().load(real.getContractNo());
        }
        return row == null ? null : toContract(row);
    }

    public List<Contract> getContractByCommodity(String commodityNo) {
        List<Contract> list = new ArrayList<>();
        // The pattern commodityNo|% takes every contract under the commodity; the order is by
        // string, so E|F|X|10 comes before E|F|X|9.
        for (ContractEntity row : contractDao().queryBuilder()
                .where(TContractDao.Properties.ContractNo.like(commodityNo + "|%"))
                .orderAsc(TContractDao.Properties.ContractNo).list()) {
            list.add(toContract(row));
        }
        return list;
    }

    /** The contracts of the commodities of a plate, commodity by commodity. */
    public List<Contract> getContractListByCommodity(String plateNo, List<String> commodityNos) {
        List<Contract> list = new ArrayList<>();
        // Results are joined in the order of commodityNos, and a repeated commodity repeats its
        // contracts.
        for (String commodityNo : commodityNos) {
            list.addAll(getContractByCommodity(commodityNo));
        }
        return list;
    }

    /** Contracts whose number or name (in the language the code table was saved in) holds the word. */
    public List<Contract> getContractByKeyWords(String word) {
        List<Contract> list = new ArrayList<>();
        // The word sits between % wildcards, so any % or _ inside it also acts as a wildcard;
        // SQLite's LIKE ignores ASCII case by default.
        String like = "%" + word + "%";
        for (ContractEntity row : contractDao().queryBuilder().whereOr(
                TContractDao.Properties.ContractNo.like(like), TContractDao.Properties.ContractName.like(like),
                TContractDao.Properties.CHSName.like(like), TContractDao.Properties.CHTName.like(like),
                TContractDao.Properties.ENUName.like(like)).list()) {
            list.add(toContract(row));
        }
        return list;
    }

    // ---- options: an option contract is "<series>C<strike>" or "<series>P<strike>" ----

    public List<OptionSeries> getOptionSeriesOfCommodity(String commodityNo) {
        Map<String, OptionSeries> series = new LinkedHashMap<>();
        for (ContractEntity row : contractDao().queryBuilder()
                .where(TContractDao.Properties.ContractNo.like(commodityNo + "|%"))
                .orderAsc(TContractDao.Properties.ContractNo).list()) {
            String no = row.getContractNo();
            // The option letter is the last C or P and must come after the last '|': E|F|X|1 has
            // none there, and a number with neither letter gets -1, so both are skipped.
            int cp = Math.max(no.lastIndexOf('C'), no.lastIndexOf('P'));
            if (cp <= no.lastIndexOf('|')) {
                continue;
            }
            String seriesNo = no.substring(0, cp);
            // Rows arrive in ascending number order, so the first contract of a series decides its
            // expiry and target, and the LinkedHashMap keeps series in that order.
            if (series.containsKey(seriesNo)) {
                continue;
            }
            OptionSeries s = new OptionSeries();
            s.setSeriesNo(seriesNo);
            s.setCommodity(getCommodity(commodityNo));
            // the underlying is the one the engine's record of the series names (IO options stand on IF)
            String target = EsDataApi.optionToTarget(seriesNo);
            // The target is set only when optionToTarget maps the series to a different number.
            if (!target.equals(seriesNo)) {
                s.setTargetContract(EsDataApi.getContract(target));
            }
            if (row.getContractExp() != null && !row.getContractExp().isEmpty()) {
                // ContractExp is read as yyyyMMdd digits, here as a long and in daysTo as a date.
                s.setExpiryDate(Long.parseLong(row.getContractExp()));
                s.setExpiryDays(daysTo(row.getContractExp()));
            }
            series.put(seriesNo, s);
        }
        return new ArrayList<>(series.values());
    }

    private static int daysTo(String date) {
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd", Locale.US);
            // Today is cut to local midnight by formatting and parsing again, and the gap is
            // rounded to whole days, so a 23- or 25-hour day still counts as one; past expiries
            // clamp to 0, and an unparsable date gives 0.
            long today = format.parse(format.format(new java.util.Date())).getTime();
            return (int) Math.max(0, Math.round((format.parse(date).getTime() - today) / 86400000d));
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** Call and put of each strike of a series, by rising strike. */
    public List<OptionContractPair> getOptionContractPairOfSeriesNo(String seriesNo) {
        // Keyed by the parsed strike so that the order is numeric: 950 sorts before 1000, which as
        // text it would not.
        Map<Double, OptionContractPair> pairs = new java.util.TreeMap<>();
        for (ContractEntity row : contractDao().queryBuilder()
                .where(TContractDao.Properties.ContractNo.like(seriesNo + "%")).list()) {
            String rest = row.getContractNo().substring(seriesNo.length());
            // The prefix LIKE also matches longer series numbers: for series S1, the contract
            // S10C5 leaves 0C5, which does not start with C or P and is skipped.
            if (rest.length() < 2 || (rest.charAt(0) != 'C' && rest.charAt(0) != 'P')) {
                continue;
            }
            double strike;
            try {
                strike = Double.parseDouble(rest.substring(1));
            } catch (NumberFormatException e) {
                continue;
            }
            OptionContractPair pair = pairs.get(strike);
            if (pair == null) {
                pair = new OptionContractPair();
                // 3000 and 3000.0 share one key, and the pair keeps the text of whichever row came
                // first.
                pair.setStrikePrice(rest.substring(1));
                pairs.put(strike, pair);
            }
            // Calls fill contract1 and puts fill contract2; a second row for the same side
            // overwrites the first, and a side with no row stays unset.
            if (rest.charAt(0) == 'C') {
                pair.setContract1(toContract(row));
            } else {
                pair.setContract2(toContract(row));
            }
        }
        return new ArrayList<>(pairs.values());
    }

    public List<OptionContractPair> getOptionContractPairData(String seriesNo) {
        return getOptionContractPairOfSeriesNo(seriesNo);
    }
}
