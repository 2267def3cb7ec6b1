package com.peltenia.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.VipService;
import com.peltenia.business.model.CardInfo;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.event.CommonEvent;
import com.peltenia.im.IMService;
import com.peltenia.mobile.R;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatAllHistoryAdapter extends BaseAdapter {
    private ArrayList<EMConversation> data = new ArrayList<EMConversation>();
    private Activity mActivity;
    private LayoutInflater inflater;

    public ChatAllHistoryAdapter(BaseActivity activity, int textViewResourceId,
                                 List<EMConversation> objects) {
        inflater = LayoutInflater.from(activity);
        mActivity = activity;
        addList(objects);
    }

    public void addList(List<EMConversation> list) {
        data.addAll(list);
    }

    public void clearList() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return (data != null && data.size() >= position) ? data.get(position)
                : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_messageinfo,
                    parent, false);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
            convertView.setTag(holder);
        }


        buildConversation(position, holder);

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showActionSheet((EMConversation) getItem(position));
                return true;
            }
        });
        return convertView;
    }

    public void buildConversation(int position, final ViewHolder holder) {
        final EMConversation conversation = (EMConversation) getItem(position);
        if (conversation.getMsgCount() == 0) {
            // Nothing of the conversation that a recycled row showed before stays.
            holder.name.setText("");
            holder.content.setText("");
            holder.time.setText("");
            holder.unread.setVisibility(View.GONE);
            holder.itemLayout.setOnClickListener(null);
            return;
        }

        final EMMessage emmessage = conversation.getLastMessage();
        ZoZoChatMessage zozoMessage = IMService.decodeAvosMessage(emmessage);
        holder.time.setText(DateUtil.getDisplayTimeForShareAlbum(emmessage.getMsgTime()));

        // Fall back to the plain text body when the message carries no app payload
        if (zozoMessage == null) {
            zozoMessage = new ZoZoChatMessage();
            TextMessageBody tbody = (TextMessageBody) emmessage.getBody();
            zozoMessage.messageContent = tbody.getMessage();
        }

        CardInfo artical ;
        if (zozoMessage.messageType == 2) {
            holder.content.setText("【图片】");
        } else if (zozoMessage.messageType == 3) {
            artical = null;
            try {
                artical = JSON.parseObject(zozoMessage.getMessageContent(), CardInfo.class);
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (artical != null && !TextUtils.isEmpty(artical.title)) {
                holder.content.setText(artical.title);
            } else {
                holder.content.setText("");
            }
        } else {
            holder.content.setText(zozoMessage.getMessageContent());
        }

        final String hisName;
        final String hisAvator;
        if (IMService.isFromCurrentUser(emmessage.getFrom())) {
            holder.avator.setImageUriPath(zozoMessage.getToAvator() + "_avatar");
            holder.name.setText(zozoMessage.getToName());
            hisName = zozoMessage.getToName();
            hisAvator = zozoMessage.getToAvator();
        } else {
            holder.avator.setImageUriPath(zozoMessage.getFromAvator() + "_avatar");
            holder.name.setText(zozoMessage.getMessageFrom());
            hisName = zozoMessage.getMessageFrom();
            hisAvator = zozoMessage.getFromAvator();
        }

        if (conversation.getUnreadMsgCount() > 0) {
            if (forceClearUnread) {
                holder.unread.setVisibility(View.GONE);
                conversation.resetUnsetMsgCount();
            } else {
                holder.unread.setText(
                        String.valueOf(conversation.getUnreadMsgCount()));
                holder.unread.setVisibility(View.VISIBLE);
            }
        } else {
            holder.unread.setVisibility(View.GONE);
        }

        addClickListenerToHolder(holder, conversation, hisName, hisAvator);

    }

    public void addClickListenerToHolder(final ViewHolder holder, final EMConversation conversation, final String hisName, final String hisAvator) {

        VipService.g().isVip(conversation.getUserName(), new VipService.OnVipGetted() {
            @Override
            public void onVipGeted(String user_id, boolean isVip) {
                if (isVip) {
                    holder.name.setTextColor(mActivity.getResources().getColor(R.color.common_red));
                    holder.vip.setVisibility(View.VISIBLE);
                } else {
                    holder.name.setTextColor(mActivity.getResources().getColor(R.color.text_alpha87));
                    holder.vip.setVisibility(View.GONE);
                }
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conversation.resetUnsetMsgCount();
                holder.unread.setVisibility(View.GONE);
                StatisticsUtil.onEvent(mActivity, "message_click");
                Intent it = new Intent();
                it.setClass(mActivity, ChatActivityNew.class);
                it.putExtra(ChatActivityNew.DATA_EXTRA_SINGLE_DIALOG_TARGET, conversation.getUserName());
                it.putExtra("nickname", hisName);
                it.putExtra("avator", hisAvator);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(it);
            }
        });
    }

    private static class ViewHolder {
        public RelativeLayout itemLayout;
        public NetworkImageView avator;
        public TextView name;
        public TextView content;
        public TextView time;
        public TextView unread;
        public ImageView vip;

        public ViewHolder(View convertView) {
            itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
            avator = (NetworkImageView) convertView.findViewById(R.id.item_avator);
            name = (TextView) convertView.findViewById(R.id.name);
            content = (TextView) convertView.findViewById(R.id.content);
            time = (TextView) convertView.findViewById(R.id.time);
            unread = (TextView) convertView.findViewById(R.id.unread);
            vip = (ImageView) convertView.findViewById(R.id.vip_icon);
        }
    }

    ActionSheet mExitShareAlbumActionSheet;

    private void showActionSheet(final EMConversation conversation) {
        if (mExitShareAlbumActionSheet == null || !mExitShareAlbumActionSheet.isShowing()) {
            final ActionSheet actionSheet = ActionSheet.create(mActivity);
            actionSheet.setMainTitle("");
            actionSheet.addButton("删除该对话", 3);
            actionSheet.addButton("清空全部对话", 3);
            actionSheet.addButton("标记全部为已读", 3);
            actionSheet.addCancelButton(R.string.cancel);
            actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {

                @Override
                public void OnClick(View clickedView, int which) {
                    switch (which) {
                        case 0:
                            DialogUtil.createCustomDialog(mActivity, 230, "提示",
                                    mActivity.getResources().getString(R.string.crop_del_one_talk),
                                    "取消", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EMChatManager.getInstance()
                                                    .deleteConversation(conversation.getUserName(), false);
                                            remove(conversation);
                                            notifyDataSetChanged();
                                            EventBus.getDefault().post(new CommonEvent(150));
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            break;
                        case 1:
                            DialogUtil.createCustomDialog(mActivity, 230, "提示",
                                    mActivity.getResources().getString(R.string.crop_del_multi_talk),
                                    "取消", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            clearList();
                                            notifyDataSetChanged();
                                            IMService.g().clearAllChat();
                                            EventBus.getDefault().post(new CommonEvent(150));
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            break;
                        case 2:
                            DialogUtil.createCustomDialog(mActivity, 230, "提示",
                                    mActivity.getResources().getString(R.string.clear_all_unread),
                                    "取消", "确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            clear_all_unread();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                            break;
                    }
                    actionSheet.superDismiss();

                }
            });
            actionSheet.show();
            mExitShareAlbumActionSheet = actionSheet;
        }
    }

    String getStrng(Context context, int id) {
        return context.getResources().getString(id);
    }

    boolean forceClearUnread = false;

    private void clear_all_unread() {
        forceClearUnread = true;
        notifyDataSetChanged();

        ((MainHomeActivity) mActivity).updateUnread(0);

        ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
            @Override
            public void run() {
                EMChatManager.getInstance().resetAllUnreadMsgCount();
            }
        });
    }

    private void remove(EMConversation conversation){
        data.remove(conversation);
        notifyDataSetChanged();
    }

    public void enableUnread() {
        forceClearUnread = false;
    }

    public void resort() {
        LogUtil.onTest("resort start");
        IMService.g().sortConversationByLastChatTime(data);
        notifyDataSetChanged();
        LogUtil.onTest("resort end");
    }

}
