/*
 * Backs a selectable list of people from an organization, keeping a full source list apart from
 * the rows the base adapter shows. setPersonList fills that source list, and getPersonList narrows
 * it to one department with duplicate users removed. fillView binds each row, and a row whose user
 * id is -99 works as a toggle that either loads child-organization people through
 * LoadChildOrgUsersTask or removes them again. Checked state lives in a list of user ids supplied
 * by the caller, which selectedUser and selectAll change in place. The two comparators order
 * people by pinyin or by role level.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.tasks.LoadChildOrgUsersTask;
import com.cms.common.LogUtil;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SelectPersonNewAdapter extends BaseAdapter<PersonInfo, SelectPersonNewAdapter.PersonHolder> {
  private static final String TAG = LogUtil.makeLogTag(SelectPersonNewAdapter.class);
  /**
   * When positive, setPersonList replaces the shown rows with this department's people; at its
   * starting value of 0 the shown rows are left as they are.
   */
  private int filterDepartId = 0;
  private ImageFetcher imageFetcher = null;
  /**
   * Unfiltered copy of the people passed to setPersonList; getPersonList reads from here, not from
   * the shown rows.
   */
  private final List<PersonInfo> sourceList = new ArrayList<PersonInfo>();
  private Drawable defaultAvator = null;
  private Drawable defaultAvatorMan = null;
  private Drawable defaultAvatorWoman = null;
  /**
   * Id of the logged-in user, read once at construction; fillView colours that user's row
   * orange-red.
   */
  private final int iSelfId = XmppManager.getInstance().getUserId();
  /**
   * Ids of checked people, owned by the caller and changed in place, so the caller's list always
   * reflects the current selection.
   */
  private List<Integer> selectedUsers;

  public int currentDepartId;
  private LoadChildOrgUsersTask loadChildOrgUsersTask;
  private LoadChildUsers loadChildUsers;
  /**
   * Collects every batch of child-organization people added to the shown rows, so the toggle row
   * can remove exactly those rows again.
   */
  public List<PersonInfo> childPersons = new ArrayList<PersonInfo>();
  /**
   * Scratch set used by getPersonList to drop repeated user ids; it is cleared at the start of
   * each call.
   */
  HashSet<Integer> mainUseridSet = new HashSet<Integer>();
  public int level = 0;
  private Drawable defaultNull;
  private int nameColor;
  private int dutyColor;
  /**
   * Whether child-organization people are currently shown; the toggle row's click handler flips
   * it, and its label follows it.
   */
  public boolean isOpenChildPerson;
  public String userIds;
  private List<Integer> exceptUsers;
  boolean yueji = false;

  public void setUserIds(String userIds) {
    this.userIds = userIds;
  }

  public SelectPersonNewAdapter(FragmentActivity context, final int imageSize) {
    this(context, imageSize, imageSize);
  }

  public void setExceptUsers(List<Integer> exceptUsers) {
    this.exceptUsers = exceptUsers;
  }

  public SelectPersonNewAdapter(FragmentActivity context, final int imageWidth, final int imageHeight) {
    super(context);

    imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
    defaultAvator = context.getResources().getDrawable(R.drawable.sex_man_default);
    defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
    defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
    defaultNull = context.getResources().getDrawable(R.drawable.sex_null);

    nameColor = mContext.getResources().getColor(R.color.abc_text_black_color2);
    dutyColor = mContext.getResources().getColor(R.color.abc_text_gray_color);

    // Runs when a child-organization load finishes: people whose id is in exceptUsers are dropped,
    // the rest go into both childPersons and the shown rows, and the list is refreshed; exceptions
    // are printed rather than thrown.
    loadChildOrgUsersTask = new LoadChildOrgUsersTask(context, new LoadChildOrgUsersTask.OnLoadFinishListener() {
      @Override
      public void onLoadFinish(List<PersonInfo> infos) {
        try {
          List<PersonInfo> list = new ArrayList<PersonInfo>();
          if (exceptUsers != null && exceptUsers.size() != 0) {
            for (PersonInfo personInfo : infos) {
              if (!exceptUsers.contains(personInfo.getUserId()))
                list.add(personInfo);
            }
          } else {
            list = infos;
          }
          childPersons.addAll(list);
          addAll(list);
          notifyDataSetChanged();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  public void setYueji(boolean yueji) {
    this.yueji = yueji;
  }

  /**
   * The task receives userIds, currentDepartId, level and yueji on every call, so these must be
   * set first; the results arrive in the listener built in the constructor.
   */
  public void loadChildUsers() {
    loadChildOrgUsersTask.setUserIds(userIds);
    loadChildOrgUsersTask.loadUsers(0, currentDepartId, 2, level,yueji);
  }

  public List<PersonInfo> getSourceList() {
    return sourceList;
  }

  /**
   * A null list leaves sourceList empty.
   */
  public void setPersonList(List<PersonInfo> list) {
    sourceList.clear();
    if (list != null) {
      sourceList.addAll(list);
    }

    if (filterDepartId > 0) {
      setList(getPersonList(filterDepartId));
    }
  }

  /**
   * Keeps only the first entry for each user id. For example, source [A(id 5, dept 3), B(id 5,
   * dept 3), C(id 6, dept 4)] with departId 3 gives [A].
   */
  public List<PersonInfo> getPersonList(int departId) {
    mainUseridSet.clear();
    List<PersonInfo> list = new ArrayList<PersonInfo>();
    for (final PersonInfo person : sourceList) {
      if (person.getDepartId() == departId && !mainUseridSet.contains(person.getUserId())) {
        mainUseridSet.add(person.getUserId());
        list.add(person);
      }

    }

    return list;
  }

  @Override
  protected View getView(int position) {
    View view = null;

    // A fresh view is inflated on each call, and its child views are looked up once and stored as
    // the tag for fillView.
    view = mInflater.inflate(R.layout.select_org_listview_personal_new, null);

    final PersonHolder holder = new PersonHolder();
    holder.iv_person_avator = (ImageView) view.findViewById(R.id.iv_person_avator);
    holder.tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
    holder.tv_person_role = (TextView) view.findViewById(R.id.tv_person_role);
    holder.iv_selected = (CheckBox) view.findViewById(R.id.iv_selected);
    holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
    holder.child_person_open_btn = (TextView) view.findViewById(R.id.child_person_open_btn);
    holder.person_container_rl = (RelativeLayout) view.findViewById(R.id.person_container_rl);
    holder.child_person_container_rl = (RelativeLayout) view.findViewById(R.id.child_person_container_rl);
    view.setTag(holder);
    return view;
  }

  public void setLoadChildUsers(LoadChildUsers loadChildUsers) {
    this.loadChildUsers = loadChildUsers;
  }

  @Override
  protected void fillView(PersonHolder holder, PersonInfo info, int position) {
    // Visibility and background are reset on every bind, because the same view may have been shown
    // as the toggle row before.
    holder.person_container_rl.setVisibility(View.VISIBLE);
    holder.person_container_rl.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
    holder.child_person_container_rl.setVisibility(View.GONE);
    // The dutyColor field is reset here because binding the user's own row sets it to orange-red;
    // without this reset, later rows would keep that colour.
    dutyColor = mContext.getResources().getColor(R.color.abc_text_black_color6);
    // 用户id为-99的项是展开/收起下级人员的按钮行
    if (info.getUserId() == -99) {
      holder.person_container_rl.setVisibility(View.GONE);
      holder.child_person_container_rl.setVisibility(View.VISIBLE);
      holder.child_person_open_btn.setText(isOpenChildPerson ? "关闭全部人员" : "查看全部人员");
      holder.child_person_container_rl.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (isOpenChildPerson && childPersons != null) {
            isOpenChildPerson = false;
            removeAll(childPersons);
            notifyDataSetChanged();
          } else {
            isOpenChildPerson = true;
            loadChildUsers();
          }

        }
      });
    }

    // A local copy, so the own-row colour never changes the field used for other rows.
    int nameColor = this.nameColor;
    if (info.getUserId() == iSelfId) {
      nameColor = mContext.getResources().getColor(R.color.orange_red);
      dutyColor = nameColor;
    }
    holder.tv_person_name.setTextColor(nameColor);
    holder.tv_person_role.setTextColor(dutyColor);
    holder.tv_person_name.setText(info.getUserName());
    holder.tv_person_role.setText(info.getRoleName());
    if (!Util.isNullOrEmpty(info.getDepartName())) {
      holder.tv_person_role.setText(info.getRoleName() + "(" + info.getDepartName() + ")");
    }

    // Sex 2 selects the woman drawable, 1 the man drawable, and any other value the neutral one.
    if (info.getSex() == 2) {
      defaultAvator = defaultAvatorWoman;
    } else if (info.getSex() == 1) {
      defaultAvator = defaultAvatorMan;
    } else {
      defaultAvator = defaultNull;
    }

    // With a blank avatar, the default for the person's sex is shown, greyed by
    // Util.convertoGrayImage unless online is 1. Otherwise ".90.png" is appended to the avatar
    // path and the image is fetched with the sex and online state.
    if (info.getAvator() == null || info.getAvator().trim().equals("")) {
      if (info.getSex() == 2) {
        holder.iv_person_avator.setImageDrawable(info.getOnline() != 1 ? Util.convertoGrayImage(defaultAvatorWoman) : defaultAvatorWoman);
      } else if (info.getSex() == 1) {
        holder.iv_person_avator.setImageDrawable(info.getOnline() != 1 ? Util.convertoGrayImage(defaultAvatorMan) : defaultAvatorMan);
      } else {
        holder.iv_person_avator.setImageDrawable(info.getOnline() != 1 ? Util.convertoGrayImage(defaultNull) : defaultNull);


      }
    } else {
      loadUserImageHeader(info.getAvator() + ".90.png", holder.iv_person_avator, info.getSex(), info.getOnline() == 1);
    }

    // Cleared first so a bound view never keeps an earlier row's tick.
    holder.iv_selected.setChecked(false);
    if (selectedUsers != null && selectedUsers.contains(info.getUserId())) {
      holder.iv_selected.setChecked(true);
    }

    // The sex icon is hidden for any sex value other than 1 or 2.
    holder.iv_sex.setVisibility(View.VISIBLE);
    if (info.getSex() == 1) {
      holder.iv_sex.setImageResource(R.drawable.nan);
    } else if (info.getSex() == 2) {
      holder.iv_sex.setImageResource(R.drawable.nv);
    } else {
      holder.iv_sex.setVisibility(View.GONE);
    }
  }

  class PersonHolder {
    RelativeLayout person_container_rl;
    RelativeLayout child_person_container_rl;
    ImageView iv_person_avator;
    TextView tv_person_name;
    TextView tv_person_role;
    CheckBox iv_selected;
    ImageView iv_sex;
    TextView child_person_open_btn;
  }


  public List<Integer> getSelectedUsers() {
    return selectedUsers;
  }

  public void setSelectedUsers(List<Integer> selectedUsers) {
    this.selectedUsers = selectedUsers;
  }

  /**
   * Toggles one id and does nothing while selectedUsers is null. With [4, 7], id 7 gives [4] and
   * id 9 gives [4, 7, 9]. Integer.valueOf makes remove match by value, not by index.
   */
  public void selectedUser(PersonInfo info) {
    if (selectedUsers != null) {
      if (selectedUsers.contains(info.getUserId())) {
        selectedUsers.remove(Integer.valueOf(info.getUserId()));
      } else {
        selectedUsers.add(info.getUserId());
      }
      notifyDataSetChanged();
    }
  }

  /**
   * Checking adds each shown person's id that is not already present. Unchecking clears every id,
   * including ids of people not shown. Either way, the shown people are returned as an array.
   */
  public PersonInfo[] selectAll(boolean ischecked) {
    List<PersonInfo> infos = getList();
    if (ischecked) {
      if (infos != null) {
        for (PersonInfo info : infos) {
          if (!selectedUsers.contains(info.getUserId())) {
            selectedUsers.add(info.getUserId());
          }
        }
      }

    } else {
      selectedUsers.clear();
    }

    notifyDataSetChanged();

    return infos.toArray(new PersonInfo[infos.size()]);
  }

  public interface LoadChildUsers {
    void loadChilds();
  }

  /**
   * Null persons compare equal, and a null pinyin sorts before a non-null one. For example, lhs
   * with no pinyin against rhs "li" gives -1; otherwise pinyin strings are compared directly.
   */
  public static class PersonListNameComparator implements Comparator<PersonInfo> {
    @Override
    public int compare(PersonInfo lhs, PersonInfo rhs) {
      // 任一参数为空，则默认相等
      if (lhs == null || rhs == null) {
        return 0;
      }
      String lhsPy = lhs.getPinYin();
      String rhsPy = rhs.getPinYin();

      // 两个都不为空
      if (lhsPy != null && rhsPy != null) {
        return lhsPy.compareTo(rhsPy);
      }
      // 拼音为空的排在前面
      else if (lhsPy == null && rhsPy != null) {
        return -1;
      } else if (lhsPy != null && rhsPy == null) {
        return 1;
      }

      return 0;
    }
  }

  /**
   * A lower roleLevel sorts first, so levels 2 against 5 give -1. When levels tie, pinyin decides
   * if both are present, otherwise user names are compared; for example, at level 3, "wang"
   * against "li" gives a positive result.
   */
  public static class PersonListLevelComparator implements Comparator<PersonInfo> {
    @Override
    public int compare(PersonInfo l, PersonInfo r) {
      int i = 0;

      if (l.getRoleLevel() < r.getRoleLevel()) {
        i = -1;
      } else if (l.getRoleLevel() > r.getRoleLevel()) {
        i = 1;
      } else {// 若等级相同
        // 任一参数为空，则默认相等
        if (l == null || r == null) {
          return 0;
        }
        String lhsPy = l.getPinYin();
        String rhsPy = r.getPinYin();
        // 两个都不为空
        if (lhsPy != null && rhsPy != null) {
          return lhsPy.compareTo(rhsPy);
        } else {
          String lu = l.getUserName();
          String ru = r.getUserName();
          return lu.compareTo(ru);
        }
      }

      return i;
    }
  }
}
