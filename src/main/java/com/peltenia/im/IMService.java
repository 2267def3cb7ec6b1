/*
 * Wraps the chat SDK's EMChatManager for the app: it lists and sorts recent conversations, builds
 * outgoing messages, injects local messages from the official account, and logs in to the chat
 * server. Each outgoing payload is a ZoZoChatMessage serialized to JSON and, when the "version"
 * attribute is "v1", hex-encoded. decodeAvosMessage reverses this. Sends post a MessageSendEvent
 * on EventBus before sending and again on success or error. The usual start-up order is
 * registEaseMod, then loginEaseMod, then afterLogin. On the first successful login,
 * saveFirstLoginEntity injects a hint message. chatStatus and isConnected are shared state,
 * written from EventBus and SDK callbacks.
 */
package com.peltenia.im;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.HexUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.business.LoginService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.model.CardInfo;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.event.CommonEvent;
import com.peltenia.event.MessageSendEvent;
import com.peltenia.mobile.persistence.LocalConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMService
{

	/**
	 * Holds the type of the last CommonEvent with type 146, 147, 148 or 149, as written by
	 * onEventBackgroundThread; it stays 0 until one arrives.
	 */
	public int chatStatus;

	/**
	 * Returns the instance held by ZOZOBusinessService rather than creating one, so every caller
	 * shares the same chatStatus and isConnected.
	 */
	public static IMService g()
	{
		return ZOZOBusinessService.getInstance().getIMService();
	}

	/**
	 * 获取目前数据库含有聊天内容的聊天对象
	 */
	public List<EMConversation> loadConversationsWithRecentChat()
	{
		// The constructor copies the SDK's conversation map values into a new list, so the loop
		// below iterates over a snapshot.
		CopyOnWriteArrayList<EMConversation> mylist = new CopyOnWriteArrayList<EMConversation>(EMChatManager.getInstance()
				.getAllConversations().values());
		List<EMConversation> conversationList = new ArrayList<EMConversation>();

		String currentID = LoginService.getInsetense().getUserID();
		// 过滤掉messages seize为0的conversation以及当前用户自己的conversation
		for (EMConversation conversation : mylist)
		{
			// Drops conversations with no messages and the conversation keyed by the current
			// user's own ID; getUserName is assumed non-null here.
			if (conversation.getAllMessages().size() != 0&&!conversation.getUserName().equals(currentID))
			{
				conversationList.add(conversation);
			}
		}
		// Sorts in place before returning, so callers get the newest chat first.
		sortConversationByLastChatTime(conversationList);
		return conversationList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	public void sortConversationByLastChatTime(List<EMConversation> conversationList)
	{
		// Orders conversations by last message time, descending: with times 100 and 200, compare
		// returns 1 for (100, 200), so 200 comes first.
		Collections.sort(conversationList, new Comparator<EMConversation>()
		{
			@Override
			public int compare(EMConversation con1, EMConversation con2)
			{

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				// A conversation without a last message is treated as older, which pushes it
				// toward the end.
				if (con2LastMessage == null)
				{
					return -1;
				}
				if (con1LastMessage == null)
				{
					return 1;
				}
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime())
				{
					return 0;
				}
				else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime())
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}

		});
	}

	/**
	 * Values stored in ZoZoChatMessage.messageType to tell text, image and article card bodies
	 * apart.
	 */
	public static class MessageType
	{
		public static final int Text = 1;
		public static final int Image = 2;
		public static final int Artical = 3;

	}

	public static class SendStatus
	{
		public static final int SUCCESS = 1;
		public static final int FAIL = 2;
		public static final int INPROGRESS = 3;
	}

	public static class ZoZoOfficial
	{
		/**
		 * Peer ID of the official account; it is the key of its conversation and the from or
		 * receipt of its messages.
		 */
		public static final String ID = "4";
		public static final String NICKNAME = "左左官方";
		public static final String USERAVATOR = "http://images.example/UserPic/4/1411026850548.png";
		public static final String FAVOR_HIM = "我收藏你啦,有时间聊聊吧 ^_^";
		public static final String RECOMMAND_ME = "我要被推荐";
		
		public static final String RECOMMAND_FEED_BACK = "您的推荐请求已经收到，当您满足以下条件的时候，左左会主动联系您的：\n"
				+ "1.个人相册已经上传至少4张清晰真实的照片\n2.个人资料填写完整\n3.给左左发一段100字左右的征友陈述\n满足以上三点才会被推荐哦~\n\n"
				+ "注：推荐审核通过后即在推荐库中，会持续随机推荐给好基友们，不需要重复给左左发征友陈述";
		
		public static final String ZOZO_HINT = "我是左左先森，欢迎使用左左，我先来介绍下左左使用技巧：\n\n"
				+ "1.只有在首页点击“我要被推荐”，并且审核通过才可能出现在首页哦\n"
				+ "2.如果你没有被推荐，只有当你聊天或者查看对方资料的时候，对方才有可能看到你\n"
				+ "3.真爱需要勇气与付出，编辑好自己的照片和资料，滑到朋友页面的最下方，点击“我要被推荐”吧\n\n" + "使用中如果遇到任何问题，直接找我就好啦~";
		
		public static final String ZOZO_HINT_ID = "zozo_hint_id";
		public static final String ZOZO_HINT_ID_ANONYMOUS = "zozo_hint_id_anonymous";
		public static final String ANONYMOUS = "anonymous";
		public static final String RAMDON_HIM = "相识满天下，知心能几人。";
		/**
		 * Appended to the user ID to form the chat password, both when creating the account and
		 * when logging in.
		 */
		public static final String CHAT_PASS = "CHAT_PASSWORD_SUFFIX";
	}

	/**
	 * Registration makes onEventBackgroundThread receive every CommonEvent posted on the default
	 * bus.
	 */
	public IMService()
	{
		EventBus.getDefault().register(this);
	}

	public long getMessageTime(long messageTime)
	{
		return messageTime;
	}

	public boolean ensureCurrentSession()
	{
		return true;
	}

	public void saveFirstUseEntity()
	{

	}

	/**
	 * Returns false for a null or empty sender, so such messages count as not from the current
	 * user.
	 */
	public static boolean isFromCurrentUser(String from)
	{
		return !TextUtils.isEmpty(from) && from.equals(LoginService.getInsetense().getUserID());
	}

	/**
	 * Fetches the official account's conversation and injects the welcome hint into it. It then
	 * posts CommonEvent 150 so listeners can react. loginEaseMod calls it only while the stored
	 * first-login time is 0.
	 */
	public void saveFirstLoginEntity()
	{

		EMConversation conversation = EMChatManager.getInstance().getConversation(ZoZoOfficial.ID);

		fakeInitRecommandReply(conversation);
		
		CommonEvent ev = new CommonEvent(150);
		EventBus.getDefault().post(ev);
	}

	/**
	 * Posts a MessageSendEvent now and again from onSuccess or onError, so listeners can refresh
	 * to show both the pending and the final state; a synchronous exception is only printed.
	 */
	public void sendMessage(final EMMessage emMessage)
	{
		try
		{
			MessageSendEvent ev = new MessageSendEvent();

			EventBus.getDefault().post(ev);

			EMChatManager.getInstance().sendMessage(emMessage, new EMCallBack()
			{

				@Override
				public void onSuccess()
				{
					MessageSendEvent ev = new MessageSendEvent();
					EventBus.getDefault().post(ev);
				}

				@Override
				public void onProgress(int progress, String status)
				{

				}

				@Override
				public void onError(int code, String errorMsg)
				{
					MessageSendEvent ev = new MessageSendEvent();
					EventBus.getDefault().post(ev);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Sends like sendMessage, then deletes the message from the local conversation of its
	 * recipient by message ID.
	 */
	public void sendRandomChatMessage(final EMMessage emMessage)
	{
		try
		{
			MessageSendEvent ev = new MessageSendEvent();

			EventBus.getDefault().post(ev);

			EMChatManager.getInstance().sendMessage(emMessage, new EMCallBack()
			{

				@Override
				public void onSuccess()
				{
					MessageSendEvent ev = new MessageSendEvent();
					EventBus.getDefault().post(ev);
				}

				@Override
				public void onProgress(int progress, String status)
				{

				}

				@Override
				public void onError(int code, String errorMsg)
				{
					MessageSendEvent ev = new MessageSendEvent();
					EventBus.getDefault().post(ev);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This runs right after the send call returns, even when it threw, and is skipped when no
		// conversation exists for the recipient.
		EMConversation c = EMChatManager.getInstance().getConversation(emMessage.getTo());
		if(c!=null)
		{
			c.removeMessage(emMessage.getMsgId());
		}
	}

	/**
	 * Uses the sender's peer ID as the notification ID when it parses as an int: "1234" gives
	 * 1234, while "abc" or null keeps CHAT_NOTIFICATION_ID.
	 */
	public int getNotifyID(String fromPeerId)
	{
		int id = NewMessageBroadcastReceiver.CHAT_NOTIFICATION_ID;
		try
		{
			id = Integer.parseInt(fromPeerId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Maps the peer ID to the same notification ID as getNotifyID, so it cancels the notification
	 * that getNotifyID's ID was used for.
	 */
	public void clearNotify(String fromPeerID, Context context)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = NewMessageBroadcastReceiver.CHAT_NOTIFICATION_ID;
		try
		{
			id = Integer.parseInt(fromPeerID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		nm.cancel(id);
	}

	/**
	 * The deletion is posted to the business thread and done there, not on the caller's thread, so
	 * it may finish after this method returns.
	 */
	public void clearAllChat()
	{
		ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable()
		{
			@Override
			public void run()
			{
				EMChatManager.getInstance().deleteAllConversation();
			}
		});
	}

	/**
	 * Sends the fixed recommend-me text from the current user to the official account; a null
	 * conversation does nothing.
	 */
	public void recommandMe(EMConversation conversation)
	{
		if (conversation != null)
		{
			String content = ZoZoOfficial.RECOMMAND_ME;

			if (!TextUtils.isEmpty(content))
			{
				ZoZoChatMessage body = new ZoZoChatMessage();
				body.setMessageContent(content);
				body.setMessageType(MessageType.Text);
				body.setAvator(LoginService.getInsetense().getUserAvator());
				body.setMessageFrom(LoginService.getInsetense().getUserAlias());

				body.setToAvator(ZoZoOfficial.USERAVATOR);
				body.setToName(ZoZoOfficial.NICKNAME);

				EMMessage msg=null;
				try
				{
					msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if(msg!=null)
				{
					// The "v1" version attribute tells decodeAvosMessage to hex-decode the body
					// before parsing the JSON.
					msg.setReceipt(ZoZoOfficial.ID);
					//增加版本号
					msg.setAttribute("version", "v1");
					TextMessageBody txtBody = new TextMessageBody(HexUtil.String2HexString(JSON.toJSONString(body)));
					msg.addBody(txtBody);
					try
					{
						// The message is added to the local conversation before sending, so it
						// appears at once; a failure there is printed and the send still happens.
						conversation.addMessage(msg);
					}
					catch (Exception e2) {
						e2.printStackTrace();
					}
					sendMessage(msg);

				}
			}
		}
	}

	/**
	 * Sends the fixed favor text to the given user ID. The recipient avatar and alias are set only
	 * when non-empty. The message is not added to any local conversation here.
	 */
	public void favorHim(String id,String avator,String alias)
	{
		String content = ZoZoOfficial.FAVOR_HIM;

		if (!TextUtils.isEmpty(content))
		{
			ZoZoChatMessage body = new ZoZoChatMessage();
			body.setMessageContent(content);
			body.setMessageType(MessageType.Text);
			body.setAvator(LoginService.getInsetense().getUserAvator());
			body.setMessageFrom(LoginService.getInsetense().getUserAlias());
			if(!TextUtils.isEmpty(avator))
			{
				body.setToAvator(avator);
			}
			if(!TextUtils.isEmpty(alias))
			{
				body.setToName(alias);
			}
			
			
			EMMessage msg=null;
			try
			{
				msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if(msg!=null)
			{
				msg.setReceipt(id);
				//增加版本号
				msg.setAttribute("version", "v1");
				TextMessageBody txtBody = new TextMessageBody(HexUtil.String2HexString(JSON.toJSONString(body)));
				msg.addBody(txtBody);
				sendMessage(msg);

			}
		}
	}



	/**
	 * Creates a received message from the official account to the current user and saves it
	 * locally only. It is imported into the SDK store and added to the given conversation, and
	 * nothing is sent to the server.
	 */
	public void fakeRecommandReply(EMConversation conversation)
	{
		String content = ZoZoOfficial.RECOMMAND_FEED_BACK;

		if (!TextUtils.isEmpty(content))
		{
			ZoZoChatMessage body = new ZoZoChatMessage();
			body.setMessageContent(content);
			body.setMessageType(MessageType.Text);

			body.setToAvator(LoginService.getInsetense().getUserAvator());
			body.setToName(LoginService.getInsetense().getUserAlias());

			body.setAvator(ZoZoOfficial.USERAVATOR);
			body.setMessageFrom(ZoZoOfficial.NICKNAME);

			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setFrom(ZoZoOfficial.ID);
			msg.setAttribute("isOfficial", true);//是否官方标志
			//增加版本号
			msg.setAttribute("version", "v1");
			LogUtil.onTest("chat:"+msg.getFrom());
		
			msg.setTo(LoginService.getInsetense().getUserID());
			msg.setMsgTime(System.currentTimeMillis());
			// The body is plain JSON without hex encoding; when hex decoding does not yield a
			// message, decodeAvosMessage's plain-JSON fallback parses the raw text.
			TextMessageBody textMessageBody = new TextMessageBody(JSON.toJSONString(body));
			msg.addBody(textMessageBody);
			// The false flag is passed to importMessage; the message is then also added to the
			// conversation so it shows in the list.
			EMChatManager.getInstance().importMessage(msg, false);
			try
			{
				conversation.addMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Same local-only injection as fakeRecommandReply, but with the hint text and no "version"
	 * attribute.
	 */
	public void fakeInitRecommandReply(EMConversation conversation)
	{
		String content = ZoZoOfficial.ZOZO_HINT;

		if (!TextUtils.isEmpty(content))
		{
			ZoZoChatMessage body = new ZoZoChatMessage();
			body.setMessageContent(content);
			body.setMessageType(MessageType.Text);

			body.setToAvator(LoginService.getInsetense().getUserAvator());
			body.setToName(LoginService.getInsetense().getUserAlias());

			body.setAvator(ZoZoOfficial.USERAVATOR);
			body.setMessageFrom(ZoZoOfficial.NICKNAME);

			// Without a "version" attribute, decodeAvosMessage skips hex decoding and parses the
			// body as plain JSON.
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setFrom(ZoZoOfficial.ID);
			msg.setAttribute("isOfficial", true);//是否官方标志
			LogUtil.onTest("chat:"+msg.getFrom());
			msg.setTo(LoginService.getInsetense().getUserID());
			msg.setMsgTime(System.currentTimeMillis());
			TextMessageBody textMessageBody = new TextMessageBody(JSON.toJSONString(body));
			msg.addBody(textMessageBody);
			EMChatManager.getInstance().importMessage(msg, false);
			try
			{
				conversation.addMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Builds a CardInfo, serializes it as the content of an Artical-type ZoZoChatMessage, and adds
	 * it to the conversation; nothing is imported into the store or sent.
	 */
	private void testfakeRecommandReply(EMConversation conversation)
	{
		CardInfo artical = new CardInfo();
		artical.content = ZoZoOfficial.RECOMMAND_FEED_BACK;
		artical.imageURL = "http://images.example/UserPic/1/1411098129395.jpg";
		artical.title = "官 方推荐文章一枚官方推荐文章一枚官方推荐文章一枚官方推荐文章一枚";
		artical.jumpURL = "http://www.baidu.com";
		String content = JSON.toJSONString(artical);
		
		if (!TextUtils.isEmpty(content))
		{
			ZoZoChatMessage body = new ZoZoChatMessage();
			body.setMessageContent(content);
			body.setMessageType(MessageType.Artical);

			body.setToAvator(LoginService.getInsetense().getUserAvator());
			body.setToName(LoginService.getInsetense().getUserAlias());

			body.setAvator(ZoZoOfficial.USERAVATOR);
			body.setMessageFrom(ZoZoOfficial.NICKNAME);

			EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
			msg.setFrom(ZoZoOfficial.ID);
			msg.setAttribute("isOfficial", true);//是否官方标志
			LogUtil.onTest("chat:"+msg.getFrom());
			msg.setReceipt(LoginService.getInsetense().getUserID());
			TextMessageBody txtBody = new TextMessageBody(JSON.toJSONString(body));
			msg.addBody(txtBody);
			try
			{
				conversation.addMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless the app user is logged in; the work runs on the chat thread, not the
	 * caller's.
	 */
	public void registEaseMod()
	{

		if (LoginService.getInsetense().isLogin())
		{
			ZozoHandlerThreadFactory.getChatThread().post(new Runnable()
			{
				@Override
				public void run()
				{
					LogUtil.onTest("registEaseMod start connected:"+EMChatManager.getInstance().isConnected());
					// When the SDK already reports a connection, account creation and login are
					// skipped.
					if(EMChatManager.getInstance().isConnected())
					{
						//这个时候不需要注册和登陆 只需要等一下
						afterLogin();
					}
					else
					{
						String userName = LoginService.getInsetense().getUserID();
						try
						{
							// Any exception from account creation is only printed; loginEaseMod
							// runs either way.
							EMChatManager.getInstance().createAccountOnServer(userName, userName + ZoZoOfficial.CHAT_PASS);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						loginEaseMod();
					}
					LogUtil.onTest("registEaseMod end");
				}
			});
		}
	}

	/**
	 * Logs in with the user ID and a password derived from it; the result arrives through the
	 * callback, and a synchronous exception is handled like onError.
	 */
	public void loginEaseMod()
	{
		if (LoginService.getInsetense().isLogin())
		{
			try
			{
				EMChatManager.getInstance().login(LoginService.getInsetense().getUserID(), 
						LoginService.getInsetense().getUserID() + ZoZoOfficial.CHAT_PASS, new EMCallBack()
				{// 回调

					@Override
					public void onSuccess()
					{
						isConnected = true;
						App.getInstance().registerChat();
						// A stored time of 0 means no first login has been recorded. Saving the
						// time before injecting the hint means later logins skip it.
						if (LocalConfig.getFIRST_LOGIN_APPTime() == 0)
						{
							LocalConfig.saveFIRST_LOGIN_APPTime(System.currentTimeMillis());
							IMService.g().saveFirstLoginEntity();
						}
						afterLogin();
					}

					@Override
					public void onProgress(int progress, String status)
					{

					}

					@Override
					public void onError(int code, String errorMsg)
					{
						// onError also shows a toast with the SDK's error text; there is no retry.
						isConnected = false;
						ToastUtil.showShort(App.getInstance().getApplicationContext(), "聊天服务启动失败" + errorMsg);
						LogUtil.onTest("聊天服务启动失败");
					}
				});
			}
			catch (Exception e)
			{
				isConnected = false;
				ToastUtil.showShort(App.getInstance().getApplicationContext(), "聊天服务启动失败" + e.getMessage());
			}
		}
	}

	/**
	 * Set only by loginEaseMod's callback and catch block; it starts false.
	 */
	public boolean isConnected = false;

	/**
	 * Posts to the main handler with a 100 ms delay. That run adds the connection listener,
	 * registers chat and marks the SDK app as inited.
	 */
	public void afterLogin()
	{
		App.mainHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				EMChatManager.getInstance().addConnectionListener(new App.MyConnectionListener());
				App.getInstance().registerChat();
				EMChat.getInstance().setAppInited();
			}
		}, 100);
	}



	/**
	 * Assumes a text body, since the cast fails for other body types. It returns null if neither
	 * parse succeeds.
	 */
	public static ZoZoChatMessage decodeAvosMessage(EMMessage emMessage)
	{
		ZoZoChatMessage body = null;
		// 默认为文本
		TextMessageBody txtBody = (TextMessageBody) emMessage.getBody();
		String version = "";
		try
		{
			// A missing attribute throws EaseMobException, which is caught and leaves version as
			// "".
			version = emMessage.getStringAttribute("version");
		}
		catch (EaseMobException e1)
		{
			e1.printStackTrace();
		}
		// Matches any version ending in "v1"; hex decoding is tried only then.
		if (!TextUtils.isEmpty(version) && version.endsWith("v1"))
		{
			try
			{
				body = JSON.parseObject(HexUtil.hexString2String(txtBody.getMessage()), ZoZoChatMessage.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The fallback for bodies that are not hex-encoded: with no "v1" version, or when the hex
		// parse threw or gave null.
		if(body == null)
		{
			try
			{
				//兼容老的版本
				body = JSON.parseObject(txtBody.getMessage(), ZoZoChatMessage.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return body;
	}

	// 记录聊天服务状态事件
	public void onEventBackgroundThread(CommonEvent ev)
	{
		// Keeps only types 146, 147, 148 and 149; other types leave chatStatus unchanged. The
		// handler runs on EventBus's background thread.
		if (ev.type == 146)
		{
			chatStatus = ev.type;
		}
		else if (ev.type == 149)
		{
			chatStatus = ev.type;
		}
		else if (ev.type == 147)
		{
			chatStatus = ev.type;
		}
		else if (ev.type == 148)
		{
			chatStatus = ev.type;
		}
	}
}
