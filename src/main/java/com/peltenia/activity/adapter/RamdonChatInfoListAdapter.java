/*
 * Binds the chat messages held by the RamdonTalkService singleton to list rows. Each row is one
 * inflated layout, and per message it shows its my-text, my-image, other-text, other-image or
 * article section. For each row getViewItem decodes the message through IMService, lets handleSend
 * start delivery of outgoing messages that lack a send state, fills the row in buildHolderData,
 * then decides on the timestamp. Send callbacks reach updateSendedView, which refreshes the whole
 * list on the UI thread. Resending resets a message's status so that the next bind sends it again.
 * All incoming rows share one other-party avatar kept by updateHisAvator.
 */
package com.peltenia.activity.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.squareup.picasso.Picasso;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CardInfo;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.im.IMService;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.image.preview.PictureViewerActivity;
import com.peltenia.mobile.R;
import com.peltenia.widget.DialogUtil;

import java.util.ArrayList;
import java.util.Date;

public class RamdonChatInfoListAdapter extends BaseAdapter {

	private LayoutInflater layoutInf;
	private Activity mActivity;
	/**
	 * Rows at positions below this count report view type 0 and the rest report type 1. It starts
	 * at 0, so unless it is set from outside, every row is type 1.
	 */
	public int topCount;

	public RamdonChatInfoListAdapter(BaseActivity activity) {

		mActivity = activity;
		layoutInf = LayoutInflater.from(mActivity);
		topCount = 0;// 设置置顶item的数量
		// The same singleton supplies the row count and each row's message, so the adapter keeps
		// no message list of its own.
		RamdonTalkService.g().setAdapter(this);
	}
	

	@Override
	public int getCount() {
		return RamdonTalkService.g().getMsgCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = (position < topCount) ? 0 : 1;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay at least as large as the number of distinct values getItemViewType returns (0
		// and 1), since list view recycling needs every type to lie below this count.
		return 2;
	}

	@Override
	public EMMessage getItem(int position) {
		return RamdonTalkService.g().getMessage(position);

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		getItemViewType(position);
		return getViewItem(position, convertView);
	}

	public View getViewItem(final int position, View convertView) {

		final EMMessage emMessage = getItem(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			// A view is inflated once and then reused with its holder stored in the tag. A
			// recycled view keeps whatever the previous message set, which is why each branch
			// below explicitly shows and hides sections.
			convertView = layoutInf.inflate(R.layout.list_item_chat, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder = viewHolder;

		// 设置对应不同item的listener
		setClickListener(holder);

		// 获取消息内容，这里获取到的是已经解析好的
		final ZoZoChatMessage current = IMService.decodeAvosMessage(emMessage);
		// When decoding yields null, the view is returned without being rebound.
		if (null != current) {
			// handleSend runs before buildHolderData so that sendStatus already reflects the
			// message's current status when the progress and error icons are chosen.
			handleSend(emMessage, current,holder);

			buildHolderData(holder, current,emMessage);

			// This runs after buildHolderData, which hides text_time for text and image rows; in
			// the reverse order the time would always end up hidden.
			TextView timestamp = holder.text_time ;
			// The first row always shows its time. Later rows show it only when DateUtils judges
			// this message and the one above not close enough in time, or when the previous
			// message can't be fetched.
			if (position == 0) {
				timestamp.setText(
						DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				// 两条消息时间离得如果稍长，显示时间
				EMMessage prevMessage = RamdonTalkService.g().getMessage(position - 1);
				if (prevMessage != null && DateUtils.isCloseEnough(
						emMessage.getMsgTime(), prevMessage.getMsgTime())) {
					timestamp.setVisibility(View.GONE);
				} else {
					timestamp.setText(
							DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
					timestamp.setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	/**
	 * 处理发送过程中的一些异常情况 以及发送中的情况
	 */
	private void handleSend(final EMMessage message,
			final ZoZoChatMessage current, final ViewHolder holder) {

		// Official messages get no send handling and keep whatever sendStatus decoding gave them.
		if(message.getBooleanAttribute("isOfficial", false)){
			return;
		}
		
		// Only outgoing messages are checked; incoming ones pass through untouched.
		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS: // 发送成功
				LogUtil.onTest("sending 发送成功");
				current.sendStatus = IMService.SendStatus.SUCCESS;
				break;
			case FAIL: // 发送失败
				LogUtil.onTest("sending 发送失败");
				current.sendStatus = IMService.SendStatus.FAIL;
				break;
			case INPROGRESS: // 发送中
				LogUtil.onTest("sending 发送中");
				current.sendStatus = IMService.SendStatus.INPROGRESS;
				break;
			// Any other status, including the CREATE status set by resendMessage, triggers a send,
			// so binding a row is what starts delivery. Trace: confirm resend, status becomes
			// CREATE, notifyDataSetChanged, the row binds again, this branch runs,
			// sendMsgInBackground.
			default:
				// 发送消息
				sendMsgInBackground(message, current, holder);
			}
		}
	}

	/**
	 * Sends through the Easemob chat manager. Success and error both funnel into updateSendedView,
	 * which reads message.status to decide what to show; progress reports are ignored.
	 */
	public void sendMsgInBackground(final EMMessage message,
			final ZoZoChatMessage current, final ViewHolder holder) {


		LogUtil.onTest("protocal:"
				+ JSON.toJSONString(current));
		
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				updateSendedView(message, current, holder);
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String error) {
				updateSendedView(message, current, holder);
			}
		});
		// Right after the send is queued, the message is removed by id from the SDK conversation
		// with the recipient. The list's rows come from RamdonTalkService, so the row itself
		// stays.
		EMConversation c = EMChatManager.getInstance().getConversation(message.getTo());
		if (c != null) {
			c.removeMessage(message.getMsgId());
		}
	}
	
	/**
	 * Setting the status back to CREATE makes the next bind fall into handleSend's default branch
	 * and send the message again.
	 */
	private void resendMessage(EMMessage msg) {
		msg.status = EMMessage.Status.CREATE;
		notifyDataSetChanged();
	}

	/**
	 * 消息发送成功后更新列表的view
	 */
	private void updateSendedView(final EMMessage message,
			final ZoZoChatMessage current, final ViewHolder holder) {
		// The SDK callback may arrive off the main thread, and notifyDataSetChanged has to run on
		// it, hence the post.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// send success; the row may show another message by now, so each row is bound again
				if (message.status == EMMessage.Status.SUCCESS) {
					current.sendStatus = IMService.SendStatus.SUCCESS;
					notifyDataSetChanged();
				} else if (message.status == EMMessage.Status.FAIL) {
					current.sendStatus = IMService.SendStatus.FAIL;
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 构建holder的显示
	 */
	private void buildHolderData(final ViewHolder holder, final ZoZoChatMessage current,
			final EMMessage emMessage) {
		if (null == holder || null == current) {
			return;
		}
		
		// For official messages the sender is overwritten before the self check below, so that
		// check compares this fixed value instead of the real sender.
		if(emMessage.getBooleanAttribute("isOfficial", false)){
			emMessage.setFrom("4");
		}
		LogUtil.onTest("chat: adapter"+ emMessage.getFrom() 
				+" to:"+emMessage.getTo()
				+" isOfficical"+emMessage.getBooleanAttribute("isOfficial", false));
		
		//是自己
		if (emMessage.getFrom().equals(LoginService.getInsetense().getUserID())) {

			if (current.getMessageType() == IMService.MessageType.Text) {
				holder.text_time.setVisibility(View.GONE);
				holder.chat_me_layout.setVisibility(View.VISIBLE);
				holder.chat_he_layout.setVisibility(View.GONE);
				holder.chat_he_pic_layout.setVisibility(View.GONE);
				holder.chat_me_pic_layout.setVisibility(View.GONE);

				holder.contentme.setText(current.getMessageContent());
				
				holder.contentme.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						copyText(current.getMessageContent());
						// Returning false leaves the long press unconsumed, so other long-click
						// handling on the view can still run after the copy.
						return false;
					}
					
				});

				// An avatar URI is the avatar path with "_avatar" appended. getMyAvator
				// substitutes the service's avatar when profiles are hidden.
				holder.item_avator_me
				.setImageUriPath(getMyAvator()+"_avatar");
				// SUCCESS hides both indicators, FAIL shows only the error icon, and INPROGRESS or
				// any other value shows only the spinner.
				switch (current.sendStatus) {
				case IMService.SendStatus.SUCCESS:
					holder.error3.setVisibility(View.GONE);
					holder.progress3.setVisibility(View.GONE);
					break;
				case IMService.SendStatus.FAIL:
					holder.error3.setVisibility(View.VISIBLE);
					holder.progress3.setVisibility(View.GONE);
					break;
				case IMService.SendStatus.INPROGRESS:
					holder.error3.setVisibility(View.GONE);
					holder.progress3.setVisibility(View.VISIBLE);
					break;
				default:
					holder.error3.setVisibility(View.GONE);
					holder.progress3.setVisibility(View.VISIBLE);
					break;
				}
				
				// The error icon's handler is set on every bind, even while the icon is hidden, so
				// it always refers to this row's message.
				addOnErrorClick(holder.error3, current, emMessage);
				
			} else if (current.getMessageType() == IMService.MessageType.Image) {
				
				holder.text_time.setVisibility(View.GONE);
				holder.chat_he_layout.setVisibility(View.GONE);
				holder.chat_me_layout.setVisibility(View.GONE);
				holder.chat_he_pic_layout.setVisibility(View.GONE);
				holder.chat_me_pic_layout.setVisibility(View.VISIBLE);

				if(current.messageContent.startsWith("http://")){
					holder.item_img_me
					.setImageUriPath(current.messageContent+"_small");
				}
				else{
					Picasso.with(mActivity).load(current.messageContent)
					.placeholder(R.drawable.image_bg_transparent).resize(300, 300).centerCrop()
					.into(holder.item_img_me);
				}
				
				// Tapping opens the picture viewer with a one-element path list holding the
				// content without the "_small" suffix.
				holder.item_img_me_click.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent intent = new Intent();
							ArrayList<String> data = new ArrayList<String>();
							data.add(current.messageContent);
							intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", data);
							intent.setClass(mActivity, PictureViewerActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mActivity.startActivity(intent);
					}
				});

				holder.item_avator_img_me
				.setImageUriPath(getMyAvator()+"_avatar");
				
				switch (current.sendStatus) {
				case IMService.SendStatus.SUCCESS:
					holder.error4.setVisibility(View.GONE);
					holder.progress4.setVisibility(View.GONE);
					break;
				case IMService.SendStatus.FAIL:
					holder.error4.setVisibility(View.VISIBLE);
					holder.progress4.setVisibility(View.GONE);
					break;
				case IMService.SendStatus.INPROGRESS:
					holder.error4.setVisibility(View.GONE);
					holder.progress4.setVisibility(View.VISIBLE);
					break;
				default:
					holder.error4.setVisibility(View.GONE);
					holder.progress4.setVisibility(View.VISIBLE);
					break;
				}
				
				addOnErrorClick(holder.error4, current, emMessage);

			} 
			// Outgoing rows never show the article card.
			holder.container_artical.setVisibility(View.GONE);
		} else {// 是别人
			
			if (current.getMessageType() == IMService.MessageType.Text) {
				// Called before hisAvator is read, so this message's avatar takes effect when it
				// is the newest one seen.
				updateHisAvator(current.getFromAvator(),emMessage.getMsgTime());
				
				holder.text_time.setVisibility(View.GONE);
				holder.chat_he_layout.setVisibility(View.VISIBLE);
				holder.chat_me_layout.setVisibility(View.GONE);
				holder.chat_he_pic_layout.setVisibility(View.GONE);
				holder.chat_me_pic_layout.setVisibility(View.GONE);

				holder.item_avator_he
				.setImageUriPath(hisAvator+"_avatar");

				holder.contenthe.setText(current.getMessageContent());
				
				holder.contenthe.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						copyText(current.getMessageContent());
						return false;
					}
					
				});

				holder.error1.setVisibility(View.GONE);
				holder.progress1.setVisibility(View.GONE);
				
				
				holder.container_artical.setVisibility(View.GONE);
				
			} else if (current.getMessageType() == IMService.MessageType.Image) {
				updateHisAvator(current.getFromAvator(),emMessage.getMsgTime());
				
				holder.text_time.setVisibility(View.GONE);
				holder.chat_he_layout.setVisibility(View.GONE);
				holder.chat_me_layout.setVisibility(View.GONE);
				holder.chat_he_pic_layout.setVisibility(View.VISIBLE);
				holder.chat_me_pic_layout.setVisibility(View.GONE);

				holder.item_avator_img_he
				.setImageUriPath(hisAvator+"_avatar");
			
					// Unlike outgoing images there is no scheme check here; the content always
					// gets "_small" appended.
					holder.item_img_he
					.setImageUriPath(current.messageContent+"_small");
				
				holder.item_img_he_click.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						{
							Intent intent = new Intent();
							ArrayList<String> data = new ArrayList<String>();
							data.add(current.messageContent);
							intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", data);
							intent.setClass(mActivity, PictureViewerActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mActivity.startActivity(intent);
						}
					}
				});

				holder.error2.setVisibility(View.GONE);
				holder.progress2.setVisibility(View.GONE);
				
				holder.container_artical.setVisibility(View.GONE);
			
			} else if (current.getMessageType() == IMService.MessageType.Artical) {
				holder.chat_me_layout.setVisibility(View.GONE);
				holder.chat_he_pic_layout.setVisibility(View.GONE);
				holder.chat_me_pic_layout.setVisibility(View.GONE);
				holder.chat_he_layout.setVisibility(View.GONE);
				
				CardInfo artical = null;
				// A parse failure is printed and leaves artical null, and then no card view is
				// touched.
				try {
					artical = JSON.parseObject(current.getMessageContent(), CardInfo.class);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(artical != null){
					
					holder.container_artical.setVisibility(View.VISIBLE);
					// Empty fields are skipped, leaving whatever the reused view showed before.
					if (!TextUtils.isEmpty(artical.content)) {
						holder.brief.setText(artical.content);
					}
					
					if (!TextUtils.isEmpty(artical.title)) {
						holder.artical_title.setText(artical.title);
					}
					
					if (!TextUtils.isEmpty(artical.imageURL)) {
						holder.artical_pic.setImageUriPath(artical.imageURL+"_small");
					}
					
					if (!TextUtils.isEmpty(artical.jumpURL)) {
						final String jumpToUrl = artical.jumpURL;
						final String title = artical.title;
						final String content = artical.content;
						holder.read_all.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ActivityUtil.goWebActivity(mActivity, jumpToUrl, title, content);
							}
						});
					} else {
						// Clearing the listener keeps a recycled row from opening the previous
						// card's link.
						holder.read_all.setOnClickListener(null);
					}
				}

			} 
			// Tapping the other party's avatar opens their home page with the sender ID only when
			// RamdonTalkService allows profiles; otherwise the service handles the refusal with
			// the activity.
			holder.item_avator_he.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(!RamdonTalkService.g().canShowProfile()){
						
						RamdonTalkService.g().preventSeeProfile(mActivity);
					}
					else{
						Intent it = new Intent();
						it.setClass(mActivity, UserHomeActivity.class);
						it.putExtra("uid", emMessage.getFrom());
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(it);
						mActivity.overridePendingTransition(
								R.anim.umeng_fb_slide_in_from_right,
								R.anim.umeng_fb_slide_out_from_left);
					}
				}
			});

			// Same profile gate as the text-row avatar above.
			holder.item_avator_img_he
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!RamdonTalkService.g().canShowProfile()){
						
						RamdonTalkService.g().preventSeeProfile(mActivity);
					}
					else{
						Intent it = new Intent();
						it.setClass(mActivity, UserHomeActivity.class);
						it.putExtra("uid", emMessage.getFrom());
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(it);
						mActivity.overridePendingTransition(
								R.anim.umeng_fb_slide_in_from_right,
								R.anim.umeng_fb_slide_out_from_left);
					}

				}
			});
		}

		// Own avatars are wired on every bind whatever the branch, and they always open the
		// logged-in user's page without the profile gate.
		holder.item_avator_me
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mActivity, UserHomeActivity.class);
				it.putExtra("uid", LoginService.getInsetense()
						.getUserID());
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(it);
				mActivity.overridePendingTransition(
						R.anim.umeng_fb_slide_in_from_right,
						R.anim.umeng_fb_slide_out_from_left);

			}
		});

		holder.item_avator_img_me
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(mActivity, UserHomeActivity.class);
				it.putExtra("uid", LoginService.getInsetense()
						.getUserID());
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mActivity.startActivity(it);
				mActivity.overridePendingTransition(
						R.anim.umeng_fb_slide_in_from_right,
						R.anim.umeng_fb_slide_out_from_left);
			}
		});
	
	}

	/**
	 * Tapping the error icon asks through a custom dialog whether to resend. Confirming calls
	 * resendMessage, while cancelling only closes the dialog.
	 */
	private void addOnErrorClick(final ImageView errorImage, final ZoZoChatMessage current,
			final EMMessage emMessage) {

		errorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				DialogUtil
				.createCustomDialog(
						mActivity,
						230,
						"提示",
						mActivity.getResources().getString(
								R.string.resend_message),
						"取消",
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								
								resendMessage(emMessage);

								
							}
						},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								return;
							}
						}).show();
			}
		});
	}
	
	/**
	 * Avatar used for every incoming row. It stays empty until an incoming text or image row with
	 * a positive time is bound or setHisAvator is called.
	 */
	private String hisAvator = "" ;//发消息的另一个人的头像，如果没有拿到另一个人头像，拿不到
	/**
	 * Time of the newest incoming message whose avatar was taken. Starting at 0 lets the first
	 * bound message with a positive time set the avatar.
	 */
	private long lastTime = 0;
	/**
	 * When the service hides profiles, a substitute avatar from the service replaces the logged-in
	 * user's own.
	 */
	private String getMyAvator() {

		return  !RamdonTalkService.g().canShowProfile() ? 
				RamdonTalkService.g().getMyFakeAvator() : LoginService.getInsetense().getUserAvator() ;
	}
	
	/**
	 * Keeps the avatar from the newest incoming message bound so far, because rows bind in scroll
	 * order, not time order. Binding a message at time 200 sets lastTime to 200; scrolling up to
	 * one at 100 leaves the avatar alone, while one at 300 replaces it. With profiles hidden, the
	 * service's substitute is taken instead of the message's avatar.
	 */
	private void updateHisAvator(String ownnerAvatorUrl,long lastNew) {

		if(!RamdonTalkService.g().canShowProfile()){
		
			if(lastNew> lastTime){
				
				lastTime = lastNew ;
				hisAvator = RamdonTalkService.g().getHisFakeAvator();
				
			}
		}
		else{
			if(lastNew> lastTime){
				
				lastTime = lastNew ;
				hisAvator = ownnerAvatorUrl ;
				
			}
		}
	}
	/**
	 * Overrides the shared avatar directly without touching lastTime, so a later bind of a newer
	 * message can replace it again.
	 */
	public void setHisAvator(String hisAvator) {
		this.hisAvator = hisAvator;
	}
	/**
	 * Copies through the clipboard service's text setter. Any exception, including a missing
	 * service, shows the failure toast instead.
	 */
	public void copyText(String content){
    	
    	try{
    		
    		ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    		clipboardManager.setText(content);
    		Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show();
    	}
    	catch(Exception e){
    		Toast.makeText(mActivity, "复制失败", Toast.LENGTH_SHORT).show();
    	}
    	
    }

	/**
	 * 设置不同item的不同listener
	 */
	private void setClickListener(ViewHolder holder) {

		if (null == holder) {
			return;
		}
		

	}

	/**
	 * Holds a row's views, looked up once per inflated view. Going by buildHolderData,
	 * progress/error pairs 1 and 2 serve incoming text and image rows and are always hidden, while
	 * 3 and 4 serve my text and image rows.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView unread;
		public TextView contenthe;
		public TextView contentme;
		public	TextView text_time;
		RelativeLayout chat_he_layout ;
		RelativeLayout chat_he_pic_layout ;
		RelativeLayout chat_me_layout ;
		RelativeLayout chat_me_pic_layout ;
		NetworkImageView item_avator_he;
		NetworkImageView item_avator_img_he;
		NetworkImageView item_avator_me;
		NetworkImageView item_avator_img_me;
		NetworkImageView item_img_he;
		NetworkImageView item_img_me;
		ImageView item_img_he_click ;
		ImageView item_img_me_click ;
		public RelativeLayout itemLayout;
		ProgressBar progress1;
		ProgressBar progress2;
		ProgressBar progress3;
		ProgressBar progress4;
		ImageView error1 ;
		ImageView error2 ;
		ImageView error3 ;
		ImageView error4 ;
		RelativeLayout container_artical ;
		NetworkImageView artical_pic;
		TextView artical_title ;
		TextView brief;
		TextView read_all;

		public ViewHolder(View convertView) {

	
			contenthe = (TextView) convertView.findViewById(R.id.item_text_he);
			contentme = (TextView) convertView.findViewById(R.id.contentme);
			text_time = (TextView) convertView.findViewById(R.id.text_time);

			chat_he_layout = (RelativeLayout) convertView.findViewById(R.id.chat_he_layout);
			chat_he_pic_layout = (RelativeLayout) convertView.findViewById(R.id.chat_he_pic_layout);
			chat_me_layout = (RelativeLayout) convertView.findViewById(R.id.chat_me_layout);
			chat_me_pic_layout = (RelativeLayout) convertView.findViewById(R.id.chat_me_pic_layout);

			item_avator_he = (NetworkImageView) convertView.findViewById(R.id.item_avator_he);
			item_avator_img_he = (NetworkImageView) convertView.findViewById(R.id.item_avator_img_he);
			item_avator_me = (NetworkImageView) convertView.findViewById(R.id.item_avator_me);
			item_avator_img_me = (NetworkImageView) convertView.findViewById(R.id.item_avator_img_me);
			
			item_img_he = (NetworkImageView) convertView.findViewById(R.id.item_img_he);
			item_img_me = (NetworkImageView) convertView.findViewById(R.id.item_img_me);
			
			item_img_he_click = (ImageView) convertView.findViewById(R.id.item_img_he_click);
			item_img_me_click = (ImageView) convertView.findViewById(R.id.item_img_me_click);
			
			progress1 = (ProgressBar) convertView.findViewById(R.id.progress1);
			progress2 = (ProgressBar) convertView.findViewById(R.id.progress2);
			progress3 = (ProgressBar) convertView.findViewById(R.id.progress3);
			progress4 = (ProgressBar) convertView.findViewById(R.id.progress4);
			 error1 = (ImageView) convertView.findViewById(R.id.error1) ;
			 error2 = (ImageView) convertView.findViewById(R.id.error2) ;
			 error3 = (ImageView) convertView.findViewById(R.id.error3) ;
			 error4 = (ImageView) convertView.findViewById(R.id.error4) ;
			 
			container_artical =  (RelativeLayout) convertView.findViewById(R.id.container_artical) ;
			artical_pic =  (NetworkImageView) convertView.findViewById(R.id.artical_pic) ;
			artical_title = (TextView) convertView.findViewById(R.id.artical_title); 
			brief = (TextView) convertView.findViewById(R.id.brief) ;
			read_all =  (TextView) convertView.findViewById(R.id.read_all) ;

			// A freshly inflated row starts with every section hidden, so it shows nothing until
			// buildHolderData reveals one.
			chat_me_layout.setVisibility(View.GONE);
			chat_he_pic_layout.setVisibility(View.GONE);
			chat_me_pic_layout.setVisibility(View.GONE);
			chat_he_layout.setVisibility(View.GONE);
			
			container_artical.setVisibility(View.GONE);
			text_time.setVisibility(View.GONE);
		}
	}
}
