/*
 * Shows a sent expert card message as a chat row, mirroring the received variant but with the
 * outgoing expert layout and view type. buildChatView always creates a new ChattingItemContainer
 * with an ExpertRowViewHolder. buildChattingData tags the layout for the adapter's click listener,
 * then decodes the Expert JSON from the user data and fills the text fields. It loads the avatar
 * through ImageGet and finally shows the send state through getMsgStateResId.
 */
package com.zenlevio.ivd.activity.chatting.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.ChattingActivity;
import com.zenlevio.ivd.activity.chatting.holder.BaseHolder;
import com.zenlevio.ivd.activity.chatting.holder.ExpertRowViewHolder;
import com.zenlevio.ivd.activity.chatting.view.ChattingItemContainer;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.entity.base.Expert;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 发送专家消息
 */
public class ExpertTxRow extends BaseChattingRow {
    public ExpertTxRow(int rowType) {
        super(rowType);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // The convertView argument is overwritten, so each call inflates a new row.
        convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_expert_to);
        convertView.setTag(new ExpertRowViewHolder(mRowType).initBaseHolder(convertView, true));
        return convertView;
    }

    @Override
    protected void buildChattingData(final Context context, BaseHolder baseHolder, ECMessage detail, int position) {
        ExpertRowViewHolder holder = (ExpertRowViewHolder) baseHolder;
        //创建Tag
        ViewHolderTag holderTag = ViewHolderTag.createTag(detail, ViewHolderTag.TAG_EXPERT_CARD, position);
        // Casting to ChattingActivity happens outside the try, so binding from another context
        // throws rather than being logged.
        View.OnClickListener listener = ((ChattingActivity) context).mChattingFragment.getChattingAdapter().getOnClickListener();

        holder.layout.setTag(holderTag);
        holder.layout.setOnClickListener(listener);

        try {
            if (null != detail) {
                //你需要的userData字段
                ECMessage mSingleMessage = detail;
                //获取用户数据
                String userData = mSingleMessage.getUserData();
                // The JSON is everything after the first "//": "tag//{...}" yields "{...}". A
                // missing "//" makes indexOf -1, so only the first character is dropped.
                String expertJson = userData.substring(userData.indexOf("//") + 2, userData.length());
                Gson gson = new Gson();
                // Parsing the whole Expert here means a malformed payload goes straight to the
                // catch below.
                final Expert expert = gson.fromJson(expertJson, Expert.class);

                holder.nameTv.setText(expert.getName()); //用户名
                holder.organTv.setText(expert.getOrgan() != null ? expert.getOrgan().getRouteName() : "");
                holder.qualificationTv.setText(expert.getQualification() != null ? expert.getQualification().getName() : "");
                holder.professionalSkillTv.setText(expert.getProfessionalSkill());
                //获取头像
                ImageGet.getInstance().getImage(expert.getId(), "PersonAction", null, new ImageGet.OnImageGetListener() {
                    @Override
                    public void onImageGet(Bitmap bitmap, String url) {
                        // Sets the bitmap on whichever holder was bound when the request started.
                        holder.imageView.setImageBitmap(bitmap);
                    }
                });
                //显示消息状态
                getMsgStateResId(position, holder, detail, listener);
            }
        }catch (Exception e){
            // Exceptions are logged only, so a bad payload leaves the rest of the row as it was.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, ECMessage res) {
        return false;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.Expert_ROW_TRANSMIT.ordinal();
    }
}
