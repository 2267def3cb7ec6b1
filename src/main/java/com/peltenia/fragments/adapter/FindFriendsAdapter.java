package com.peltenia.fragments.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.peltenia.activity.MyCardActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.image.FastBlur;
import com.peltenia.mobile.R;
import com.peltenia.widget.round.RoundedImageView;

public class FindFriendsAdapter extends ZOZOAdapter {

    private Activity mActivity;
    private LayoutInflater layoutInf;


    public FindFriendsAdapter(Activity activity) {
        this.mActivity = activity;
        layoutInf = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position > 0 ? data.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return position == 0 ? getViewTop(position, convertView) : getView(position, convertView);
    }

    private View getView(int position, View convertView) {
        ViewHolder holder = null;

        if (convertView == null ||
                !(convertView.getTag() instanceof ViewHolder)) {
            convertView = layoutInf.inflate(R.layout.item_find_friend_v2, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (getItem(position) != null && getItem(position) instanceof CommonUser) {
            final CommonUser user = (CommonUser) getItem(position);
            buildHolder(user, holder);
        }
        return convertView;
    }

    private void buildHolder(final CommonUser user, ViewHolder holder) {
        holder.avator.setImageUriPath(user.getAvatar_url() + "_small");
        blurBG2(user, holder);
        holder.name.setText(user.getUseralias());

        holder.orientation.setText(user.getSexual_orientation());
        holder.vip_icon.setVisibility(user.getVip_status() == 1 ? View.VISIBLE : View.GONE);

        holder.profile.setText(user.getResidence() + " " + user.getStatus());
        holder.info.setText(user.getIntroduction());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(mActivity, UserHomeActivity.class);
                it.putExtra("uid", user.getUser_id());
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(it);
            }
        });

    }

    // Loads the avatar into avatorbg3, then blurs its drawn bitmap into avatorbg2
    private void blurBG2(final CommonUser user, final ViewHolder holder) {
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onIntermediateImageSet(String id,
                                               @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                        @Nullable Animatable animatable) {

                if (imageInfo != null) {
                    holder.avatorbg3.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    holder.avatorbg3.getViewTreeObserver().removeOnPreDrawListener(this);
                                    holder.avatorbg3.buildDrawingCache();

                                    Bitmap bmp = holder.avatorbg3.getDrawingCache();
                                    FastBlur.blur(bmp, holder.avatorbg2, mActivity.getResources());
                                    return true;
                                }
                            });
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };

        Uri uri = Uri.parse(user.getAvatar_url() + "_small");
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(uri)
                .build();
        holder.avatorbg3.setController(controller);
    }


    public static Bitmap loadBitmapFromView(View v) {

        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);

        return b;
    }

    private View getViewTop(int position, View convertView) {
        ViewHolderTop holderTop = null;

        if (convertView == null ||
                !(convertView.getTag() instanceof ViewHolderTop)) {
            convertView = layoutInf.inflate(R.layout.item_find_friend_top, null);

            holderTop = new ViewHolderTop(convertView);
            convertView.setTag(holderTop);
        } else {
            holderTop = (ViewHolderTop) convertView.getTag();
        }

        buildHolderTop(holderTop);

        return convertView;
    }

    private void buildHolderTop(ViewHolderTop holderTop) {
        if (LoginService.getInsetense().isRecommend()) {
            holderTop.top_text.setText("查看我的卡片，刷新提高排名");
            holderTop.top_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.top_go, 0);
        }
        holderTop.top_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(mActivity, MyCardActivity.class);
                mActivity.startActivity(it);
            }
        });
    }

    private class ViewHolderTop {
        private TextView top_text;

        public ViewHolderTop(View root) {
            top_text = (TextView) root.findViewById(R.id.top_text);
        }
    }

    public class ViewHolder {
        RoundedImageView avator;
        RoundedImageView avatorbg3;
        ImageView avatorbg2;
        TextView go_detail;
        TextView name;
        TextView orientation;
        TextView profile;
        TextView info;
        ImageView vip_icon;
        RelativeLayout container;

        public ViewHolder(View root) {
            avator = (RoundedImageView) root.findViewById(R.id.avator);
            avatorbg2 = (ImageView) root.findViewById(R.id.avatorbg2);
            avatorbg3 = (RoundedImageView) root.findViewById(R.id.avatorbg3);
            go_detail = (TextView) root.findViewById(R.id.go_detail);
            name = (TextView) root.findViewById(R.id.name);
            orientation = (TextView) root.findViewById(R.id.orientation);
            profile = (TextView) root.findViewById(R.id.profile);
            info = (TextView) root.findViewById(R.id.info);
            vip_icon = (ImageView) root.findViewById(R.id.vip_icon);
            container = (RelativeLayout) root.findViewById(R.id.container);
        }
    }

}
