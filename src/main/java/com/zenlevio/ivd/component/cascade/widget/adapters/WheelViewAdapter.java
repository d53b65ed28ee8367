package com.zenlevio.ivd.component.cascade.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器的接口
 * The interface for wheel view adapters.
 */
public interface WheelViewAdapter {
    /**
     *获取视图适配器元素的数量。
     * Gets items count.
     * @return the count of items
     */
    int getItemsCount();

    /**
     * 获取一项每一个索引。
     * Gets the item view for the given index.
     * @return the item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 当项被隐藏时，使用这个方法返回。
     * Gets an empty item view that can be used if an index is over bounds of values.
     * @return the empty item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册一个观察器的适配器更新数据集的改变。
     * Register an observer to register a callback to be invoked when data set changed.
     * @param observer the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册一个观察器的适配器更新数据集的改变。
     * Unregister an observer to unregister a callback to be invoked when data set changed.
     * @param observer the observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
