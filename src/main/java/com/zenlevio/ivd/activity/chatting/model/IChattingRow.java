/*
 * Contract for each chat row type, letting the adapter build a row view, bind a message at a
 * position to its holder, and read the row's view type id.
 */
package com.zenlevio.ivd.activity.chatting.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlevio.ivd.activity.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 聊天行基础类型
 * 每个子类型需要将自己的聊天行View以及数据绑定到adapter里面
 */
public interface IChattingRow {

    View buildChatView(LayoutInflater inflater, View convertView);

    void buildChattingBaseData(Context context, BaseHolder baseHolder, ECMessage detail, int position);

    int getChatViewType();
}
