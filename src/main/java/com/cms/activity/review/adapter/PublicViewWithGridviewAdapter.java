/*
 * Shows a grid of people, either approvers or copied people depending on type, with each cell
 * showing a name, a leader marker, an avatar and a connecting line. initList turns a
 * comma-separated id string into PersonInfo entries by looking the users up in the local database.
 * fillView marks a person as a leader when their id appears in the DepartHeadUsers list. When
 * isStartApproval is set, approver cells hide the leader marker, and copied-people cells never
 * show the line.
 */
package com.cms.activity.review.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.JumpImageView;
import com.cms.common.DepartHeadUsers;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class PublicViewWithGridviewAdapter extends BaseAdapter<PersonInfo, PublicViewWithGridviewAdapter.FuncHolder> {
	private final ImageFetcher imageFetcher;
	private final int imageViewSize;
	private Drawable defaultDrawable;
	
	private List<UserInfoImpl> mUserInfos=new ArrayList<UserInfoImpl>();
	private List<PersonInfo> mPersons = new ArrayList<PersonInfo>();
    private int type;
    /**
     * Compared with type to choose approver behavior (1) or copied-people behavior (2).
     */
    public static int APPROVAL_PEOPLE = 1;
    public static int COPY_PEOPLE = 2;
    
    /**
     * Only takes effect when type is APPROVAL_PEOPLE; in that case it overrides the leader check.
     */
    public boolean  isStartApproval;//发起审批时审批人不显示领导标识
    
    public PublicViewWithGridviewAdapter(Context context, List<PersonInfo> moduleList,int type) {
        super(context, moduleList);
        this.type = type;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        this.imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
    }

    public PublicViewWithGridviewAdapter(Context context,int type) {
    	super(context);
    	this.type = type;
        this.imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        this.imageViewSize = (int) context.getResources().getDimension(R.dimen.ask_userphoto_size);
    }

    /**
     * Empty entries are dropped before the lookup, e.g. "3,,5" is queried as "3,5". A null or
     * empty input does nothing and leaves the list unchanged.
     */
    public void initList(String userids){
    	String[] id=null;
    	StringBuffer sb=new StringBuffer();
    	if(!Util.isNullOrEmpty(userids)){
    		id=userids.split(",");
    	}
    	for(int i=0;id!=null && i<id.length;i++){
    		if(!Util.isNullOrEmpty(id[i])){
    			sb.append(id[i]).append(",");
    		}
    	}
    	String uids="";
    	if(sb.length()>0){
			sb.setLength(sb.length()-1);
			uids=sb.toString();

    		IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
    		mUserInfos = userProvider.getUsers(uids);
    		if(id!=null){
    			// Entries are added in the order of the input ids, not the order the database
    			// returns them, and a repeated id adds that person again. mPersons is never
    			// cleared, so repeated calls append to earlier results.
    			for(int i=0;i<id.length;i++){
    				for(UserInfoImpl user:mUserInfos){
    					if(id[i].equals(user.getUserId()+"")){
    						PersonInfo person=new PersonInfo();
    						person.setSort(user.getSort());
    						person.setUserName(user.getUserName());
    						person.setUserId(user.getUserId());
    						person.setTelephone(user.getTelephone());
    						person.setMobile(user.getMobile());
    						person.setAvator(user.getAvatar());
    						person.setSex(user.getSex());
    						person.setPinYin(user.getPinYin());
    						mPersons.add(person);
    					}
    				}
    			}
    			setList(mPersons);
    			notifyDataSetChanged();
    		}
    	}
    }
 
    
    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.item_gridview_public_view, null);
        FuncHolder holder = new FuncHolder();
        
        holder.tv_user = (TextView) view.findViewById(R.id.tv_people_view);
        holder.tv_leader = (TextView)view.findViewById(R.id.tv_leader_view);
        
        holder.line_view = (LinearLayout) view.findViewById(R.id.ll_line_view);
        holder.pic_people_view=(JumpImageView) view.findViewById(R.id.pic_people_view);
        view.setTag(holder);
        // Copied-people cells hide the line from the start; fillView enforces the same rule again
        // on every bind.
        if(type == COPY_PEOPLE){
        	holder.line_view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public class FuncHolder {
        TextView tv_user,tv_leader;
        JumpImageView pic_people_view;
        LinearLayout line_view;
    }

    
    @Override
    protected void fillView(final FuncHolder holder, final PersonInfo info, final int position) {
    	holder.tv_user.setText(info.getUserName());
    	
    	// Linear scan of the leader list by user id. A null list means nobody is marked as a
    	// leader.
    	boolean isLeaders = false;
    	ArrayList<PersonInfo> mleaders = DepartHeadUsers.getInstance().getLeadersUsers();
    	if(mleaders!= null ){
	    	for(PersonInfo leaders: mleaders){
	    		if(leaders.getUserId() == info.getUserId()){
	    			isLeaders = true;
	    			break;
	    		}
	    	}
    	}
    	if(isLeaders){
    		holder.tv_leader.setVisibility(View.VISIBLE);
    	}else{
    		holder.tv_leader.setVisibility(View.INVISIBLE);
    	}
    	
    	if(isStartApproval && type == APPROVAL_PEOPLE){
    		holder.tv_leader.setVisibility(View.INVISIBLE);
    	}
    	
    	// Sex 2 picks the female default, 1 the male default, and anything else the neutral one.
    	// The chosen drawable is the placeholder while an image loads and the fallback when there
    	// is no avatar.
    	if(info.getSex() == 2){//女
			defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_woman_default);;
		}else if(info.getSex() == 1){
			defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_man_default);;
		}else{
			defaultDrawable = mContext.getResources().getDrawable(R.drawable.sex_null);;
		}
    	
    	
    	holder.pic_people_view.setUserId(info.getUserId());
		if(info.getAvator()!=null && !info.getAvator().trim().equals("")){
			// Requests a square image of imageViewSize on each side from the avatar path with
			// ".90.png" appended, using the HTTP base address.
			final ImageFetcher.ImageFetcherParam data = new ImageFetcher.ImageFetcherParam(imageViewSize,imageViewSize, info.getAvator()+".90.png",ImageFetcherFectory.HTTP_BASE,false);
			imageFetcher.loadImage(data,holder.pic_people_view,defaultDrawable );
			
		}else{
			holder.pic_people_view.setImageDrawable(defaultDrawable);
		}
    	
    	// The last cell and every copied-people cell hide the connecting line, so lines appear between approvers only.
    	if(position == getList().size()-1 || type == COPY_PEOPLE){
    		holder.line_view.setVisibility(View.INVISIBLE);
		}else{
			holder.line_view.setVisibility(View.VISIBLE);
		}
    }

}
