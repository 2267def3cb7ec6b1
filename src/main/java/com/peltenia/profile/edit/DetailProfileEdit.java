/*
 * Handles clicks on the detail-profile rows by reading the ProfileData tag on the clicked view and
 * opening an input screen for the chosen field. Types 1 to 7 each log a statistics event. Each
 * then fills an Intent with a title, a resultCode equal to its type, and either a preselected list
 * index, a province/city pair or the current text. It then starts the screen for result with
 * request code 102 and a fade transition. Views without a ProfileData tag, or with a type outside
 * 1 to 7, are ignored.
 */
package com.peltenia.profile.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.peltenia.activity.InputCountryAcitivity;
import com.peltenia.activity.InputDialogAcitivity;
import com.peltenia.activity.InputSelectAcitivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.mobile.R;
import com.peltenia.statistics.StatisticsUtil;

/**
 * 其他基本资料
 */
public class DetailProfileEdit extends BaseProfileController{

	/**
	 * Used only for statistics events; mActivity launches each input screen, so results come back
	 * to it under request code 102.
	 */
	private Context context;
	private Activity mActivity;

	public DetailProfileEdit(Activity act, Context con) {
		this.mActivity = act;
		this.context = con;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only views whose tag is a ProfileData react; any other tag, or none, makes the click a
		// no-op.
		Object tag = v.getTag();
		if (tag instanceof UserHomeActivity.ProfileData) {
			UserHomeActivity.ProfileData profileData = (UserHomeActivity.ProfileData) tag;
			Intent it = new Intent();
			// Mirrors the 102 passed to every startActivityForResult call in this method.
			it.putExtra("requestCode", 102);
			// Every branch shares this flag, so an input screen already on the back stack is
			// brought forward rather than stacked again.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch (profileData.type) {
			case 1:
				StatisticsUtil.onEvent(context, "modify_details", "living_status");
				// 设置住房情况
				it.putExtra("resultCode", 1);
				it.putExtra("title", "设置住房情况");
				// ProfileDataProvider maps the displayed text to a list index; a negative result
				// means no match and falls back to index 0.
				int value = ProfileDataProvider
						.getSelectLIVE_STATUS(profileData.value);
				if (value>=0){
					it.putExtra("select", value);
				}
				else{
					it.putExtra("select", 0);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 2:
				StatisticsUtil.onEvent(context, "modify_details", "car");
				// 设置购车情况
				it.putExtra("resultCode", 2);
				it.putExtra("title", "设置购车情况");
				int select = ProfileDataProvider
						.getSelectCAR_STATUS(profileData.value);
				if (select>=0){
					it.putExtra("select", select);
				}
				else{
					it.putExtra("select", 0);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 3:
				StatisticsUtil.onEvent(context, "modify_details", "native_place");
				// 设置籍贯
				it.putExtra("resultCode", 3);
				it.putExtra("title", "设置籍贯");
				
				// 格式为 "省 市"
				if (TextUtils.isEmpty(profileData.value)==false){
					// For example "A B" gives province A and city B; a value with no space or with
					// extra spaces splits to a length other than 2, so no location extras are
					// sent.
					String[] info = profileData.value.split(" ");
					if (info!=null && info.length==2){
						it.putExtra("province", info[0]);
						it.putExtra("city", info[1]);
					}
				}
				
				// Region editing goes to the country picker rather than the option list.
				it.setClass(mActivity, InputCountryAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 4:
				StatisticsUtil.onEvent(context, "modify_details", "blood_type");
				// 设置血型
				it.putExtra("resultCode", 4);
				it.putExtra("title", "设置血型");
				int selectBlood = ProfileDataProvider
						.getSelectBLOOD(profileData.value);
				if (selectBlood>=0){
					it.putExtra("select", selectBlood);
				}
				else{
					// Blood type falls back to index 1, not 0, when the current value has no
					// match.
					it.putExtra("select", 1);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 5:
				StatisticsUtil.onEvent(context, "modify_details", "education");
				// 设置目前学历
				it.putExtra("resultCode", 5);
				it.putExtra("title", "设置学历");
				int instance = ProfileDataProvider.getSelectCOLLEGE(profileData.value);
				if (instance>=0){
					it.putExtra("select", instance);
				}
				else{
					// Education falls back to index 2 when the current value has no match.
					it.putExtra("select", 2);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 6:
				StatisticsUtil.onEvent(context, "modify_details", "school_of_graduation");
				// 毕业院校
				it.putExtra("title", "设置毕业院校");
				it.putExtra("resultCode", 6);
				// School name is free text capped by limitInput 20, with cannull true, and is
				// prefilled with the current value.
				it.putExtra("limitInput", 20);
				it.putExtra("cannull", true);
				it.putExtra("content", profileData.value);
				it.setClass(mActivity, InputDialogAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 7:
				StatisticsUtil.onEvent(context, "modify_details", "hobby");
				// 兴趣爱好
				it.putExtra("title", "设置兴趣爱好");
				it.putExtra("resultCode", 7);
				// Hobbies get a much larger cap of 500 than the other text fields.
				it.putExtra("limitInput", 500);
				it.putExtra("cannull", true);
				it.putExtra("content", profileData.value);
				it.setClass(mActivity, InputDialogAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			default:
				break;
			}
		}
	}
}
