/*
 * Moves quote formatting for RecyclerView rows onto a worker pool and binds rows from a
 * per-position cache. A push calls updateItemView, which posts a throttled ComputerTask. The task
 * formats every bound field and compares its text and color with the cached FAttrs. If any of them
 * changed, it stores the cache and sends a Handler message whose what is the position. The handler
 * calls notifyItemChanged, and bindPosition then copies the cached values into the TextViews,
 * posting a task for any field not cached yet. clearCache, which runs on new data and on stop,
 * bumps a generation counter so that tasks already running cannot store results for the old list.
 */
package com.galrero.pbmobile.customui.push;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbCodeInterface;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class PbBindFieldsThreadAdapter extends PbPushAdapter<PbCodeInterface> {

    /**
     * Pool with the constructor's thread count, but never fewer than one thread.
     */
    protected ScheduledThreadPoolExecutor workerThread;

    /**
     * Maps each position to its field-id-to-FAttrs map. Worker tasks and the main thread both
     * reach it, so every read and write goes through its own lock.
     */
    SparseArray<ConcurrentHashMap<Integer, FAttrs>> cacheMap;

    /**
     * Incremented under the cacheMap lock each time the cache is cleared.
     */
    private volatile int cacheGeneration;

    /**
     * Holds one reusable task per position, and that task also keeps the position's last post time
     * for throttling.
     */
    SparseArray<ComputerTask> taskMap;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter. That
     * thread must therefore have a looper, and notifyItemChanged runs on it.
     */
    protected Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the position for which a task found changed values.
            notifyItemChanged(msg.what);
            PbLog.d("HQREFRESH","notify item changed: "+msg.what);
        }

    };

    protected <T> Future<T> post(Callable<T> callable) {
        return workerThread.submit(callable);
    }


    protected void submitTask(ComputerTask task){
        PbLog.d("HQREFRESH","submit task in position: "+task.position);
        workerThread.submit(task);
    }
    protected void removeTask(ComputerTask task){
        PbLog.d("HQREFRESH","remove task in position: "+task.position);
        workerThread.remove(task);
    }

    public PbBindFieldsThreadAdapter(int inflatedItemResId, ArrayList<PbFieldPair> bindAttrs, int threadsCount) {
        super(inflatedItemResId, bindAttrs);
        int cores = threadsCount;
        // A zero or negative count becomes one thread.
        cores = Math.max(1, cores);
        workerThread = new ScheduledThreadPoolExecutor(cores);
        cacheMap = new SparseArray<>();
        taskMap = new SparseArray<>();

    }

    /**
     * After shutdown the executor rejects new tasks, so no row update should post work once this
     * has run.
     */
    public void stopExeService() {
        clearCache();
        workerThread.shutdown();
    }

    @Override
    public void setDatas(List<PbCodeInterface> datas) {
        clearCache();
        super.setDatas(datas);
    }

    public void clearCache() {
        // The generation is bumped under the same lock that computerInPosition holds when it
        // stores results, so a task started before the clear drops its output.
        synchronized (cacheMap) {
            cacheMap.clear();
            cacheGeneration++;
        }
        taskMap.clear();
        // Drops queued tasks and pending notify messages. A task that is already running finishes,
        // and the generation check then discards its result.
        workerThread.getQueue().clear();
        mBaseHandler.removeCallbacksAndMessages(null);

        PbLog.d("HQREFRESH", "clear cache");
    }

    protected ConcurrentHashMap<Integer, FAttrs> getCacheInPosition(int position) {
        ConcurrentHashMap<Integer, FAttrs> cache;
        synchronized (cacheMap) {
            cache = cacheMap.get(position);
        }
        // A missing cache yields a new empty map that is not stored here. computerInPosition
        // stores it only when a value has changed.
        if (cache == null) {
            cache = new ConcurrentHashMap<>();
        }
        return cache;
    }

    protected ComputerTask getTask(int position) {
        ComputerTask task = taskMap.get(position);
        if (task == null) {
            task = new ComputerTask(position);
            taskMap.put(position, task);
        }
        return task;
    }

    protected boolean filterTask(ComputerTask task) {
        if(task.isThrottled()){
            return true;
        }
        return false;
    }

    protected void postInPosition(int position) {

        ComputerTask task = getTask(position);


        // Skips a position that was posted less than DEBOUNCE_MS ago. For example, a post at 1000
        // ms blocks further posts until 1020 ms.
        if(filterTask(task)){
            return;
        }
        task.markPosted();
        submitTask(task);

    }


    class ComputerTask implements Runnable{
        int position;


        long lastPostTime;

        public ComputerTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            computerInPosition(position);
        }
        /**
         * Compares wall-clock time with the last post. A new task starts with lastPostTime 0, so
         * its first post is never throttled.
         */
        public boolean isThrottled(){
            long timediff = System.currentTimeMillis()-lastPostTime;
            return  timediff< DEBOUNCE_MS;
        }
        public void markPosted(){
            lastPostTime = System.currentTimeMillis();
        }
    }
    static final int DEBOUNCE_MS = 20;

    protected void computerInPosition(int position) {

        // Read before any other work, so the results can be matched against the cache generation
        // they were computed for.
        int generation = cacheGeneration;
        PbCodeInterface quote = datas.get(position);
        if (quote == null) {
            return;
        }
        ConcurrentHashMap<Integer, FAttrs> cache = getCacheInPosition(position);

        short market = quote.getMarket();
        String code = quote.getCode();

        PbNameTableItem mNameTableItem = PbHQDataManager.getInstance().getNameTableItem(market, code);
        if (mNameTableItem == null) {
            return;
        }

        PbStockRecord quoteInfo = new PbStockRecord();
        PbStockBaseInfoRecord stockBaseInfo = new PbStockBaseInfoRecord();
        PbHQDataManager.getInstance().getHQData(quoteInfo, mNameTableItem.MarketID, mNameTableItem.ContractID, mNameTableItem.GroupFlag);
        PbHQDataManager.getInstance().getStockBaseInfo(stockBaseInfo, mNameTableItem.MarketID, mNameTableItem.ContractID);

        //存放计算值

        boolean needSendMsg = false;

        if (bindAttrs != null && bindAttrs.size() > 0) {
            for (PbFieldPair fieldPair : bindAttrs) {
                String newText = PbViewTools.getStringByFieldIDAllMarket(quoteInfo, fieldPair.fieldId, null, stockBaseInfo);

                // Color stays 0 for pairs without defaultColor, so only their text decides whether
                // the row changed.
                int newColor = 0;
                if(fieldPair.defaultColor){
                    newColor = PbViewTools.getColorByFieldID(quoteInfo, fieldPair.fieldId);
                }

                FAttrs oldAttrs = cache.get(fieldPair.fieldId);
                // Only new or changed fields mark the row for refresh, so a push that changes
                // nothing causes no rebind.
                if(oldAttrs==null||oldAttrs.differsFrom(newText,newColor)){
                    needSendMsg = true;
                    cache.put(fieldPair.fieldId, new FAttrs(newText,newColor));
                }

            }
        }

        if(needSendMsg) {
            synchronized (cacheMap) {
                // A clear happened during the computation, so these results belong to the old list
                // and are dropped.
                if (generation != cacheGeneration) {
                    return;
                }
                cacheMap.put(position, cache);
                // Sending inside the lock ties the message to the generation check. Either a clear
                // comes first and stops the send, or it comes afterwards and its
                // removeCallbacksAndMessages discards the message.
                mBaseHandler.sendEmptyMessage(position);
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflatedItemResId != -1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(inflatedItemResId, parent, false);
            return new FieldsBindViewHolder(view, bindAttrs);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FieldsBindViewHolder) {
            ((FieldsBindViewHolder) holder).bindPosition(position);
        }

    }

    @Override
    public void updateItemView(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && holder instanceof FieldsBindViewHolder) {
            // Leaves the holder untouched. The new values arrive later through the handler and
            // notifyItemChanged.
            postInPosition(position);
        }
    }

    class FieldsBindViewHolder extends RecyclerView.ViewHolder {
        protected HashMap<Integer, TextView> textViews = new HashMap<>();

        public FieldsBindViewHolder(View itemView, ArrayList<PbFieldPair> bindAttrs) {
            super(itemView);

            for (PbFieldPair fieldPair : bindAttrs) {
                if (itemView.findViewById(fieldPair.resId) instanceof TextView) {
                    this.textViews.put(fieldPair.fieldId, itemView.findViewById(fieldPair.resId));
                }
            }
        }

        protected void bindPosition(int position) {
            if (datas == null) {
                return;
            }

            PbCodeInterface quote = datas.get(position);
            if (quote == null) {
                return;
            }
            //取出计算的数字和颜色
            ConcurrentHashMap<Integer, FAttrs> cache = getCacheInPosition(position);
            if (bindAttrs != null && bindAttrs.size() > 0) {
                for (PbFieldPair fieldPair : bindAttrs) {
                    TextView textView = textViews.get(fieldPair.fieldId);
                    if (textView == null) {
                        continue;
                    }

                    // A missing entry starts a computation instead of writing anything, so the
                    // view keeps its current text until the notify arrives.
                    FAttrs fAttrs = cache.get(fieldPair.fieldId);
                    if(fAttrs!=null){
                        textView.setText(fAttrs.text);
                        if (fieldPair.defaultColor) {
                            textView.setTextColor(fAttrs.color);
                        }
                    }else {
                        // May be reached once for each missing field, but throttling lets only the
                        // first post within DEBOUNCE_MS through.
                        postInPosition(position);
                    }


                }

            }

        }

    }


    class FAttrs{
        String text;
        int color;

        public FAttrs(String text, int color) {
            this.text = text;
            this.color = color;
        }

        public boolean differsFrom(String text,int color){
            // Text is compared with equals and color by value, and a difference in either counts
            // as a change.
            return !text.equals(this.text) || color != this.color;
        }
    }
}
