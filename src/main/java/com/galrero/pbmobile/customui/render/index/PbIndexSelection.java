/*
 * Builds and keeps the index selection for each chart area: entry 0 for the main area and one
 * entry per sub-area after it. Construction sets the preference keys, then loads the main
 * selection, which clears the list, followed by the sub selections, so that order must hold. Each
 * IndexDataImpl holds the candidate beans, the current position and its own preference key.
 * Selecting a position resolves a drawing implementation through a cache keyed by IndexId and
 * shared by all entries of this instance, then saves the chosen id under the entry's key;
 * initSelectionFromPref restores that saved choice.
 */
package com.galrero.pbmobile.customui.render.index;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.index.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.render.index.indexgraph.PbIndexManager;

import java.util.ArrayList;
import java.util.HashMap;

public class PbIndexSelection {
    /**
     * Created lazily; it lets all areas of this instance reuse one drawing object per IndexId.
     */
    HashMap<String, IndexDrawInterface> indexCache;
    protected String[] keysOfPres;
    /**
     * Entry 0 is the main area and may be null; the entries after it are the sub-areas.
     */
    protected ArrayList<IndexDataImpl> indexDataImpls = new ArrayList<>();

    public PbIndexSelection() {
        initKeysPres();
        initIndexes();
    }

    /**
     * Returns a new list, so callers cannot alter the stored list, though the entries themselves
     * are shared.
     */
    public ArrayList<IPAbsIndexData> getIndexDataImpls() {
        ArrayList<IPAbsIndexData> indexDatas = new ArrayList<>();
        indexDatas.addAll(indexDataImpls);
        return indexDatas;
    }

    protected void initIndexes() {
        loadAllSelectedIndexes();
    }

    /**
     * Only four keys exist, so any index past 3 throws, and a sub-area count above three would
     * throw while loading.
     */
    protected String getPrefKeysOfIndex(int index) {
        if (keysOfPres == null || keysOfPres.length == 0) {
            initKeysPres();
        }
        if (index >= keysOfPres.length) {
            throw new IllegalArgumentException("get pref keys of index wrong. position:" + index + " length:" + keysOfPres.length);
        }
        return keysOfPres[index];
    }

    protected int getSizeOfSubIndex() {
        return PbFFConstants.getMaxSubViewNum();
    }

    protected void initKeysPres() {
        keysOfPres = new String[]{
                "previous_kline_main_id",
                "previous_kline_sub_id",
                "previous_kline_third_id",
                "previous_kline_fourth_id",
        };
    }

    /**
     * Returns the first case-insensitive match; a null or missing id falls back to position 0.
     */
    private int findIndexPosition(ArrayList<PbIndexBean> collection, String indexId) {
        if (collection == null || indexId == null) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < collection.size(); i++) {
            PbIndexBean bean = collection.get(i);
            if (indexId.equalsIgnoreCase(bean.IndexId)) {
                result = i;
                break;
            }
        }
        return result;
    }

    public void loadAllSelectedIndexes() {
        loadMainSelectedIndex(indexDataImpls);
        loadSubSelectedIndex(indexDataImpls);
    }

    protected void loadMainSelectedIndex(ArrayList<IndexDataImpl> indexDataImpls) {
        if (indexDataImpls == null) {
            indexDataImpls = new ArrayList<>();
        }
        // Clearing stops repeated loads from appending duplicates, which is why the main area must
        // load before the sub-areas.
        indexDataImpls.clear();
        // load main indexes
        PbIndexManager pbIndexManager = PbIndexManager.getInstance();
        ArrayList<PbIndexBean> indexBeanArrayList = pbIndexManager.getSelectedMainIndex();
        IndexDataImpl indexImpl;
        if (indexBeanArrayList != null && indexBeanArrayList.size() > 0) {
            indexImpl = new IndexDataImpl(getPrefKeysOfIndex(0));
            indexImpl.setCollection(indexBeanArrayList);
            // The first bean's id is the default used when no preference has been saved.
            indexImpl.initSelectionFromPref(indexBeanArrayList.get(0).IndexId);
            indexDataImpls.add(indexImpl);
        } else {
            // The null placeholder keeps index 0 reserved for the main area, so sub-area entries
            // still start at 1.
            indexDataImpls.add(null);
        }
    }

    protected void loadSubSelectedIndex(ArrayList<IndexDataImpl> indexDataImpls) {
        int indexCount = getSizeOfSubIndex();
        PbIndexManager pbIndexManager = PbIndexManager.getInstance();
        ArrayList<PbIndexBean> indexBeanArrayList = pbIndexManager.getSelectedSubIndex();
        if (indexBeanArrayList.isEmpty()) {
            return;
        }
        // With a maximum of 3 areas and 2 beans: i=0 takes bean0, i=1 takes bean1, and i=2 reuses
        // bean1. Each uses preference key i+1.
        for (int i = 0; i < indexCount; i++) {
            PbIndexBean bean;
            if (i >= indexBeanArrayList.size()) {
                // 分区数多于已选副图指标时, 沿用最后一个
                bean = indexBeanArrayList.get(indexBeanArrayList.size() - 1);
            } else {
                bean = indexBeanArrayList.get(i);
            }
            if (bean != null) {
                IndexDataImpl indexImpl = new IndexDataImpl(getPrefKeysOfIndex(i + 1));
                // Every area gets the whole list so it can cycle through it; the bean only picks
                // the default id.
                indexImpl.setCollection(indexBeanArrayList);
                indexImpl.initSelectionFromPref(bean.IndexId);
                indexDataImpls.add(indexImpl);
            }
        }
    }

    public class IndexDataImpl implements IPAbsIndexData {

        ArrayList<PbIndexBean> selectedIndexes;
        IndexDrawInterface indexImpl;
        int position;
        String prefKey;
        PbIndexBean indexBean;

        public IndexDataImpl(String prefKey) {
            this.prefKey = prefKey;
        }

        public void setCollection(ArrayList<PbIndexBean> beans) {
            this.selectedIndexes = beans;
        }

        @Override
        public ArrayList<PbIndexBean> getSelectedIndexes() {
            return selectedIndexes;
        }

        @Override
        public IndexDrawInterface getIndexImpls() {
            return indexImpl;
        }

        @Override
        public int getIndexPosition() {
            return position;
        }

        public void setIndexInterface(PbIndexBean indexName) {
            indexBean = indexName;
            if (indexBean != null) {
                indexImpl = getOrCreateIndexImpl(indexBean);
            }
        }

        @Override
        public void setSelectedPosition(int pos) {
            // Positions at or past the end are ignored and leave the current position as it was.
            if (selectedIndexes == null || pos >= selectedIndexes.size()) {
                return;
            }
            position = pos;
            PbIndexBean pbIndexBean = selectedIndexes.get(pos);
            setIndexInterface(pbIndexBean);
            // Every selection is persisted, including the one restored during init.
            PbIndexManager.getInstance().savePreviousIndicatorId(prefKey, pbIndexBean.IndexId);
        }

        public void initSelectionFromPref(String defaultValue) {
            if (selectedIndexes == null) {
                return;
            }
            String prevIndicatorId = PbIndexManager.getInstance().getPreviousIndicatorId(prefKey, defaultValue);
            int selectPosition = findIndexPosition(selectedIndexes, prevIndicatorId);
            setSelectedPosition(selectPosition);
        }

        @Override
        public void setNext() {
            if (selectedIndexes == null) {
                return;
            }
            // Tap cycling can be turned off through this setting, which defaults to on.
            if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true) == false) {
                return;
            }
            // Wraps around: with 3 beans, position 2 becomes 3 and then 0.
            position++;
            if (position == selectedIndexes.size()) {
                position = 0;
            }
            setSelectedPosition(position);
        }
    }

    /**
     * Only non-null results are cached, so a failed creation is retried on the next call.
     */
    private IndexDrawInterface getOrCreateIndexImpl(PbIndexBean bean) {
        if (indexCache == null) {
            indexCache = new HashMap<>();
        }
        if (indexCache.get(bean.IndexId) != null) {
            return indexCache.get(bean.IndexId);
        }
        IndexDrawInterface anInterface = PbIndexManager.getInstance().createIndexImpl(bean);
        if (anInterface != null)
            indexCache.put(bean.IndexId, anInterface);
        return anInterface;
    }
}
