/*
 * Lists society members with agree and refuse buttons on each row. fillView tags both buttons with
 * the row position and sends their clicks to this adapter. onClick maps the button id to the
 * joined or refuse state, and changeUserState submits it through a SocietyUserStateTask. Only one
 * request runs at a time, guarded by isStateChanging, which onStateChangedComplete or stopTask
 * clears. On success, the completion removes the stored row from mList and refreshes the list.
 */
package com.cms.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.utils.societytask.SocietyUserStateTask;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.model.enums.EnumSocietyUserState;
import com.cms.xmpp.packet.model.SocietyUserInfo;

public class SocietyExamineMemberListViewAdapter extends BaseAdapter<SocietyUserInfoImpl,
                                                                                                               SocietyExamineMemberListViewAdapter.AssociationMemberHolder>
  implements View.OnClickListener, SocietyUserStateTask.OnStateChangeCompleteListener
{
  private boolean isMemberEditable;
  private ImageFetcher imageFetcher;
  private Activity mContext;
  /**
   * Width and height given to ImageFetcher for each avatar.
   */
  private final int WIDTH_USER_HEAD = 75;
  private Drawable defaultAvatorMan = null;
  private Drawable defaultAvatorWoman = null;
  /**
   * fillView overwrites this for each row with the placeholder for that member's sex, so it only
   * reflects the row bound last.
   */
  private Drawable defaultHeadDrawable;
  private Drawable defaultNull;
  /**
   * Only one pending row position is kept, and clicks are ignored while a request is outstanding.
   * A completion removes the stored position.
   */
  private int positionState;
  private boolean isStateChanging = false;
  /**
   * Created on the first change request and reused for later ones; stopTask cancels it.
   */
  private SocietyUserStateTask societyUserStateTask;
  private int agreeMemberNum = 0;

  public SocietyExamineMemberListViewAdapter(Activity context , ImageFetcher imageFetcher)
  {
    super(context);
    this.imageFetcher = imageFetcher;
    this.defaultHeadDrawable = context.getResources().getDrawable(R.drawable.sex_man_default);
    this.defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
    this.defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
    this.defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
    this.mContext = context;
  }

  public void changeMemberEditable()
  {
    this.isMemberEditable = (!isMemberEditable);
  }

  protected View getView(int position)
  {
    // Inflated without a parent; the holder is stored as the tag for fillView to read.
    View v = View.inflate(mContext, R.layout.listview_society_examine_member_item, null);
    SocietyExamineMemberListViewAdapter.AssociationMemberHolder holder = new SocietyExamineMemberListViewAdapter.AssociationMemberHolder();
    holder.userHead = (JumpImageView)v.findViewById(R.id.userHead);
    holder.tvUserName = ((TextView)v.findViewById(R.id.tvUserName));
    holder.tvAgree = ((TextView)v.findViewById(R.id.tvAgree));
    holder.tvRefuse = ((TextView)v.findViewById(R.id.tvRefuse));
    holder.tvPosition = ((TextView)v.findViewById(R.id.tvPosition));
    v.setTag(holder);
    return v;
  }

  protected void fillView(SocietyExamineMemberListViewAdapter.AssociationMemberHolder holder,
                                  SocietyUserInfoImpl info ,
                                  int position)
  {
    // The position tag is how onClick knows which row was pressed; rebinding a reused row
    // overwrites it with the new position.
    holder.tvAgree.setTag(Integer.valueOf(position));
    holder.tvAgree.setOnClickListener(this);
    holder.tvRefuse.setTag(Integer.valueOf(position));
    holder.tvRefuse.setOnClickListener(this);
    // Sex 2 picks the woman placeholder, 1 picks the man placeholder, and any other value picks
    // the neutral one.
    if (info.getSex() == 2)
    {
       this.defaultHeadDrawable = this.defaultAvatorWoman;
    }
    else if (info.getSex() == 1)
    {
       this.defaultHeadDrawable = this.defaultAvatorMan;
    }
    else
    {
       this.defaultHeadDrawable = this.defaultNull;
    }
    ImageFetcher.ImageFetcherParam data =
            new ImageFetcher.ImageFetcherParam(WIDTH_USER_HEAD, WIDTH_USER_HEAD, info.getHead() + ".90.png", ImageFetcherFectory.HTTP_BASE, false);
    imageFetcher.loadImage(data, holder.userHead, defaultHeadDrawable);
    holder.userHead.setUserId(info.getUserid());
    holder.tvUserName.setText(info.getName());
    holder.tvPosition.setText(info.getPosition());
  }

  public void onClick(View v)
  {
	// Reads the Integer position that fillView placed on both buttons.
	int position = ((Integer) v.getTag()).intValue();
    // 通过同意或拒绝方法记错当前的position的位置，是为了在操作成功后将当前对应position的item去掉
   switch (v.getId())
    {
      case R.id.tvAgree:
    	  changeUserState(position, EnumSocietyUserState.joined.getValue());
        break;
      case R.id.tvRefuse:
    	  changeUserState(position, EnumSocietyUserState.refuse.getValue());
        break;
    }
  }

  public void stopTask()
  {
    // Also resets isStateChanging, so the next click can start a request even if no completion
    // callback arrives.
    if (this.societyUserStateTask != null)
      this.societyUserStateTask.cancleTastk();
    this.isStateChanging = false;
  }
  
  private void changeUserState(int position, int userstate)
  {
	  // A second click while a request is running is dropped, so positionState keeps the row of
	  // the first request.
	  if (this.isStateChanging)
	  {
	    return;
	  }
	  this.isStateChanging = true;
	  this.positionState = position;
	  
	if (this.societyUserStateTask == null)
	{
	  this.societyUserStateTask = new SocietyUserStateTask(mContext, this);
	}
	SocietyUserInfo info2 = new SocietyUserInfo();
	// Only the user id, society id and new state are sent; mList.get throws if the position is
	// past the end of the list.
	info2.setUserid(mList.get(position).getUserid());
	info2.setSocietyid(mList.get(position).getSocietyid());
	info2.setUserstate(userstate);
	this.societyUserStateTask.execute(info2);
  }

public void onStateChangedComplete(boolean isStateChanged)
{
	// The flag is cleared on both success and failure, so a failed request can be retried at once.
	this.isStateChanging = false;
	Toast.makeText(mContext, isStateChanged ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
	 if (isStateChanged)
	    {
	       // Removes by the stored index. For example, agreeing on row 2 removes whatever sits at
	       // index 2 of mList when the result arrives.
	       mList.remove(positionState);
	       notifyDataSetChanged();
	    }
}

  /**
   * Its fields are private but read directly by the enclosing adapter, which Java allows for
   * nested classes.
   */
  public class AssociationMemberHolder
  {
    private TextView tvAgree;
    private TextView tvRefuse;
    private TextView tvUserName;
    private TextView tvPosition;
    private JumpImageView userHead;

    public AssociationMemberHolder()
    {
    }
  }
}
