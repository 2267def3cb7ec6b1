/*
 * Binds a list of CommentWebsite records to comment rows, each showing nickname, content, a
 * formatted time, an avatar and a VIP marker fetched through VipService. Tapping an avatar checks
 * LoginService: a logged-out user gets a login/register action sheet, a user whose profile is
 * incomplete gets a prompt to edit it, and anyone else opens the commenter's UserHomeActivity. The
 * add, set and clear methods change the backing list but none of them calls notifyDataSetChanged.
 * topCount splits positions into two view types, and ViewHolderTop with onFirstItemClick lets a
 * host fill a top card layout.
 */
package com.peltenia.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.DateUtil;
import com.peltenia.business.LoginService;
import com.peltenia.business.VipService;
import com.peltenia.business.model.CommentWebsite;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheetNegtive;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	/**
	 * The only store of rows: getCount reports its size and getViewItem reads it by position.
	 */
	private ArrayList<CommentWebsite> data = new ArrayList<CommentWebsite>();
	private LayoutInflater layoutInf;
	private Activity mActivity;
	/**
	 * Positions below topCount report view type 0 and the rest type 1; it starts at 0, so every
	 * row begins as type 1.
	 */
	public int topCount; // 第一个item的数量
	/**
	 * getFirstView calls onGetView on this without a null check, so it has to be set before that
	 * method runs.
	 */
	onFirstItemClick firstItemClickListener;

    ActionSheet mExitShareAlbumActionSheet;
    /**
     * Each sheet field keeps the last sheet opened so its show method can skip opening a second
     * one while it is still visible.
     */
    ActionSheetNegtive mSettingActionSheet;
    ActionSheet mLoginAndRegisterActionSheet;
	
	 public CommentAdapter(Activity act) {
	        mActivity = act;
	        layoutInf = LayoutInflater.from(act);
	        topCount = 0;
	    }   
	 
	 public void setFirstItemClickListener(onFirstItemClick firstItemClickListener) {
	        this.firstItemClickListener = firstItemClickListener;
	    }
	 
	 /**
	  * Appends after the existing rows; use setData to replace them.
	  */
	 public void addList(List<CommentWebsite> l) {
	        data.addAll(l);
	    }
	 
	 public void addEnd(CommentWebsite artical) {
	        data.add(artical);
	    }

	    public void add(CommentWebsite artical) {
	        data.add(artical);
	    }

	    /**
	     * Clears first, so the list afterwards holds exactly the references in l, in l's order.
	     */
	    public void setData(List<CommentWebsite> l) {
	        data.clear();
	        data.addAll(l);
	    }

	    public void clearList() {
	        data.clear();
	    }
	    
	    @Override
	    public int getCount() {
	        return data.size();
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        // Returns the position boxed as an Integer, not the CommentWebsite at that position.
	        return position;
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    @Override
	    public int getItemViewType(int position) {
	        // With topCount = 1, position 0 gives type 0 and position 3 gives type 1.
	        return position < topCount ? 0 : 1;
	    }
	
	    @Override
	    public int getViewTypeCount() {
	        // Must match the number of distinct values getItemViewType can return, which is 0 and
	        // 1.
	        return 2;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View view = getViewItem(position, (View) convertView);
	        return view;
	    }
	    
	 // 随机说话
	    private View getFirstView(int position, View convertView) {
	        ViewHolderTop vh;
	        // A recycled view is reused only if its tag is a ViewHolderTop; any other view is
	        // replaced by a freshly inflated card.
	        if (convertView != null && convertView.getTag() instanceof ViewHolderTop) {
	            vh = (ViewHolderTop) convertView.getTag();
	        } else {
	            convertView = layoutInf.inflate(R.layout.cards_ramdon_talk, null);
	            vh = new ViewHolderTop(convertView);
	            convertView.setTag(vh);
	        }
	        // onGetView runs only when the inflated layout actually contains the picture view.
	        if (vh.artical_pic != null) {
	            firstItemClickListener.onGetView(vh);
	        }
	        return convertView;
	    }
	    
	    
	    public View getViewItem(int position, View convertView) {
	        // position must be below data.size(), or ArrayList.get throws
	        // IndexOutOfBoundsException.
	        CommentWebsite sharealbum = data.get(position);
	        ViewHolder vh;
	        // The tag check keeps a recycled view from another layout from being cast to
	        // ViewHolder; such a view is replaced by a new list_item_comment row.
	        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
	            vh = (ViewHolder) convertView.getTag();
	        } else {
	            convertView = layoutInf.inflate(R.layout.list_item_comment, null);
	            vh = new ViewHolder(convertView);
	            convertView.setTag(vh);
	        }
	        if (sharealbum != null) {
		        // String concatenation turns a null nickname or content into the text "null"
		        // instead of throwing.
		        vh.name.setText(sharealbum.nickname + "");
		        vh.content.setText(sharealbum.content + "");
		        vh.time.setText(DateUtil.getDisplayTimeForShareAlbum(sharealbum.time.getTime()));
			        
		        // The image path is the stored avatar value plus a suffix, e.g. "abc" becomes
		        // "abc_avatar".
		        vh.avator.setImageUriPath(sharealbum.userAvator+"_avatar");
				// Copied into a final local so the click listener keeps the id of the record bound
				// at this moment.
				final String hisID = sharealbum.user_id;
		        vh.avator.setOnClickListener(new View.OnClickListener() { // 评论头像
	                @Override
	                public void onClick(View v) {
	                	// Login is checked first, then profile completeness, and only then is the
	                	// target id used.
	                	if (LoginService.getInsetense().isLogin()) {
						    if(LoginService.getInsetense().needEditUserProfile())
						    	showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦", mActivity);
						    else { // 进入别人个人中心
						    	// A null or empty id ends the click with no feedback.
						    	if (TextUtils.isEmpty(hisID))
						    		return;
						        Intent it = new Intent();
						        it.setClass(mActivity, UserHomeActivity.class);
						        it.putExtra("uid", hisID);
						        // If UserHomeActivity is already in the task, the activities above
						        // it are finished instead of stacking a new copy on top.
						        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						        mActivity.startActivity(it);
						    }
					      } else {
						    showActionSheet("咳咳，您还未登录，左左不知道您是谁", mActivity);
                	      }
	                }
	            });
	            // The VIP look-up runs on every bind, so a recycled row gets its name colour and
	            // icon reset for the new record.
	            updateVip(vh,sharealbum);
	        }
	        return convertView;
	    }
	    
	    public void showSettingActionSheet(String titleString,final Activity activity) {
	        if (mSettingActionSheet != null && mSettingActionSheet.isShowing()) return;
	        final ActionSheetNegtive actionSheet = ActionSheetNegtive.create(activity);
	        actionSheet.setMainTitle(titleString);
	        actionSheet.addButton("去设置", 3);
	        actionSheet.addCancelButton(R.string.cancel);
	        actionSheet.setOnButtonClickListener(new ActionSheetNegtive.OnButtonClickListener() {
	            @Override
	            public void OnClick(View clickedView, int which) {
	                // Only button index 0 ("去设置") starts the profile editor; every other index
	                // just falls through to the dismiss.
	                switch (which) {
	                        case 0:
	                            Intent it = new Intent();
	                    	    it.setClass(activity, EditUserHomeActivity.class);
	                    	    it.putExtra("uin", LoginService.getInsetense().getUserID());
	                    	    it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
	                    	    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    	    activity.startActivity(it);
	                    	    ActivityUtil.setExitToLeft(activity);
	                            break;
	                    default:
	                        break;
	                }
	                // The sheet is dismissed after any button, whether or not an activity was
	                // started.
	                actionSheet.superDismiss();
	            }
	        });
	        actionSheet.show();
	        mSettingActionSheet = actionSheet;
	    }
	    
	    private void showActionSheet(String mainTitle,final Activity activity) {
	        if(mLoginAndRegisterActionSheet != null && mLoginAndRegisterActionSheet.isShowing()) return;
	        final ActionSheet actionSheet = ActionSheet.create(activity);
	        actionSheet.setMainTitle(mainTitle);
	        actionSheet.addButton("登录", 3);
	        actionSheet.addButton("注册", 3);
	        actionSheet.addCancelButton(R.string.cancel);
	        actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
	            @Override
	            public void OnClick(View clickedView, int which) {
	                // Index 0 opens LoginActivity and index 1 RegisterActivity; any other index
	                // only dismisses the sheet.
	                switch (which) {
	                    case 0:
	                        ActivityUtil.startActivity(activity, LoginActivity.class);
	                        break;
	                    case 1:
	                        ActivityUtil.startActivity(activity, RegisterActivity.class);
	                        break;
	                }
	                actionSheet.superDismiss();
	            }
	        });
	        actionSheet.show();
	        mLoginAndRegisterActionSheet = actionSheet;
	    }
	    
	    public void updateVip(final ViewHolder holder, CommentWebsite sharealbum){
	        // The answer is applied in the callback: a VIP gets the common_red name colour and a
	        // visible icon, anyone else gets text_alpha87 and an icon set to GONE, which also
	        // frees its space.
	        VipService.g().isVip(sharealbum.user_id, new VipService.OnVipGetted() {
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
	    }
	    
	    
	    /**
	     * Holds the cards_ramdon_talk views that getFirstView hands to onGetView for the host to
	     * fill.
	     */
	    public class ViewHolderTop {
	        // 第一个btn_item
	        public NetworkImageView artical_pic;
	        public TextView btn_enter_chat, btn_exit_chat;

	        // 初始化view
	        public ViewHolderTop(View v) {
	            artical_pic = (NetworkImageView) v.findViewById(R.id.artical_pic_ramdon);
	            btn_enter_chat = (TextView) v.findViewById(R.id.btn_enter_chat);
	            btn_exit_chat = (TextView) v.findViewById(R.id.btn_exit_chat);
	        }
	    }
	    
	    /**
	     * Cached in each row's tag so a recycled row skips the findViewById look-ups.
	     */
	    private static class ViewHolder {
	        //第二个item
	    	public RelativeLayout itemLayout;
	    	public NetworkImageView avator;
	        public TextView name, content, time;
	        public ImageView vip;

	        public ViewHolder(View v) {
	            itemLayout = (RelativeLayout) v.findViewById(R.id.itemlayout);
	            avator = (NetworkImageView) v.findViewById(R.id.item_avator);
	            name = (TextView) v.findViewById(R.id.name);
	            content = (TextView) v.findViewById(R.id.content);
	            time = (TextView) v.findViewById(R.id.time);
	            vip = (ImageView) v.findViewById(R.id.vip_icon);
	        }
	    }
	    
	    /**
	     * Implemented by the host; onGetView receives the top card's holder each time getFirstView
	     * binds it.
	     */
	    public interface onFirstItemClick {
	        void onClick(View v);
	        void onGetView(ViewHolderTop vh);
	    }
}
