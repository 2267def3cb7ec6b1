/*
 * Routes clicks on the partner-criteria rows to input screens, choosing the screen from the type
 * in the view's ProfileData tag. Unlike the other editors, it sends no current value, logs no
 * statistics event and sets no requestCode extra. Each screen is started for result with request
 * code 102 and a fade transition. Types 1 to 4 send their own type as resultCode, while type 5
 * sends resultCode 8 with list index 1 preselected.
 */
package com.peltenia.profile.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peltenia.activity.InputDatePickerAcitivity;
import com.peltenia.activity.InputDialogAcitivity;
import com.peltenia.activity.InputSelectAcitivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.mobile.R;

/**
 * 择偶标准
 */
public class LoverProfileEdit extends BaseProfileController{

	private Context context;
	/**
	 * Every input screen is launched from this activity, so results return to it.
	 */
	private Activity mActivity;

	public LoverProfileEdit(Activity act, Context con) {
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
			// The same back-stack flag is applied to every branch below.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch (profileData.type) {
			case 1:
				// 期望年龄
				it.putExtra("title", "设置年龄");
				it.putExtra("resultCode", 1);
				// Age is entered as free text with cannull false and a 20-character limit, and no
				// prefilled content.
				it.putExtra("cannull", false);
				it.putExtra("limitInput", 20);
				it.setClass(mActivity, InputDialogAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 2:
				// 设置日期
				it.setClass(mActivity, InputDatePickerAcitivity.class);
				it.putExtra("resultCode", 2);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 3:
				// 设置身高
				it.putExtra("resultCode", 3);
				it.putExtra("title", "设置身高");
				// No select extra is set, so the option list opens at whatever default it uses.
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 4:
				// 设置学历
				it.putExtra("resultCode", 4);
				it.putExtra("title", "设置学历");
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			case 5:
				// 月收入
				it.putExtra("resultCode", 8);
				it.putExtra("title", "设置月收入");
				it.putExtra("select", 1);
				it.setClass(mActivity, InputSelectAcitivity.class);
				mActivity.startActivityForResult(it,102);
				mActivity.overridePendingTransition(R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				break;
			// Any other type is ignored.
			default:
				break;
			}
		}
	}
}
