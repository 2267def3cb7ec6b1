/*
 * No-op click listener that the profile edit controllers extend and override.
 */
package com.peltenia.profile.edit;

import android.view.View;

public class BaseProfileController implements View.OnClickListener{

	@Override
	public void onClick(View v) {
	}
}
