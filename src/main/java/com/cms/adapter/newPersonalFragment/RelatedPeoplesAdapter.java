/*
 * Shows related people as rows of avatar and real name. getView inflates the row and tags it with
 * a holder; fillView reads the person's sex, avatar and name from the item's nested people record
 * and hands the first two to UserIvSet to set the avatar image.
 */
package com.cms.adapter.newPersonalFragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.bean.RelatedPeopleItem;
import com.cms.base.UserIvSet;

import java.util.List;

public class RelatedPeoplesAdapter extends BaseAdapter<RelatedPeopleItem,  RelatedPeoplesAdapter.RelatesPeoplesHolder> {

    public RelatedPeoplesAdapter(Context context) {
        super(context);
    }

    /**
     * Takes a raw List, so the element type is not checked here.
     */
    public RelatedPeoplesAdapter(Context context, List  mList) {
        super(context, mList);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.relate_people_item, null);
        RelatesPeoplesHolder relatesPeoplesHolder = new RelatesPeoplesHolder();
        relatesPeoplesHolder.photo_iv = (ImageView) view.findViewById(R.id.iv_personal_avator);
        relatesPeoplesHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
        view.setTag(relatesPeoplesHolder);
        return view;
    }

    @Override
    protected void fillView(RelatesPeoplesHolder holder,  RelatedPeopleItem info, int position) {
        UserIvSet userIvSet = new UserIvSet(mContext);
        // Items without a nested people record are not bound; the row keeps whatever the inflated
        // layout shows.
        if (info.getPeopleItem() != null) {
            userIvSet.setUserAvatarIv(holder.photo_iv, info.getPeopleItem().getSex(), info.getPeopleItem().getAvatar());
            holder.tv_name.setText(info.getPeopleItem().getRealName());
        }
    }

    class RelatesPeoplesHolder {
        ImageView photo_iv;
        TextView tv_name;
    }
}
