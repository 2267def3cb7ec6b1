/*
 * Handles new-chat-message broadcasts by fetching the message named in the "msgid" extra from the
 * EaseMob chat manager, and acts only on text messages. A message whose int attribute "anonymous"
 * is 1 goes to RamdonTalkService and may raise a notification under one fixed id that opens
 * MainHomeActivity. Any other text message is decoded and either handed to the MessageListener
 * registered for its sender or turned into a notification that opens ChatActivityNew, followed by
 * a CommonEvent(150) on the EventBus. Both paths drop messages sent by the current user or
 * addressed to someone else. Chat screens share the static sessionMessageDispatchers map through
 * registerSessionListener and unregisterSessionListener to take messages in place of
 * notifications.
 */
package com.peltenia.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.app.App;
import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.LoginService;
import com.peltenia.chat.MessageListener;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class NewMessageBroadcastReceiver extends BroadcastReceiver {

	public static final int CHAT_NOTIFICATION_ID = 233;


	@Override
	public void onReceive(Context context, Intent intent) {

		String msgId = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);

		LogUtil.d("main", "new message id:" + msgId + " from:"
				+ message.getFrom() + " type:" + message.getType() + " body:"
				+ message.getBody());

		// Only the TXT case has a branch; every other message type is logged and otherwise
		// ignored.
		switch (message.getType()) {
		case TXT:
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			LogUtil.onTest("text message from:" + message.getFrom() + " text:"
					+ txtBody.getMessage() + " \n time:"
					+ DateUtil.getDisplayTimeForShareAlbum(message.getMsgTime())
					+ "\r");
			boolean isAnonymous = false;
			// If reading the attribute throws, the stack trace is printed and the message stays
			// non-anonymous, going down the normal path.
			try {
				if(message.getIntAttribute("anonymous")==1)
					isAnonymous=true;
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			if(isAnonymous)
			{
				// RamdonTalkService handles the message first, and showNotify then reads that
				// service's isChat and isMatched flags.
				RamdonTalkService.handleAnonymousMessage(message);
				this.showNotify(message, context);
			}
			else
			{
				decodeAvosMessage(message, context);
			}
			break;
		}

	}

	public static final int NOTIFICATION_ID_RAMDON=3028;
	
	private void showNotify(EMMessage emMessage, Context context) {
		
		if (emMessage.getFrom().equals(
				LoginService.getInsetense().getUserID())) {
			LogUtil.onTest("来源方一致，不处理");
		} else if (!emMessage.getTo().equals(
				LoginService.getInsetense().getUserID())) {
			LogUtil.onTest("来源方一致，不处理");
		} else {

			ZoZoChatMessage zozoMessage = IMService.decodeAvosMessage(emMessage);

			if (zozoMessage != null) {
				// A notification is built only when RamdonTalkService.isMatched is true and isChat
				// is false; otherwise nothing is shown.
				if (!RamdonTalkService.isChat
						&& RamdonTalkService.isMatched) {
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					String ctnt = "匿名消息："+zozoMessage.getMessageContent();
					
					// Image and article messages replace the text preview with fixed wording
					// instead of the message content.
					if (zozoMessage.getMessageType() == IMService.MessageType.Image)
						ctnt = "匿名消息发来一张图片";
					else if (zozoMessage.getMessageType() == IMService.MessageType.Artical)
						ctnt = "匿名消息发来一篇文章";

					// Using the current time as the request code gives each PendingIntent its own
					// identity, so FLAG_UPDATE_CURRENT does not overwrite the extras of one still
					// pending.
					int requestID = (int) System.currentTimeMillis();
					
					Intent resultIntent = new Intent(App.getInstance()
							.getApplicationContext(), MainHomeActivity.class);
					resultIntent.putExtra("index", 1);
		
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top and
					// delivers the intent through onNewIntent instead of creating a new activity.
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					PendingIntent pi = PendingIntent.getActivity(App
							.getInstance().getApplicationContext(), requestID,
							resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Notification notification = new NotificationCompat.Builder(
							context).setContentTitle("有新消息")
							.setContentText(ctnt).setContentIntent(pi)
							.setSmallIcon(R.drawable.iconnotify).setTicker(
									ctnt).setWhen(System.currentTimeMillis())
							.setLargeIcon(
									BitmapFactory.decodeResource(context
											.getResources(), R.drawable.iconapp))
							.setAutoCancel(true) // 设置这个标志当用户单击面板就可以让通知将自动取消
							.build();
					
					// A fixed id means each new anonymous notification replaces the previous one.
					// With the ring setting off, the notification is built but never posted.
					if (LocalConfig.getMessageRing()) {
						nm.notify(NOTIFICATION_ID_RAMDON, notification);
					}
				}
			}
		}
	}

	public static void decodeAvosMessage(EMMessage emMessage, Context context) {
		// The sender must differ from the logged-in user and the recipient must equal them;
		// otherwise only a log line is written.
		if (emMessage.getFrom().equals(
				LoginService.getInsetense().getUserID())) {
			LogUtil.onTest("来源方一致，不处理");
		} else if (!emMessage.getTo().equals(
				LoginService.getInsetense().getUserID())) {
			LogUtil.onTest("来源方一致，不处理");
		} else {

			ZoZoChatMessage zozoMessage = IMService.decodeAvosMessage(emMessage);

			if (zozoMessage != null) {
				// The listener is looked up by sender id; when one is registered it gets the
				// message, and no notification or EventBus event follows.
				MessageListener listener = sessionMessageDispatchers
						.get(emMessage.getFrom());
				if (listener != null) {
					listener.onMessage(zozoMessage, emMessage);
				} else {
					// 2.set notification
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					String ctnt = zozoMessage.getMessageFrom() + "："
							+ zozoMessage.getMessageContent();

					if (zozoMessage.getMessageType() == IMService.MessageType.Image)
						ctnt = zozoMessage.getMessageFrom() + "发来一张图片";
					else if (zozoMessage.getMessageType() == IMService.MessageType.Artical)
						ctnt = zozoMessage.getMessageFrom() + "发来一篇文章";

					int requestID = (int) System.currentTimeMillis();
					
					Intent resultIntent = new Intent(App.getInstance()
							.getApplicationContext(), ChatActivityNew.class);
					resultIntent.putExtra(ChatActivityNew.DATA_EXTRA_SINGLE_DIALOG_TARGET,
							emMessage.getFrom());
					resultIntent.putExtra("nickname",
							zozoMessage.getMessageFrom());
					resultIntent.putExtra("avator",
							zozoMessage.getFromAvator());
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					PendingIntent pi = PendingIntent.getActivity(App
							.getInstance().getApplicationContext(), requestID,
							resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification notification = new NotificationCompat.Builder(
							context).setContentTitle("有新消息")
							.setContentText(ctnt).setContentIntent(pi)
							.setSmallIcon(R.drawable.iconnotify).setTicker(ctnt)
							.setWhen(System.currentTimeMillis())
							.setLargeIcon(
									BitmapFactory.decodeResource(context
											.getResources(), R.drawable.iconapp))
							.setAutoCancel(true) // 设置这个标志当用户单击面板就可以让通知将自动取消
							.build();
					// The notification id comes from IMService for this sender, unlike the
					// anonymous path, which always uses NOTIFICATION_ID_RAMDON.
					int id = IMService.g().getNotifyID(emMessage.getFrom());

					if (LocalConfig.getMessageRing()) {
						nm.notify(id, notification);
					}
					// Posted even when the ring setting blocks the notification, so subscribers
					// hear of every message that had no registered listener.
					EventBus.getDefault().post(
							new CommonEvent(150));
				}
			}
		}
	}

	// 用于存储每个聊天界面的listener
	public static HashMap<String, MessageListener> sessionMessageDispatchers = new HashMap<String, MessageListener>();

	/**
	 * A second registration for the same peer replaces the earlier listener, because the map holds
	 * one listener per key.
	 */
	public static void registerSessionListener(String peerId,
			MessageListener listener) {
		sessionMessageDispatchers.put(peerId, listener);
	}

	/**
	 * Once removed, messages from this peer fall back to notifications.
	 */
	public static void unregisterSessionListener(String peerId) {
		sessionMessageDispatchers.remove(peerId);
	}

}
