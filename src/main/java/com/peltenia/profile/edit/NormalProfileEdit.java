/*
 * Handles clicks on the basic-profile rows. The ProfileData tag of the clicked view selects one of
 * twelve field editors, which logs a statistics event. It then opens a text dialog, date picker,
 * region picker or option list through startActivityForResult with request code 101. Each editor
 * passes its type as resultCode and a title, plus the current value in the form its screen takes:
 * raw text, the original birthday, a province/city pair, or a list index. Height and weight
 * indices are derived arithmetically from the displayed value, while the other lists are looked up
 * through ProfileDataProvider with a fallback index.
 */
package com.peltenia.profile.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.peltenia.activity.InputCountryAcitivity;
import com.peltenia.activity.InputDatePickerAcitivity;
import com.peltenia.activity.InputDialogAcitivity;
import com.peltenia.activity.InputSelectAcitivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.util.LogUtil;
import com.peltenia.mobile.R;
import com.peltenia.statistics.StatisticsUtil;

/**
 * 基本资料
 */
public class NormalProfileEdit extends BaseProfileController{

	private Context context;
	/**
	 * Launches every input screen, so results return to it under request code 101.
	 */
	private Activity mActivity;

	public NormalProfileEdit(Activity act, Context con) {
		this.mActivity = act;
		this.context = con;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Object tag = v.getTag();
		if (tag instanceof UserHomeActivity.ProfileData) {
			UserHomeActivity.ProfileData profileData = (UserHomeActivity.ProfileData) tag;
			Intent it = new Intent();
			// Mirrors the 101 passed to every startActivityForResult call below.
			it.putExtra("requestCode", 101);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch (profileData.type) {
			case 1:
				StatisticsUtil.onEvent(context, "modify_basics", "nickname");
				// 设置昵称
				it.putExtra("title", "设置昵称");
				it.putExtra("resultCode", 1);
				// The nickname may not be empty, is capped at 15 characters and is prefilled with
				// the current value.
				it.putExtra("cannull", false);
				it.putExtra("limitInput", 15);
				it.putExtra("content", profileData.value);
				it.setClass(mActivity, InputDialogAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 2:
				StatisticsUtil.onEvent(context, "modify_basics", "age");
				// 设置生日
				it.setClass(mActivity, InputDatePickerAcitivity.class);
				// Only the displayed value is logged; the picker is seeded from the original field
				// instead, and an empty original means no birthday extra is sent.
				LogUtil.onTest("result"+profileData.value);
				if (TextUtils.isEmpty(profileData.original)==false){
					it.putExtra("birthday", profileData.original);
				}
				it.putExtra("resultCode", 2);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 3:
				StatisticsUtil.onEvent(context, "modify_basics", "height");
				// 设置身高
				it.putExtra("resultCode", 3);
				it.putExtra("title", "设置身高");
				// 选项列表从 150cm 开始
				if (TextUtils.isEmpty(profileData.value)==false){
					String replace = profileData.value.replace("cm", "");
					int parseInt = Integer.parseInt(replace);
					if (parseInt>=150){
						it.putExtra("select", parseInt-150);
					}
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 4:
				StatisticsUtil.onEvent(context, "modify_basics", "weight");
				// 设置体重
				it.putExtra("resultCode", 4);
				it.putExtra("title", "设置体重");
				// 选项列表从 40kg 开始
				if (TextUtils.isEmpty(profileData.value)==false){
					String replace = profileData.value.replace("kg", "");
					int parseInt = Integer.parseInt(replace);
					if (parseInt>=40){
						it.putExtra("select", parseInt-40);
					}
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 5:
				StatisticsUtil.onEvent(context, "modify_basics", "recident");
				// 设置居住地
				it.putExtra("resultCode", 5);
				it.putExtra("title", "设置居住地");
				
				// 格式为 "省 市"
				if (TextUtils.isEmpty(profileData.value)==false){
					// For example "A B" gives province A and city B; any value that does not split
					// into exactly two parts sends no location extras.
					String[] info = profileData.value.split(" ");
					if (info!=null && info.length==2){
						it.putExtra("province", info[0]);
						it.putExtra("city", info[1]);
					}
				}
				
				it.setClass(mActivity, InputCountryAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 6:
				StatisticsUtil.onEvent(context, "modify_basics", "sex_orientation");
				// 性取向
				it.putExtra("resultCode", 6);
				it.putExtra("title", "设置恋爱角色");
				int value = ProfileDataProvider
						.getSelectSEXORIENTATION(profileData.value);
				// A negative lookup means the current text is not in the list, so index 1 is
				// preselected.
				if (value>=0){
					it.putExtra("select", value);
				}
				else{
					it.putExtra("select", 1);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 7:
				StatisticsUtil.onEvent(context, "modify_basics", "status_coming_out");
				// 出柜情况
				it.putExtra("resultCode", 7);
				it.putExtra("title", "设置出柜情况");
				int outselect = ProfileDataProvider.getSelectOUTCLOSED(profileData.value);
				// An unmatched value falls back to index 1.
				if (outselect>=0){
					it.putExtra("select", outselect);
				}
				else{
					it.putExtra("select", 1);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 8:
				StatisticsUtil.onEvent(context, "modify_basics", "income");
				// 月收入
				it.putExtra("resultCode", 8);
				it.putExtra("title", "设置月收入");
				int incomeselect = ProfileDataProvider.getSelectINCOME(profileData.value);
				// Income falls back to index 2 when the current value has no match.
				if (incomeselect>=0){
					it.putExtra("select", incomeselect);
				}
				else{
					it.putExtra("select", 2);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 9:
				StatisticsUtil.onEvent(context, "modify_basics", "industry");
				// 行业
				it.putExtra("resultCode", 9);
				it.putExtra("title", "设置行业");
				int professselect = ProfileDataProvider.getSelectPROFESSION(profileData.value);
				// Industry falls back to index 0 when the current value has no match.
				if (professselect>=0){
					it.putExtra("select", professselect);
				}
				else{
					it.putExtra("select", 0);
				}
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 10:
				StatisticsUtil.onEvent(context, "modify_basics", "company");
				// 单位
				it.putExtra("title", "设置单位");
				it.putExtra("resultCode", 10);
				// The company name is optional free text capped at 20 characters and prefilled
				// with the current value; the position editor below uses the same settings.
				it.putExtra("limitInput", 20);
				it.putExtra("cannull", true);
				it.putExtra("content", profileData.value);
				it.setClass(mActivity, InputDialogAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 11:
				StatisticsUtil.onEvent(context, "modify_basics", "position");
				// 职业
				it.putExtra("title", "设置职业");
				it.putExtra("resultCode", 11);
				it.putExtra("limitInput", 20);
				it.putExtra("cannull", true);
				it.putExtra("content", profileData.value);
				it.setClass(mActivity, InputDialogAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 12:
				StatisticsUtil.onEvent(context, "modify_basics", "current_status");
				// 目前状态
				it.putExtra("resultCode", 12);
				it.putExtra("title", "设置当前状态");
				int lovestatus = ProfileDataProvider
						.getSelectLOVE_STATUS(profileData.value);
				// An unmatched status falls back to index 0.
				if (lovestatus>=0){
					it.putExtra("select", lovestatus);
				}else{
					it.putExtra("select", 0);
				}
				
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,101);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			// Types outside 1 to 12 open nothing.
			default:
				break;
			}
		}
	}
}
