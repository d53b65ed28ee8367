/*
 * Shows a received customer-service text message. buildChatView inflates the title layout only
 * when no view is passed in. buildChattingData chooses the displayed text from the message user
 * data or from its body.
 */
package com.zenlevio.ivd.activity.chatting.model;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.MessageBodyType;
import com.zenlevio.ivd.activity.chatting.holder.BaseHolder;
import com.zenlevio.ivd.activity.chatting.holder.ServiceViewHolder;
import com.zenlevio.ivd.activity.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * 客服消息聊天行的具体实现类
 */
public class ServiceRow extends BaseChattingRow {

    public ServiceRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {

        // Only a null convertView gets a new container and holder; a passed view keeps its
        // existing tag.
        if(null == convertView) {
            convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_title_from);
            convertView.setTag(new ServiceViewHolder(mRowType).initBaseHolder(convertView, true));
        }
        return convertView;
    }

    @Override
    protected void buildChattingData(Context context, BaseHolder baseHolder, ECMessage message, int position) {
        ServiceViewHolder holder = (ServiceViewHolder)baseHolder;
        // Null or non-text messages are skipped, leaving the description text untouched.
        if (null != message && message.getType() == ECMessage.Type.TXT) {
            String userData = message.getUserData();
            // Text after the first "//" in the user data, so "tag//hello" gives "hello".
            String content = userData.substring(userData.indexOf("//") + 2, userData.length());

            // For the transfer and new custom-service prefixes, the message body text is shown
            // instead of the user data remainder.
            if(userData.startsWith(MessageBodyType.transferCustomServiceMessage) || userData.startsWith(MessageBodyType.newCustomServiceMessage)){
                // Assumes a TXT message carries an ECTextMessageBody.
                ECTextMessageBody messageBody = (ECTextMessageBody) message.getBody();
                holder.getDescTextView().setText(messageBody.getMessage());
            }else{
                holder.getDescTextView().setText(content);
            }
        }
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage res) {
        return false;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.SERVICE_ROW_RECEIVED.ordinal();
    }
}
