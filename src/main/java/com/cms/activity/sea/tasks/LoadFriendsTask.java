/*
 * Loads one page of friends from the server and hands it to the listener, with star users (IsStar
 * 2 and a positive FriendId) first and all others after. The first page that has star users also
 * gets one header item. Each non-empty page is then written in the background to the local friends
 * store through the serial executor. A "down" pull type makes that write clear the stored friends
 * first. On success the listener gets onSuccess and then onFinish, and on error it gets only
 * onFinish.
 */
package com.cms.activity.sea.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.bean.FriendBean;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public   class LoadFriendsTask {


    private String url="/api/sea/GetGraduallyUserFriendsList";
    private String TAG="GetGraduallyUserFriendsList";
    private Context context;
    private  SaveFirendsTask saveFirendsTask;
    /**
     * Passed to every save task: "down" makes that save delete all stored friends before writing
     * its page, while any other value or null only adds.
     */
    private String  pullType ;
     long   lastSyncTime = 0;
     /**
      * Set by the first page that holds star users, so later pages loaded by the same instance
      * never add a second header item.
      */
     public boolean hasStarList=false;   //是否已经拿去过Stat
    public LoadFriendsTask(Context context , String pullType) {
        this.context = context;
        this.pullType = pullType;
    }

    NetManager netManager;
   /**
    * Sends RowId and nums as strings; for example load(0, 20) sends "0" and "20". A new NetManager
    * is made on each call and kept for cancel, so cancel needs at least one earlier load.
    */
   public void load( int rowId,int nums){
       HashMap<String,String> params=new HashMap<>();
       params.put("RowId",rowId+"");
       params.put("nums",nums+"");
       netManager=new NetManager(context);
       netManager.get(TAG, url, params, new StringCallback() {
           @Override
           public void onSuccess(Response<String> response) {
               // A missing or empty "Data" array leaves result empty: the listener still gets
               // onSuccess with an empty list, and no save task starts.
               NetManager.JSONResult res=new NetManager.JSONResult(response.body());
               JSONArray jas=res.getJSONArrayData("Data");
               List<SeaFirendInfoImpl> result=new ArrayList<>();
               if(jas!=null){
                   if(jas.size()>0){
                       List<FriendBean> list=res.toList(jas, FriendBean.class);
                       List<SeaFirendInfoImpl> clist=new ArrayList<>();
                       List<SeaFirendInfoImpl> tlist=new ArrayList<SeaFirendInfoImpl>();
                       for(FriendBean bean: list){
                           SeaFirendInfoImpl firendInfo=bean.conver();
                           // Names starting with "**" are left out of the shown list only; the
                           // save below uses the full list, so these entries are still written to
                           // the store.
                           if(firendInfo.getDisplayUserName()!=null&&firendInfo.getDisplayUserName().startsWith("**")){
                                  continue;
                           }

                          if(bean.getIsStar()==2&& bean.getFriendId()>0){
                              firendInfo.isTop=1;   //星标用户取的是数据库里面的主键FriendId，有才是星标用户
                              tlist.add(firendInfo);
                          }else{
                              clist.add(firendInfo);
                          }
                       }
                       //把星标用户排除掉，分组显示
                       if(tlist.size()>0&&!hasStarList){
                           hasStarList=true;
                           SeaFirendInfoImpl info=new SeaFirendInfoImpl();
                           info.viewType=3;
                           result.add(info);
                       }
                       result.addAll(tlist);
                       result.addAll(clist);
                       // The previous save is left to run; the serial executor writes the pages
                       // in order.
                       saveFirendsTask=new SaveFirendsTask(list,pullType);
                       saveFirendsTask.executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
                   }
               }
               if(onRequestListener!=null){
                   onRequestListener.onSuccess(result);
               }
               if (onRequestListener != null) {
                   onRequestListener.onFinish();
               }

           }

           @Override
           public void onError(Response<String> response) {
               super.onError(response);
               // A failed request still ends the load, so the caller can pull again.
               if (onRequestListener != null) {
                   onRequestListener.onFinish();
               }
           }
       });
   }

    /**
     * Drops the pending request by its tag and cancels only the latest save task; earlier queued
     * saves are not held here and keep running.
     */
    public void cancel(){
        netManager.cancel(TAG);
        if(saveFirendsTask!=null){
            saveFirendsTask.cancel(true);
        }
    }
    /**
     * 刷新关注用户的数据
     */
    class SaveFirendsTask extends AsyncTask<Void, Void, Void> {
        List<FriendBean> list;
        String  pulltype;

        public SaveFirendsTask(List<FriendBean> list, String pulltype){
            this.list=list;
            this.pulltype=pulltype;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Since saves share one serial executor, this delete runs after any earlier queued
            // save and before this page is written.
            if (pulltype != null && pulltype.equals("down")) {
                ISeaFriendsProvider seaFriendsProvider= DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
                seaFriendsProvider.deleteAllFriendUsers();
            }

            saveUsers(list);


            return null;
        }

        /**
         * Builds new records from the raw beans rather than reusing the converted objects and
         * writes them in one updateFriendUsers call; a null or empty list writes nothing.
         */
        protected void saveUsers(List<FriendBean> list) {
            if (list != null && list.size() > 0) {
                ISeaFriendsProvider seaFriendsProvider= DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
                List<SeaFirendInfoImpl> listUser = new ArrayList<SeaFirendInfoImpl>();
                for (FriendBean entry : list) {
                    SeaFirendInfoImpl currentUser = new SeaFirendInfoImpl();
                    convertTo(entry, currentUser);
                    listUser.add(currentUser);
                }
                seaFriendsProvider.updateFriendUsers(listUser);
            }
        }

        /**
         * Every saved record gets both friend flags set to 1. IsStar is stored as its raw value;
         * the isTop marker is not stored.
         */
        public void convertTo(FriendBean from, SeaFirendInfoImpl to) {
            to.setAvatar(from.getAvatar());
            to.setFriendid(from.getFriendId());
            to.setIsYourFriends(1);
            to.setFriendrealname(from.getRealName());
            to.setFrienduserid(from.getFriendUserId());
            to.setFriendusername(from.getUserName());
            to.setIsdisturbed(from.getIsDisturbed());
            to.setIsseecircle(from.getIsSeeCircle());
            to.setIsseemycircle(from.getIsSeeMyCircle());
            to.setSex(from.getSex());
            to.setUserid(from.getUserId());
            to.setIsyYourFriendUser(1);
            to.setDesc(from.getDescription());
            to.setIsstar(from.getIsStar());
            to.setAlbumbg(from.getAlbumBg());

            to.setBirthday(from.getBirthday());
            to.setConstellation(from.getConstellation());
            to.setCurrentaddress(from.getCurrentAddress());
            to.setHobby(from.getHobby());
            to.setHometown(from.getHometown());
            to.setProfession(from.getProfession());
            to.source= from.getSource();

        }

    }

    private OnRequestFinishListener onRequestListener;

    public void setOnRequestFinishListener(OnRequestFinishListener onRequestFinishListener) {
        onRequestListener = onRequestFinishListener;
    }

    public interface OnRequestFinishListener {
        void onSuccess(List<SeaFirendInfoImpl> friends);
        void onFinish();
    }
}
