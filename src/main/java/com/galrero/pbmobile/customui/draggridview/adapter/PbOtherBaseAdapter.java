/*
 * Backs a grid of channel items with a mutable list and supports reordering by drag, two-step
 * removal, and moving an item from one grid's adapter to another's. When the list becomes empty, a
 * placeholder item is inserted and flagged by mListEmpty, and the next addItem drops it before
 * adding. Removal is split: setRemove records a position and remove later deletes it. The flag
 * fields only hold state here, while getView2 is the hook that draws each row.
 */
package com.galrero.pbmobile.customui.draggridview.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.gson.internal.$Gson$Types;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.customui.draggridview.PbDragHelper;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

public abstract class PbOtherBaseAdapter<T> extends BaseAdapter {

    private static final String TAG = "PbDragBaseAdapter";
    public ArrayList<T> channelList;
    protected Context context;
    protected int holdPosition;
    protected boolean isItemShow = false;
    protected boolean isChanged = false;
    protected boolean isVisible = true;  //控制移动的那一项是否显示
    public int remove_position = -1;  //-1表示没有删除;否则，表示删除的位置
    protected boolean isUser = false;  //是否是选定栏目
    protected boolean mListEmpty = false;  //自定义项为空
    protected boolean draggable = false;  //是否可拖动

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public PbOtherBaseAdapter(Context context) {
        this(context, null, false);
    }

    public PbOtherBaseAdapter(Context context, ArrayList<T> channlList) {
        this(context, channlList, false);
    }

    public PbOtherBaseAdapter(Context context, boolean isUser) {
        this(context, null, isUser);
    }

    public PbOtherBaseAdapter(Context context, ArrayList<T> channelList, boolean isUser) {
        this.context = context;
        this.isUser = isUser;
        // Lists built as the user's selection start non-draggable, and all others start draggable.
        this.draggable = !isUser;
        setData(channelList);
    }

    public void setData(ArrayList<T> channelList) {
        this.channelList = channelList;
        // The flag is cleared first, so a list that is already empty gets a fresh placeholder. A
        // null list is stored as is, and getCount then reports zero.
        mListEmpty = false;
        handleEmptyChannel(false);
    }

    @Override
    public int getCount() {
        return (null == channelList ? 0 : channelList.size());
    }

    @Override
    public T getItem(int position) {
        // An empty list yields null, but an index past the end of a non-empty list still throws
        // from ArrayList.get.
        if (channelList == null || channelList.size() == 0) {
            return null;
        }

        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView2(position, convertView, parent);
    }

    protected abstract View getView2(int position, View convertView, ViewGroup parent);

    /**
     * 添加频道列表
     */
    public void addItem(T bean) {
        // The placeholder is dropped before the duplicate check, so it goes even when the bean is
        // already present and nothing is added.
        handleEmptyChannel(true);
        if (channelList.contains(bean)) {
            return;
        }
        channelList.add(bean);
        notifyDataSetChanged();
    }

    /**
     * 拖动变更频道排序
     */
    public void exchange(int dragPostion, int dropPostion) {
        Log.d(TAG, "exchange startPostion=" + dragPostion + ";endPosition=" + dropPostion);
        holdPosition = dropPostion;
        T dragItem = getItem(dragPostion);
        // Insert then remove. For [A,B,C,D] with drag 1 and drop 3, adding B at 4 gives
        // [A,B,C,D,B], and removing index 1 leaves [A,C,D,B]. For drag 3 and drop 1, adding D at 1
        // gives [A,D,B,C,D], and removing index 4 leaves [A,D,B,C].
        if (dragPostion < dropPostion) {
            channelList.add(dropPostion + 1, dragItem);
            channelList.remove(dragPostion);
        } else {
            channelList.add(dropPostion, dragItem);
            channelList.remove(dragPostion + 1);
        }
        isChanged = true;
        Log.d(TAG, "exchange isChange =");
        notifyDataSetChanged();
    }

    /**
     * 设置删除的position
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    /**
     * 删除频道列表
     */
    public void remove() {
        // A negative or out-of-range position is a no-op. After a removal, the position resets to
        // -1 and an emptied list gets the placeholder.
        if (remove_position < 0)
            return;
        if (channelList.size() == 0)
            return;
        if (remove_position >= channelList.size())
            return;
        channelList.remove(remove_position);
        remove_position = -1;
        handleEmptyChannel(false);
        notifyDataSetChanged();
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * 设置是否可见
     */
    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    /**
     * 显示放下的ITEM
     */
    public void setShowDropItem(boolean showItem) {
        isItemShow = showItem;
    }

    protected void handleEmptyChannel(boolean adding) {
        if (channelList == null) {
            return;
        }
        if (adding) {
            // While mListEmpty is set, the placeholder is assumed to be the only element, at index
            // 0.
            if (mListEmpty && !channelList.isEmpty()) {
                channelList.remove(0);
                mListEmpty = false;
            }
        } else {
            if (channelList.isEmpty()) {
                channelList.add(createEmptyItem());
                mListEmpty = true;
            }
        }
    }

    /**
     * 系统自动调用<T> 类的无参构造方法初始化实例
     * 如遇复杂情况,失败,请自行处理
     */
    private T createEmptyItem() {
        try {
            // Reads the first type argument of the concrete subclass's generic superclass, so the
            // subclass must declare something like extends PbOtherBaseAdapter<Foo> and Foo needs
            // an accessible no-arg constructor. Any failure prints the trace and returns null,
            // which is then added as the placeholder.
            return (T) $Gson$Types.getRawType(((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0]).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 当前项添加到目标view
     */
    public void processClickItem(final Activity activity, final AdapterView<?> fromAdapterView,
                                 final View childView, final int position, final AdapterView toAdapterView) {
        // While the placeholder is showing, clicks do nothing.
        if (mListEmpty) {//点击的是 提示空的那个item
            return;
        }
        final PbOtherBaseAdapter fromAdapter = (PbOtherBaseAdapter) fromAdapterView.getAdapter();
        final PbOtherBaseAdapter toAdapter = (PbOtherBaseAdapter) toAdapterView.getAdapter();
        //生成动画图片
        final ImageView imageView = PbDragHelper.getInstance().createImgFromShot(activity, childView);
        if (null == imageView)
            return;

        //数据源添加数据
        final Object selectItem = ((PbOtherBaseAdapter) fromAdapterView.getAdapter()).getItem(position);
        // The item is added to the target at once, so its grid holds the new cell before the
        // animation that runs 50 ms later. The source entry is only marked with setRemove, and
        // actual deletion waits for a later remove call.
        toAdapter.setVisible(false);
        toAdapter.addItem(selectItem);
        //延迟动画执行
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    PbDragHelper.getInstance().MoveAnim(activity, imageView, childView, toAdapterView, fromAdapter, toAdapter);

                    //移除已删除项
                    fromAdapter.setRemove(position);
                } catch (Exception e) {
                    // If MoveAnim throws, the exception is logged and setRemove is skipped, so the
                    // source keeps its item.
                    PbLog.d(TAG, e.getLocalizedMessage());
                }
            }
        }, 50);
    }
}
