/*
 * Builds user rows directly inside a supplied ViewGroup instead of going through an AdapterView:
 * every list added is inflated row by row, appended to parentView and bound at once. Each row
 * shows avatar, first organisation and class, distance, location time and a known-user mark, and
 * carries three actions: open a chat, call one of the user's phone numbers, or request a card
 * exchange through a server call. The position field numbers rows across successive addAll calls
 * and is reset by setList and clear. The item click listener must be set before rows are created,
 * because getView attaches it at inflation.
 */
package com.cms.adapter.newPersonalFragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ChatActivity;
import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.adapter.bean.UserItem;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.common.TaskTimeUtil;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserInfoAdapter {

    /**
     * Every item added, in row order, so getItem(i) matches the i-th child of parentView as long
     * as rows are only added through this class.
     */
    protected List<UserItem> mList = new ArrayList<UserItem>();
    protected LayoutInflater mInflater;
    protected ImageLoader imageLoader;
    ViewGroup parentView;
    /**
     * position holds the index the next built row will get.
     */
    private int type,position;
    private Context context;
    /**
     * Parses location times in the form year-month-day hour:minute; a string in another form fails
     * parsing and keeps its raw text.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
    View.OnClickListener onItemClickListener;
    /**
     * Current user's ID, read once in the constructor and sent as the sender in chat intents.
     */
    private int iUserId;
    /**
     * 文字表情转换
     */
    private TextForTextToImage textForTextToImage;


    public UserInfoAdapter(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
        iUserId = XmppManager.getInstance().getUserId();
        textForTextToImage = new TextForTextToImage(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Appends rows after the existing ones; numbering continues from the current position, so two
     * lists of 3 give rows 0 to 5.
     */
    public void addAll(List<UserItem> mlist) {
        this.mList.addAll(mlist);
        notifyDataSetChanged(mlist);
    }

    /**
     * Replaces the backing list and restarts the row index at 0. The views already in parentView
     * are removed first.
     */
    public void setList(List<UserItem> mList) {
        position = 0;
        this.mList.clear();
        // Old views must go before re-adding, or the new rows would be appended after them.
        parentView.removeAllViews();
        this.mList.addAll(mList);
        notifyDataSetChanged(mList);
    }

    public void clear() {
        position = 0;
        mList.clear();
        parentView.removeAllViews();
    }


    /**
     * Counts rows actually present in parentView, which can differ from mList if children are
     * added or removed elsewhere.
     */
    public int getCount() {
        return parentView.getChildCount();
    }

    /**
     * The parameter shadows the field: only the newly passed items are inflated, not the whole
     * backing list; null or empty input adds nothing.
     */
    private void notifyDataSetChanged(List<UserItem>  mList) {
        if (mList != null && mList.size() > 0) {
            for (UserItem bean : mList) {
                View view = getView(position);
                // The row is attached before binding; the holder is read back from the tag set in
                // getView.
                parentView.addView(view);
                ViewHolder holder = (ViewHolder) view.getTag();
                fillView(holder, bean, position);
                position++;
            }
        }
    }

    /**
     * Creates one unbound row. The position is stored under the layout ID key so a click listener
     * can recover which item was tapped; the holder goes in the plain tag, a separate slot, so
     * both values survive.
     */
    private View getView(int position) {
        ViewHolder holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.userinfo_item, null);
        view.setTag(R.layout.userinfo_item, position);
        holder.iv_avator = (ImageView) view.findViewById(R.id.iv_personal_avator);
        holder.iv_type = (ImageView) view.findViewById(R.id.iv_type);
        holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
        holder.tv_org = (TextView) view.findViewById(R.id.tv_org);
        holder.tv_duty = (TextView) view.findViewById(R.id.tv_duty);
        holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.ll_chat = (LinearLayout) view.findViewById(R.id.ll_chat);
        holder.ll_phone = (LinearLayout) view.findViewById(R.id.ll_phone);
        holder.ll_mingpian = (LinearLayout) view.findViewById(R.id.ll_mingpian);

        // Uses whatever listener is set at this moment; rows built before setOnItemClickListener
        // keep the earlier value, possibly null.
        view.setOnClickListener(onItemClickListener);
        view.setTag(holder);
        return view;

    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
     */
    public UserItem getItem(int position) {
        return mList.get(position);
    }

    /**
     * Shows an unread count on the row at that child index: zero or negative hides the count,
     * anything else shows its number; a missing row or count view is ignored.
     */
    public void setBadge(int position, int count) {
        View view = parentView.getChildAt(position);
        if (view != null) {

            TextView t = (TextView) view
                    .findViewById(R.id.msgcount_tv);
            if (t != null) {
                if (count <= 0) {
                    t.setVisibility(View.GONE);
                } else {

                    t.setVisibility(View.VISIBLE);
                    t.setText(count + "");
                }
            }
        }
    }

    /**
     * Binds one item; each click handler captures info, so later clicks act on the item this row
     * was built for.
     */
    private void fillView(ViewHolder holder, final UserItem info, int position) {

        loadUserImageHeader(info.getAvatar(),
                holder.iv_avator, info.getSex());
        // Organisation and class both come from the first entry of the org list; with no entries
        // both lines are hidden.
        if (info.getOrgList() != null && info.getOrgList().size() > 0) {
            holder.tv_org.setText(info.getOrgList().get(0).getOrgname());
            holder.tv_org.setVisibility(View.VISIBLE);
        } else {
            holder.tv_org.setVisibility(View.GONE);
        }
        if(info.getOrgList()!=null&&info.getOrgList().size()>0){
            holder.tv_duty.setText(info.getOrgList().get(0)
                    .getClassname());
            holder.tv_duty.setVisibility(View.VISIBLE);
        } else {
            holder.tv_duty.setVisibility(View.GONE);
        }
        // The value is divided by 1000 and shown in km. "#.00" prints no leading zero below 1, so
        // that branch adds it: 500 gives ".50" and then "0.50km", while 2500 gives "2.50km".
        if(info.getLocation()>=1000){
            double dou  = info.getLocation()/1000.00;
            DecimalFormat df = new DecimalFormat("#.00");
            String m = df.format(dou);
            holder.tv_distance.setText(m+"km");
        }else{
            double dou  = info.getLocation()/1000.00;
            DecimalFormat df = new DecimalFormat("#.00");
            String m = df.format(dou);
            holder.tv_distance.setText("0"+m+"km");
        }
        // The raw string is shown first so it stays when parsing below fails; a parsed time is
        // replaced by Util.showTime6's text.
        if (!TextUtils.isEmpty(info.getLocationtime())) {
            holder.tv_time.setText(info.getLocationtime());
        }
        try {
            if (!TextUtils.isEmpty(info.getLocationtime())) {
                Date d = sdf.parse(info.getLocationtime());//再转换为时间

                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                holder.tv_time.setText(Util
                        .showTime6(cal, info.getLocationtime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The type icon is shown only for users marked as known.
        if (info.isIsknow()) {
            holder.iv_type.setVisibility(View.VISIBLE);
        } else {
            holder.iv_type.setVisibility(View.GONE);
        }

        // Opens ChatActivity with the row user as receiver, this user as sender and the row's real
        // name.
        holder.ll_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                Bundle bundle  = new Bundle();
                bundle.putInt("RECEIVER_USERID",info.getUserid());
                bundle.putInt("USERID",iUserId);
                bundle.putString("name",info.getRealname());
                intent.putExtras(bundle);
                intent.setClass(context , ChatActivity.class);
                context.startActivity(intent);
            }
        });
        holder.ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number list is final so the dialog click handler can index into it with the
                // chosen row.
                final List<String> items = new ArrayList<>();
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        context);
                dialog.setIcon(R.drawable.button_telephone);
                dialog.setTitle(String.format("%s", info.getRealname()));
                if (info.getMobilephone() != null) {
                    // A comma-separated field is split, trimmed and stripped of blank entries: "
                    // 123, ,456" lists two numbers; a null field opens a dialog with no items.
                    String[] mobiles = info.getMobilephone().split(",");
                    for (String mobile : mobiles) {
                        if (!mobile.trim().isEmpty()) {
                            items.add(mobile.trim());
                        }
                    }
                }
                dialog.setItems(items.toArray(new String[0]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:"
                                        + items.get(which));
                                intent.setData(data);

                                // Dialing starts only when the CALL_PHONE permission is already
                                // granted; otherwise the tap does nothing and no permission
                                // request is made.
                                if (ActivityCompat.checkSelfPermission(context,
                                        Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    context.startActivity(intent);
                                }
                            }
                        });
                dialog.show();
            }
        });
        holder.ll_mingpian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchangeMingpian(info.getUserid());
            }
        });

        holder.tv_username.setText(info.getRealname());
    }

    /**
     * Sends a GET to the card exchange endpoint for that user with no parameters and reports the
     * outcome with a long toast.
     */
    private void exchangeMingpian(int userid) {
        NetManager netManager = new NetManager(context);
        String requestUrl = "/api/leader/card/" + userid + "/askforcard";
        HashMap<String, String> params = new HashMap<>();
        netManager.get("askforcard",
                requestUrl, params, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        NetManager.JSONResult res = new NetManager.JSONResult(response.body());

                        int code = res.getCode();
                        // Only a positive result code gets a toast; other codes end silently. The
                        // data field is read again from the raw body.
                        if (code > 0) {
                            JSONObject jsonObject = JSONObject.parseObject(response.body());
                            int data = jsonObject.getInteger("data");
                            //-1:没有名片  -2:先上传自己的名片  1:交换成功
                            String toast = "";
                            if (data == -1) {
                                toast = "对方没有名片";
                            } else if (data == -2) {
                                toast = "您需要先上传自己的名片，才能与他人交换名片！";
                            } else if (data == 1) {
                                toast = "交换成功";
                            } else if (data == 0) {
                                toast = "等待对方同意";
                            } else {
                                //等待对方同意
                                toast = "等待对方同意";
                            }
                            if (!TextUtils.isEmpty(toast))
                                Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Maps a sex value to a default avatar: 2 and 1 have their own images, and any other value
     * uses the neutral one.
     */
    private int getHeadResId(int type) {
        final int headRecId;
        if (type == 2) {
            headRecId = R.drawable.sex_woman_default;
        } else if (type == 1) {
            headRecId = R.drawable.sex_man_default;
        } else {
            headRecId = R.drawable.sex_null;
        }

        return headRecId;
    }

    private void loadUserImageHeader(String uri, final ImageView imageView,
                                     final int sex) {

        int headResId = getHeadResId(sex);

        // The sex-based default is shown both for an empty URI and when loading fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(headResId)
                .showImageOnFail(headResId)
                .considerExifParams(false).build();

        UniversalImageLoader.init(context);

        String httpBase = ImageFetcherFectory
                .getImageHttpBase(context);
        // The image URL is the configured base plus the avatar path plus a fixed query string.
        imageLoader.displayImage(httpBase + uri + "?v=0012003", imageView, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String uri, View view) {

                    }

                    // Failure sets the same default drawable that getHeadResId picks for this sex.
                    @Override
                    public void onLoadingFailed(String uri,
                                                View view, FailReason failReason) {
                        if (sex == 2) {
                            imageView
                                    .setImageDrawable(context
                                            .getResources()
                                            .getDrawable(
                                                    R.drawable.sex_woman_default));
                        } else if (sex == 1) {
                            imageView
                                    .setImageDrawable(context
                                            .getResources()
                                            .getDrawable(
                                                    R.drawable.sex_man_default));
                        } else {
                            imageView
                                    .setImageDrawable(context
                                            .getResources()
                                            .getDrawable(
                                                    R.drawable.sex_null));
                        }
                    }

                    @Override
                    public void onLoadingComplete(String uri,
                                                  View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String uri,
                                                   View view) {
                    }
                });
    }


    /**
     * Holds the views of one row; a new one is created for each row in getView.
     */
    class ViewHolder {
        ImageView iv_avator;
        ImageView iv_type;
        TextView tv_username;
        TextView tv_org;
        TextView tv_duty;
        TextView tv_distance;
        TextView tv_time;
        LinearLayout ll_chat;
        LinearLayout ll_phone;
        LinearLayout ll_mingpian;
    }

}
