/*
 * Plain data pair of a conversation's display name and its time description text.
 */
package com.zenlevio.ivd.activity.chatting.model;

public class ConversationItem {

    /**
     * 对话的名字
     */
    public CharSequence mUsername;
    /**
     * 时间描述
     */
    public CharSequence mTimeDescribe;
}
