/*
 * Lists the users tied to an announcement. Each row shows a name, a replied status once a view
 * time is recorded, an HTTP-loaded avatar with a placeholder chosen by sex, and a message button
 * that opens ChatActivity. The current user's id is read once in the constructor, so the button is
 * hidden on that user's own row.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.base.widget.FixedListButton;
import com.cms.base.widget.JumpImageView;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.AnnouncementViewUserInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.List;

public class AnnouncementUserAdapter extends BaseAdapter<AnnouncementViewUserInfoImpl, AnnouncementUserAdapter.ItemHolder> {

    private final String tag = "AnnouncementUserAdapter";

    private final int imageViewSize;
    private final ImageFetcher imageFetcher;

    private int myId;

    public AnnouncementUserAdapter(FragmentActivity context, List<AnnouncementViewUserInfoImpl> moduleList) {
        super(context, moduleList);

        imageFetcher = ImageFetcherFectory
                .getHttpImageFetcher(context);
        // Square target size used for avatar downloads.
        imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
        // Read once; every row compares against this value.
        myId = XmppManager.getInstance().getUserId();
    }

    @Override
    protected View getView(int position) {
        ItemHolder itemHolder = new ItemHolder();
        View view = mInflater.inflate(R.layout.activity_announcement_user_item, null);
        itemHolder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);
        itemHolder.userName_tv = (TextView) view.findViewById(R.id.user_name_tv);
        itemHolder.user_state_tv = (TextView) view.findViewById(R.id.user_state_tv);

        itemHolder.msgButton = (FixedListButton) view.findViewById(R.id.btn_message);
        view.setTag(itemHolder);
        return view;
    }

    private Drawable defaultDrawable;

    @Override
    protected void fillView(ItemHolder holder, final AnnouncementViewUserInfoImpl info, int position) {
        holder.userName_tv.setText(info.getViewuserName());
        // Cleared first so a row without a view time shows no status.
        holder.user_state_tv.setText(null);
        if (!Util.isNullOrEmpty(info.getViewtime()))
            holder.user_state_tv.setText("状态：已回复");
        holder.photo_iv.setUserId(info.getViewuserId());

        // Hidden with a null listener by default, so the current user's own row has neither a
        // visible button nor a click action.
        holder.msgButton.setVisibility(View.GONE);


        View.OnClickListener chatClickListener = null;
        if (myId != info.getViewuserId()) {
            holder.msgButton.setVisibility(View.VISIBLE);

            chatClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // ChatActivity receives the other user's id as RECEIVER_USERID and the current
                    // user's id as USERID.
                    bundle.putInt("RECEIVER_USERID", info.getViewuserId());
                    bundle.putInt("USERID", myId);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, ChatActivity.class);
                    mContext.startActivity(intent);
                    // The slide animation applies only when the context is an Activity.
                    if (mContext instanceof Activity)
                        ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                }
            };
        }
        holder.msgButton.setOnClickListener(chatClickListener);

        // Sex 2 and 1 pick the female and male placeholders; any other value uses the neutral one.
        if (info.getSex() == 2)//女
        {
            defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
        } else if (info.getSex() == 1)//男
        {
            defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_default);
        } else {

            defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);
        }

        // A null or blank avatar shows the placeholder without any fetch.
        if (info.getViewuserAvatar() == null || info.getViewuserAvatar().trim().equals("")) {
            holder.photo_iv.setImageDrawable(defaultDrawable);
        } else {
            // Appends ".90.png" to the stored path, so "a/b" becomes "a/b.90.png"; the fetch uses
            // imageViewSize on both sides, with HTTP_BASE and the placeholder passed to loadImage.
            final ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageViewSize, imageViewSize, info.getViewuserAvatar() + ".90.png",
                    ImageFetcherFectory.HTTP_BASE, false);
            imageFetcher.loadImage(data, holder.photo_iv, defaultDrawable);
        }

    }

    class ItemHolder {
        TextView user_state_tv, userName_tv;
        JumpImageView photo_iv;
        FixedListButton msgButton;

    }


}
