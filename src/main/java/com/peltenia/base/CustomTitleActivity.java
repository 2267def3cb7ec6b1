/*
 * Adds a custom title bar to BaseActivity. onCreate picks a theme and requests the custom-title
 * window feature. setContentView then installs the title layout, looks up its six views, makes the
 * left image act as back, and last calls the subclass's initActionNavBar. Each setter shows its
 * view with the given text or image and listener, or hides it when given nothing.
 */
package com.peltenia.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenia.mobile.R;

public abstract class CustomTitleActivity extends BaseActivity {

	/**
	 * Theme used when isNeedHideStatus returns false; the next one is used when it returns true.
	 */
	public final static int theme = R.style.CustomTitle;
	public final static int theme_xiaomi = R.style.CustomTitleXiaoMi;

	protected abstract void initActionNavBar();

	private TextView paddingTitle, rightText, centerTitle,leftText;
	private ImageView nav_img_btn_right;
	private ImageView leftImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isNeedHideStatus()){
			setTheme(theme_xiaomi);
		}else{
			setTheme(theme);
		}
        // Window features must be requested before the first setContentView, so subclasses may set
        // their layout only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	public void setContentView(int layoutResID)
	{
        super.setContentView(layoutResID);
        // Installs custom_title in the title area; initNavs must come after this, because the nav
        // views exist only once this layout is in place.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        initNavs();
        // Id 0 keeps the layout's own image but still shows the view and binds it to back;
        // subclasses can replace this in initActionNavBar.
        setLeftImage(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Called last, so the subclass sees the views already found and can override the default
        // back button.
        initActionNavBar();
	}

	public void setpRightImage(int ResourceID, View.OnClickListener listener)
	{
		// Any id above zero shows the image, and zero or a negative id hides it; a null listener
		// keeps any earlier listener instead of clearing it.
		if (ResourceID>0)
		{
			nav_img_btn_right.setVisibility(View.VISIBLE);
			nav_img_btn_right.setImageResource(ResourceID);
			if (listener!=null)
			{
				nav_img_btn_right.setOnClickListener(listener);
			}
		}
		else
		{
			nav_img_btn_right.setVisibility(View.GONE);
		}
	}

	public void setTitle(String text, View.OnClickListener listener)
	{
		// Null or empty text hides the title; the other text setters follow the same show-or-hide
		// rule.
		if (!TextUtils.isEmpty(text))
		{
			centerTitle.setVisibility(View.VISIBLE);
			centerTitle.setText(text);
			if (listener!=null)
			{
				centerTitle.setOnClickListener(listener);
			}
		}
		else
		{
			centerTitle.setVisibility(View.GONE);
		}
	}
	
	public void setLeftText(String text, View.OnClickListener listener)
	{
		if (!TextUtils.isEmpty(text))
		{
			leftText.setVisibility(View.VISIBLE);
			leftText.setText(text);
			if (listener!=null)
			{
				leftText.setOnClickListener(listener);
			}
		}
		else
		{
			leftText.setVisibility(View.GONE);
		}
	}

	public void setpPaddingTitle(String text, View.OnClickListener listener)
	{
		if (!TextUtils.isEmpty(text))
		{
			paddingTitle.setVisibility(View.VISIBLE);
			paddingTitle.setText(text);
			if (listener!=null)
			{
				paddingTitle.setOnClickListener(listener);
			}
		}
		else
		{
			paddingTitle.setVisibility(View.GONE);
		}

	}

	public void setpRightText(String text, View.OnClickListener listener)
	{
		if (!TextUtils.isEmpty(text))
		{
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(text);
			if (listener!=null)
			{
				rightText.setOnClickListener(listener);
			}
		}
		else
		{
			rightText.setVisibility(View.GONE);
		}
	}

	public TextView getRightTextView(){

		return rightText;
	}

	public ImageView getRightImage(){

		return nav_img_btn_right;
	}

	/***
	 * 设置左边按钮的图标和监听器
	 *
	 * @param rid
	 *            图标
	 * @param listener
	 *            监听器
	 */
	public void setLeftImage(int rid, View.OnClickListener listener) {
		// Hidden only when both arguments are empty; id 0 with a listener shows the view with its
		// current image.
		if (rid == 0 && listener == null) {
			leftImage.setVisibility(View.GONE);
		} else {
			leftImage.setVisibility(View.VISIBLE);
			if (rid != 0)
				leftImage.setImageResource(rid);
			if (listener != null)
				leftImage.setOnClickListener(listener);
		}
	}

	/**
	 * These stay null until setContentView has run, so the setters must not be called before then.
	 */
	private void initNavs()
	{
		leftImage = (ImageView) findViewById(R.id.nav_btn_left);
		leftText = (TextView) findViewById(R.id.nav_text_left);
		paddingTitle = (TextView) findViewById(R.id.nav_text_padding_left);
		centerTitle = (TextView) findViewById(R.id.nav_text_title_center);
		rightText = (TextView) findViewById(R.id.nav_text_right);
		nav_img_btn_right = (ImageView) findViewById(R.id.nav_img_btn_right);
	}

	/**
	 * Required by View.OnClickListener; it does nothing unless a subclass overrides it.
	 */
	@Override
	public void onClick(View v)
	{

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
