/*
 * Holder for system message rows, which have no read-state control.
 */
package com.zenlevio.ivd.activity.chatting.holder;

import android.widget.TextView;

/**
 * 系统消息的holder，没有已读状态控件
 */
public class SystemViewHolder extends BaseHolder {

    public TextView mSystemView;

    public SystemViewHolder(int rowType) {
        super(rowType);
    }

    /**
     * Returns null because system rows have no read label to update.
     */
    @Override
    public TextView getReadTv() {
        return null;
    }
}
