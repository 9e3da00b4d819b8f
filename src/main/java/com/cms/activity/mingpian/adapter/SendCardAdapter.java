/*
 * Binds CardReceivedInfo items to rows of a sent-card list. getView inflates a row and tags it
 * with a TaskHolder, and fillView fills it either as a loading row (itemType 1) or as a card row.
 * For card rows, the avatar placeholder depends on the user's sex, which is read from the user
 * provider on an io thread. That result is applied on the main thread only if the photo view still
 * carries the same item. fillView also reformats updatetime through the shared format field and
 * offers the reject-reason dialog for state 2 rows.
 */
package com.cms.activity.mingpian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.mingpian.DialogRejectInfo;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.packet.model.CardReceivedInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SendCardAdapter extends BaseAdapter<CardReceivedInfo, SendCardAdapter.TaskHolder>{
    private final int mUserId;
    private final ImageFetcher mImageFetcher;
    private final List<Integer> mSectionIndices = new ArrayList<Integer>();
    private final List<Character> mSectionLetters = new ArrayList<Character>();
    private RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener;
    /**
     * Parses updatetime including milliseconds; fillView changes this formatter's pattern in
     * place, so its state is shared across all binds.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private Context context;
    private Drawable mDefaultAvator;
    private final int iAvatorSize = 75;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;

    public SendCardAdapter(FragmentActivity context,  int userId) {
        super(context);
        mUserId = userId;
        this.context=context;
        mImageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
        // Drawables are loaded once per adapter from the activity's resources.
        mDefaultAvator = context.getResources().getDrawable(R.drawable.sex_null);
        defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
        defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
    }

    public void clearIndex() {
        mSectionIndices.clear();
        mSectionLetters.clear();
    }

    /**
     * Typed as ReceivedCardAdapter's listener interface, so an implementation of this class's own
     * OnItemClickedListener cannot be passed to the setter.
     */
    ReceivedCardAdapter.OnItemClickedListener onItemClickedListener;

    public void setOnItemClickedListener(ReceivedCardAdapter.OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public RequestStateAdapter.OnLoadingBtnClickListener getLoadingBtnClickListener() {
        return loadingBtnClickListener;
    }

    public void setLoadingBtnClickListener(RequestStateAdapter.OnLoadingBtnClickListener loadingBtnClickListener) {
        this.loadingBtnClickListener = loadingBtnClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addAll(List<CardReceivedInfo> newList) {
        super.addAll(newList);
    }

    @Override
    public void setList(List<CardReceivedInfo> newList){
        super.setList(newList);
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.fragment_sendcard_item, null);
        TaskHolder holder = new TaskHolder();

        holder.loading_container = view.findViewById(R.id.loading_container);
        // Clicks on the loading row go to whatever loadingBtnClickListener is set at click time;
        // with none set the click does nothing.
        holder.loading_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingBtnClickListener != null) {
                    loadingBtnClickListener.onLoadingBtnClick();
                }
            }
        });
        holder.loading_progressbar = view.findViewById(R.id.loading_progressbar);
        holder.loading_text = (TextView) view.findViewById(R.id.loading_text);


        holder.content_container = (RelativeLayout) view.findViewById(R.id.content_container);
        // The layout's photo view must be a JumpImageView, because fillView calls its setUserId.
        holder.photo_iv = (JumpImageView) view.findViewById(R.id.photo_iv);

            holder.state_tv= (TextView) view.findViewById(R.id.state_tv);
        holder.name_tv = (TextView) view.findViewById(R.id.name_tv);
        holder.address_tv = (TextView) view.findViewById(R.id.address_tv);
        holder.time_tv= (TextView) view.findViewById(R.id.time_tv);
        holder.indicate_iv= (ImageView) view.findViewById(R.id.indicate_iv);
        holder.indicate_tv= (TextView) view.findViewById(R.id.indicate_tv);
        holder.reject_iv= (ImageView) view.findViewById(R.id.reject_iv);
        holder.state_rl= (RelativeLayout) view.findViewById(R.id.state_rl);
        holder.state_tip_tv= (TextView) view.findViewById(R.id.state_tip_tv);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(TaskHolder holder, final CardReceivedInfo item, int position) {
        // itemType 1 is the loading row: loadingState 1 hides it, -1 shows only loadingText, and
        // any other value shows spinner and text.
        if (item.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);
            if (item.loadingState == 1) {
                holder.loading_container.setVisibility(View.GONE);
            } else if (item.loadingState == -1) {
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            } else {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(item.loadingText);
            }

        } else {
            holder.content_container.setVisibility(View.VISIBLE);
            holder.loading_container.setVisibility(View.GONE);
            // The item is stored as a keyed tag so the asynchronous avatar callback can tell
            // whether this view still shows the same item.
            holder.photo_iv.setUserId(item.userid);
            holder.photo_iv.setTag(R.id.photo_iv, item);

            // Looks up the user's sex away from the main thread: the provider query runs on the io
            // scheduler and the result is delivered on the main thread. A missing user emits 0,
            // and onCompleted and onError do nothing.
            Observable. create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    UserProviderImpl userProvider = (UserProviderImpl) DBHelper.getInstance().getProvider(IUserProvider.class);
                    UserInfoImpl userInfo = userProvider.getUserById(item.userid);
                    if(userInfo!=null) {
                        subscriber.onNext(userInfo.getSex());
                    } else  {
                        subscriber.onNext(0);
                    }
                }
            }) .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Integer sex) {
                            // The identity check on the tag drops results that arrive after the
                            // view was bound to a different item, so a slow lookup cannot paint
                            // the wrong avatar.
                            if (item != null && holder.photo_iv.getTag(R.id.photo_iv) == item) {
                                //加载头像
                                if (!TextUtils.isEmpty(item.avatar)) {
                                    // A non-empty avatar always uses the neutral placeholder,
                                    // whatever the sex.
                                    loadImage(item.avatar, holder.photo_iv, R.drawable.sex_null);
                                } else {
                                    // With an empty avatar the placeholder is chosen by sex: 2
                                    // woman, 1 man, 0 neutral. Any other value, for example 3,
                                    // calls loadImage not at all and leaves the photo as it was.
                                    if (sex == 2) {
                                        loadImage(item.avatar, holder.photo_iv, R.drawable.sex_woman_default);
                                    } else if (sex == 1) {
                                        loadImage(item.avatar, holder.photo_iv, R.drawable.sex_man_default);
                                    } else if (sex == 0) {
                                        loadImage(item.avatar, holder.photo_iv, R.drawable.sex_null);
                                    }
                                }
                            }
                        }

                    });

            holder.name_tv.setText(item.realname);
            holder.address_tv.setText(item.unitname);
            // Cleared first so that a failed parse below leaves the time empty rather than showing
            // earlier text.
            holder.time_tv.setText(null);

            try {
                // updatetime must match the pattern format holds at that moment; null or
                // unparseable text throws, is printed, and leaves time_tv empty. On success
                // applyPattern switches the shared format to the seconds-only pattern, which it
                // keeps for every later parse, and the displayed text has no .SSS part.
                Date d=format.parse(item.updatetime);
                format.applyPattern("yyyy-MM-dd HH:mm:ss");
                holder.time_tv.setText(format.format(d));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.indicate_iv.setImageResource(0);

            // Types 1, 2 and 3 set the label; other types set no text on indicate_tv.
            if (item.type == 1) {
                holder.indicate_tv.setText("我递交的");
            } else if (item.type == 2) {
                holder.indicate_tv.setText("向我索取的");
            } else if (item.type == 3) {
                holder.indicate_tv.setText("收藏我的");
            }

            // 如果是拒绝，显示拒绝图标，点击状态区域显示拒绝理由
            holder.reject_iv.setVisibility(View.GONE);
            holder.state_tip_tv.setVisibility(View.GONE);
            holder.state_rl.setOnClickListener(null);
            // State 2 rows show reject_iv and the tip text, and clicking the state area opens
            // DialogRejectInfo with item.reason; the submit callback does nothing. Other states
            // keep the hidden views and null click handler set just above.
            if (item.state==2){
                holder.reject_iv.setVisibility(View.VISIBLE);
                holder.state_tip_tv.setVisibility(View.VISIBLE);
                holder.state_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogRejectInfo.getInstance("拒绝理由",item.reason,new DialogRejectInfo.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick(String text, boolean auth) {

                            }
                        }).show(((FragmentActivity)context).getSupportFragmentManager(),"tag");

                    }
                });
            }

            holder.state_tv.setText(item.getStateName());
            // getStateColor must return a string that Color.parseColor accepts, or binding throws
            // IllegalArgumentException.
            holder.state_tv.setTextColor(Color.parseColor(item.getStateColor()));
        }
    }
    /**
     * Same signature as ReceivedCardAdapter.OnItemClickedListener, but a separate type.
     */
    public interface OnItemClickedListener{
        void onItemClick(CardReceivedInfo item, int position, long id);
    }

    /**
     * Child views found once in getView; photo_iv is the JumpImageView that also carries the item
     * tag checked by the avatar callback.
     */
    class TaskHolder {
        // loading
        public View loading_container, loading_progressbar;
        public TextView loading_text;
        // content
        public RelativeLayout content_container;
        public JumpImageView photo_iv;
        public TextView state_tv,name_tv,address_tv,time_tv;
        ImageView indicate_iv;
        TextView indicate_tv;
        ImageView reject_iv;
        RelativeLayout state_rl;
        TextView state_tip_tv;
    }
}
