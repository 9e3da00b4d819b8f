/*
 * Shows the user's organizations as a paged list fetched from the server, with one reused sentinel
 * row at the end that acts as the "load more" footer. Row taps and per-row state buttons branch on
 * expiry and apply state. Expired rows get a dialog, and approved active rows run the Login task,
 * which makes sure the XMPP session is up and then hands off to EnterSelectCompany. Rows that can
 * still be applied for open the apply screen, whose broadcast later updates that row's state. The
 * fields isLoading, page and noMore are shared by every loading path, to stop overlapping requests
 * and requests past the last page.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.activity_regist.RegistCreateOrJoinActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.SeaApplyIntoCompanyActivity;
import com.cms.activity.sea.SeaCompanyDetailActivity;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.adapter.SeaCynelinCompanyAdapter;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.tasks.LoginProcess;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent4;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.CompanyInfoBean;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeaCynelinCompanyFragment extends SeaBaseFragment {
	private static final String preference_key = "NO_ALERT_CREATE_ORG_PREFER";
	private Context context;
	private ImageView ivOperationGuide2, ad_company_img;
	private LinearLayout guideContainer2;
	/**
	 * When false, list row taps return at once; the state buttons, search bar and other views
	 * ignore this flag.
	 */
	private boolean clickEnable = true;

	public void setClickEnable(boolean setClickEnable) {
		this.clickEnable = setClickEnable;
	}

	/**
	 * Taken from the XMPP session when the fragment is created and sent as the userId parameter of
	 * every list request.
	 */
	private int iUserId;
	private PullToRefreshListView listView;
	private GetCompanyInfo selectedMenu;
	private SeaCynelinCompanyAdapter itemAdapter;
	private RelativeLayout empty_company_rl;
	private Button create_org_iv;
	private View seache_lay;

	TextView empty_tipnew_tv;
	private TextView try_tv, no_alert_tv;
	private CProgressDialog dialog;
	private SetSelectCompanyTask setSelectCompanyTask;
	private EnterSelectCompany enterSelectCompany;

	private int mUserId;
	private boolean isFamliyUser;
	private String shareFrom;

	/**
	 * Relative path handed to NetManager.get together with the paging parameters.
	 */
	private String url = "/api/loginapi/CompanyList";
	String TAG = "SeaCynelinCompanyFragment";

	/**
	 * Set when the first page is requested and cleared in onPause, so the next time the fragment
	 * is shown or its view is created it reloads from page 1.
	 */
	private boolean isVisible;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is already set here because onAttach runs before onCreate.
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
		// The fragment must be created with an arguments Bundle, otherwise the reads below throw.
		Bundle i = getArguments();
		isFamliyUser = i.getBoolean("isFamliyUser", false);

		iUserId = XmppManager.getInstance().getUserId();
		mUserId = i.getInt("mUserId", iUserId);

		// The same instance is appended after every page and removed by reference before the next
		// page is added, so the footer text and state always live on this one object.
		loadingItem = new GetCompanyInfo();
		loadingItem.viewType = 2;

		// After Login succeeds, this object does the actual switch into the chosen organization;
		// on finish it closes the host activity, on error it shows a toast.
		enterSelectCompany = new EnterSelectCompany(context);
		enterSelectCompany.setOnEnterCompanyFinishListener(new EnterSelectCompany.OnEnterCompanyFinishListener() {
			@Override
			public void onFinish() {
				getActivity().finish();
			}
		});
		enterSelectCompany.setOnEnterCompanyErrorListener(new EnterSelectCompany.OnEnterCompanyErrorListener() {

			@Override
			public void error() {
				Toast.makeText(context, "进入组织失败", Toast.LENGTH_SHORT).show();

			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so that onCreate and every listener can use it.
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_selectcompany_list,
				null);
		initView(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Covers the case where the fragment is already visible when its view is built, so the
		// visibility hint alone would not trigger the first load.
		if (!isVisible) {
			onViewVisiable();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onAttach, when context is still null; in that case
		// onViewCreated does the load instead.
		if (getUserVisibleHint() && !isVisible && context != null) {
			onViewVisiable();
		}
	}

	private void onViewVisiable() {
		isVisible = true;
		loadCompanys("down");
	}

	@Override
	public void onPause() {
		isVisible = false;
		super.onPause();
	}

	private RelativeLayout listview_rl;
	private ProgressBar loading_progressbar;

	private void initView(View view) {
		listview_rl = (RelativeLayout) view.findViewById(R.id.listview_rl);
		guideContainer2 = (LinearLayout) view.findViewById(R.id.guideContainer2);
		ivOperationGuide2 = (ImageView) view.findViewById(R.id.ivOperationGuide2);

		empty_company_rl = (RelativeLayout) view.findViewById(R.id.empty_company_rl);
		empty_company_rl.setVisibility(View.GONE);
		empty_tipnew_tv = (TextView) view.findViewById(R.id.empty_tipnew_tv);
		empty_tipnew_tv.setVisibility(View.GONE);
		create_org_iv = (Button) view.findViewById(R.id.create_org_iv);
		no_alert_tv = (TextView) view.findViewById(R.id.no_alert_tv);
		loading_progressbar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
		try_tv = (TextView) view.findViewById(R.id.try_tv);
		ad_company_img = (ImageView) view.findViewById(R.id.ad_company_img);
		seache_lay = view.findViewById(R.id.seache_lay);

		itemAdapter = new SeaCynelinCompanyAdapter(context);
		listView = (PullToRefreshListView) view.findViewById(R.id.textview_alert_text);
		// Pulling stays off until the first response finishes; NetCallback.onFinish then switches
		// to PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(itemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickEnable == false) {
					return;
				}
				// the pull-to-refresh header occupies position 0
				selectedMenu = itemAdapter.getItem(position - 1);
				// A viewType 1 row opens the host's search view; the host must be a
				// SeaMainActivity or the cast fails.
				if (selectedMenu.viewType == 1) {
					((SeaMainActivity) context).showCynelinCompanySearchView();
				} else {
					// Expiry is checked first and returns, so an expired row never reaches the
					// apply-type branches.
					if (selectedMenu.getExpiredtime() == 1) {
						String phone = getResources().getString(R.string.str_company_services_phone);
						DialogAlertTitleWithContent.getInstance("提示", "组织" + selectedMenu.getCompanyname() + "授权已过期，如要继续使用，请咨询客服"
								+ phone, new DialogAlertTitleWithContent.OnSubmitClickListener() {

							@Override
							public void onSubmitClick() {
							}
						}).show(SeaCynelinCompanyFragment.this.getChildFragmentManager(), "DialogFragmentChat");
						return;
					}
					if (selectedMenu.seaapplytype == 1) {

						// Only active rows start a login; any earlier Login still running is
						// cancelled so that just one ends up entering a company.
						if (selectedMenu.getActive() == 1) {
						if (loginTask != null) {
							loginTask.cancel(true);
						}
						loginTask = new Login();
						loginTask.info = selectedMenu;
						loginTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
					} else if (selectedMenu.seaapplytype == 2) {
						DialogAlertTitleWithContent.getInstance("提示", "该组织审核中", new DialogAlertTitleWithContent.OnSubmitClickListener() {

							@Override
							public void onSubmitClick() {
							}
						}).show(SeaCynelinCompanyFragment.this.getChildFragmentManager(), "DialogFragmentChat");
					} else if (selectedMenu.seaapplytype == 3) {
						// The adapter index and this fragment's tag travel with the row into the
						// apply screen, so the refresh broadcast below can find the same row
						// again.
						selectedMenu.itemPosition = position - 1;
						selectedMenu.intentFrom = "SeaCynelinCompanyFragment";
						Intent i = new Intent(context, SeaApplyIntoCompanyActivity.class);
						i.putExtra("companyInfo", selectedMenu);
						startActivity(i);
					}
				}
			}
		});
		List<String> actions = new ArrayList<String>();
		actions.add("com.cms.sea.ACTION_REFRESH_COMPANY_STATE");

		new MsgReceiver(context, new MsgReceiver.OnMsgReceivedListener() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.cms.sea.ACTION_REFRESH_COMPANY_STATE")) {
					GetCompanyInfo companyInfo = (GetCompanyInfo) intent.getSerializableExtra("extraData");
					// Broadcasts from other screens carry a different intentFrom and are ignored
					// here.
					if (companyInfo.intentFrom != null
							&& "SeaCynelinCompanyFragment".equals(companyInfo.intentFrom)) {
						try {
							// itemPosition is an adapter index; if the list was reloaded meanwhile
							// and the index is out of range, the exception is caught and the row
							// stays as it is.
							GetCompanyInfo t = itemAdapter.getItem(companyInfo.itemPosition);
							t.seaapplytype = companyInfo.seaapplytype;

							itemAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).regist(actions);

		create_org_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RegistCreateOrJoinActivity.class);
				intent.putExtra("intent_from", "SeaCynelinCompanyFragment");
				intent.putExtra("title", "创建组织");
				startActivity(intent);
			}
		});

		itemAdapter.setOnEnterButtonClickListener(new SeaCynelinCompanyAdapter.OnEnterButtonClickListener() {

			@Override
			public void onIvClick(int position, GetCompanyInfo info) {
				// The adapter passes a plain adapter index, so unlike onItemClick there is no
				// header offset to subtract.
				GetCompanyInfo item = itemAdapter.getItem(position);
				Intent intent = new Intent(context, SeaCompanyDetailActivity.class);
				intent.putExtra("companyInfo", item);
				intent.putExtra("userId", XmppManager.getInstance().getUserId());
				intent.putExtra("isFamliyUser", isFamliyUser);
				startActivity(intent);
			}
		});

		itemAdapter.setOnStateButtonClickListener(new SeaCynelinCompanyAdapter.OnStateButtonClickListener() {
			@Override
			public void onClick(int position, GetCompanyInfo info) {
				GetCompanyInfo item = itemAdapter.getItem(position);
				if (item.getExpiredtime() == 1) {
					String phone = getResources().getString(R.string.str_company_services_phone);
					DialogAlertTitleWithContent
							.getInstance("提示", "组织" + item.getCompanyname() + "授权已过期，如要继续使用，请咨询客服" + phone,
									new DialogAlertTitleWithContent.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
										}
									}).show(SeaCynelinCompanyFragment.this.getChildFragmentManager(), "DialogFragmentChat");
				} else {
					// The apply state comes from the callback's info, while the expiry and active
					// checks use the adapter item at the same position.
					if (info.seaapplytype == 1) {
						if (item.getActive() == 1) {
						// Only this button path stores the default page before logging in; a row
						// tap goes straight to Login.
						setDefaultCompanyPage();
						if (loginTask != null) {
							loginTask.cancel(true);
						}
						loginTask = new Login();
						loginTask.info = info;
						loginTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
					} else if (info.seaapplytype == 2) {

					} else if (info.seaapplytype == 3) {
						info.itemPosition = position;
						info.intentFrom = "SeaCynelinCompanyFragment";
						Intent i = new Intent(context, SeaApplyIntoCompanyActivity.class);
						i.putExtra("companyInfo", info);
						startActivity(i);
					}
				}
			}
		});
		// The host activity must implement ChangeToTryCompanyFragmentListener, or the cast in the
		// click handler throws.
		try_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ChangeToTryCompanyFragmentListener) getActivity()).onClickTryBtn();
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// If a load is already running, the refresh indicator is closed right away so it
				// does not hang; the running request refreshes the list.
				if (!isLoading) {
					loadCompanys("down");
				} else {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					loadCompanys("up");
				} else {
					listView.onRefreshComplete();
				}

			}
		});

		// Reaching the last row, tapping the footer button and pulling up all request the next
		// page; each checks isLoading, and loadCompanys also checks noMore.
		setListOnLastItemVisibleListener();

		setProgressBarClickListener();

		ad_company_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				List<GetCompanyInfo> list = itemAdapter.getList();
				boolean isJoin = false;

				// If a loaded row already has rootid 9811, the app switches to it directly;
				// otherwise it asks the user to confirm and runs Login with a bare GetCompanyInfo
				// that carries only that rootid.
				for (GetCompanyInfo info : list) {
					if (9811 == info.getRootid()) {
						isJoin = true;
						selectedMenu = info;
						break;
					}
				}
				if (isJoin) {
					// Any earlier progress dialog is dismissed before the shared field is
					// replaced, so it does not stay on screen.
					if (dialog != null)
						dialog.dismiss();
					dialog = new CProgressDialog(context);
					dialog.setMsg("正在执行操作...");
					dialog.show();
					setSelectCompany(selectedMenu.rootid, selectedMenu);
				} else {
					DialogTitleWithContent4.getInstance("提示",
							"您将要以访客的身份加入\n\"示范联合会\"", "加入",
							new DialogTitleWithContent4.OnSubmitClickListener() {

								@Override
								public void onSubmitClick() {
									GetCompanyInfo info = new GetCompanyInfo();
									info.setRootid(9811);
									if (loginTask != null) {
										loginTask.cancel(true);
									}
									loginTask = new Login();
									loginTask.info = info;
									loginTask
											.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

								}
							}, new DialogTitleWithContent4.OnCancleClickListener() {

								@Override
								public void onCancleClick() {
								}
							}).show(getFragmentManager(), "");
				}
			}
		});
		seache_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((SeaMainActivity) context).showCynelinCompanySearchView();
			}
		});
	}

	private void setProgressBarClickListener() {
		itemAdapter
				.setLoadingBtnClickListener(new RequestStateAdapter.OnLoadingBtnClickListener() {

					@Override
					public void onLoadingBtnClick() {
						if (!isLoading) {
							loadCompanys("up");
						}
					}
				});
	}

	private void setListOnLastItemVisibleListener() {
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!isLoading) {
					loadCompanys("up");
				}
			}
		});
	}

	/**
	 * Runs SetSelectCompanyTask on the thread pool. On success it restarts MainActivity with
	 * changedCompany set and closes the host, but skips this if the fragment is detached. On
	 * failure it dismisses the progress dialog and shows a toast.
	 */
	public void setSelectCompany(int rootId, GetCompanyInfo info) {

		setSelectCompanyTask = new SetSelectCompanyTask(context, rootId, info,
				false);
		setSelectCompanyTask
				.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {

					@Override
					public void onSuccess() {
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent intent = new Intent(context, MainActivity.class);
						intent.putExtra("needRelogin", false);
						intent.putExtra("changedCompany", true);
						if (getActivity() == null) {
							return;
						}
						startActivity(intent);
						getActivity().finish();
					}

					@Override
					public void onFail(String result) {
						if (dialog != null)
							dialog.dismiss();
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
					}
				});
		setSelectCompanyTask
				.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	public ArrayList<GetCompanyInfo> getCompanyInfoList() {
		// The cast requires the adapter's getList to return an ArrayList; after a load, the list's
		// last element is the loadingItem footer, not an organization.
		return (ArrayList<GetCompanyInfo>) itemAdapter.getList();
	}

	public interface ChangeToTryCompanyFragmentListener {
		void onClickTryBtn();
	}

	public interface OnHeaderLastButtonDisplayListener {
		void onHeaderLastButtonDisplay(boolean isDisplayed);
	}

	private SharedPreferencesUtils sharedPrefsUtils;
	Login loginTask;

	/**
	 * Returns 1 when the XMPP session is usable, either because it already was or because
	 * LoginProcess succeeded, and 0 otherwise. onPostExecute then enters info's organization or
	 * shows a connection toast. It reuses the fragment's shared dialog field.
	 */
	private class Login extends AsyncTask<Void, Void, Integer> {
		LoginProcess loginProcess;
		public GetCompanyInfo info;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context);
			dialog.setMsg("正在执行操作...");
			dialog.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null)
				dialog.dismiss();
			if (result == 1) {
				enterSelectCompany.setSelectCompany(info.getRootid(), info);
			} else {
				Toast.makeText(context, "无法连接到服务器", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// An already connected and authenticated session skips the login and counts as
			// success.
			if (!xm.isConnected() || !xm.isAuthenticated()) {
				Log.i(SeaCynelinCompanyFragment.class.getSimpleName(), "doLogin()....");
				loginProcess = new LoginProcess(context);
				boolean loginSuccess = loginProcess.processLogin();
				if (loginSuccess) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 1;
			}
		}

	}


	/**
	 * Writes default_page into a preferences file named after the current user id; commit writes
	 * synchronously on the calling thread.
	 */
	private void setDefaultCompanyPage() {
		SharedPreferences sharePre = context.getSharedPreferences(
				"" + XmppManager.getInstance().getUserId(), Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = sharePre.edit();
		try {
			edit.putInt("default_page", 3);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private boolean isLoading;
	private GetCompanyInfo loadingItem;
	/**
	 * page is 1-based and is sent with pagesize; noMore blocks further "up" loads until a "down"
	 * load resets it.
	 */
	int pageSize = 10;
	int page = 1;
	boolean noMore = false;
	/**
	 * Keeps the pull type of its request so the response knows whether to replace the list or
	 * append to it.
	 */
	private class NetCallback extends StringCallback {
		private final String pullType;

		NetCallback(String pullType) {
			this.pullType = pullType;
		}

		@Override
		public void onSuccess(Response<String> response) {
			final NetManager.JSONResult result = new NetManager.JSONResult(response.body());

			// Any non-negative result code is treated as success; a negative one only shows a
			// toast and leaves the list unchanged.
			if (result.getResult() >= 0) {
				JSONArray ja = result.getJSONArrayData("Data");
				// The total number of records on the server, read under the key exactly as the
				// server spells it.
				int totalCount = result.getIntValue("RecoedCount");
				if (ja != null && ja.size() > 0) {
					Activity activity = SeaCynelinCompanyFragment.this.getActivity();
					if (activity instanceof SeaMainActivity) {
						((SeaMainActivity) activity).changeHeaderButtonVisiable(true);
					}
					// A pinned rootid from preferences moves the matching row to the front; a
					// value of -1 or 0 pins nothing. Rows without a companyno are dropped, but the
					// pinned row is kept either way. For example, rows A(5), B(7, pinned) and C(no
					// companyno) become [B, A].
					int rootid = sharedPrefsUtils.getParam("toplistrootid", -1);

					ArrayList<CompanyInfoBean> rs = (ArrayList<CompanyInfoBean>) JSON.parseArray(JSON.toJSONString(ja), CompanyInfoBean.class);
					GetCompanyInfo first = null;
					List<GetCompanyInfo> result2 = new ArrayList<GetCompanyInfo>();
					for(CompanyInfoBean cinfo:rs){
						GetCompanyInfo info = cinfo.convertTo();
						if (info.getRootid() == rootid && rootid > 0) {
							first = info;
						} else if (!Util.isNullOrEmpty(info.companyno)) {
							result2.add(info);
						}
					}

					if(first!=null){
						result2.add(0, first);
					}
					// Only the first page updates isCreateCompanyFull (cancreate 0 means full),
					// creating the shared user info object if it is missing.
					if (page == 1) {
						int cancreate = result.getIntValue("cancreate");
						UserInfoImpl uinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
						if (uinfo == null) {
							uinfo = new UserInfoImpl();
							BaseApplication.getInstance().setSeaUserDetailInfoImpl(uinfo);
						}
						uinfo.isCreateCompanyFull = cancreate == 0;
					}
					// A "down" load replaces everything; an "up" load removes the old footer so
					// that it can be added again after the new rows.
					if (pullType.equals("down")) {
						itemAdapter.clear();
					} else {
						itemAdapter.remove(loadingItem);
					}
					loadingItem.loadingState = -1;
					result2.add(loadingItem);
					itemAdapter.addAll(result2);
					itemAdapter.setCheckedItem(rootid);

					// The count includes the footer, hence the minus one. With totalCount 25,
					// after three pages there are 25 company rows plus the footer: 26 - 1 = 25 >=
					// 25, so noMore is set.
					int count = itemAdapter.getCount();
					if ((count - 1) >= totalCount) {
						loadingItem.loadingText = getResources().getString(R.string.list_nomore);
						noMore = true;
					} else {
						loadingItem.loadingText = "点击加载更多";
					}
					itemAdapter.notifyDataSetChanged();

					// The page advances only when the raw array held at least 9 entries; otherwise
					// the next "up" load asks for the same page again.
					if (ja.size() >= 9) {
						page++;
					}
					// result2 includes the footer, so 10 kept rows give 11 and paging continues;
					// if filtering leaves 9 or fewer rows, the size is under 10 and noMore is set.
					if (result2.size() < 10) {
						noMore = true;
					}
				} else if (totalCount == 0) {
					itemAdapter.clear();
					loadingItem.loadingText = getResources().getString(R.string.list_nomore);
					itemAdapter.notifyDataSetChanged();
				} else {
					loadingItem.loadingText = "已无更多数据";
					itemAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(context, "获取组织失败", Toast.LENGTH_SHORT)
						.show();
			}


		}

		@Override
		public void onFinish() {
			isLoading = false;
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			loading_progressbar.setVisibility(View.GONE);
			listView.onRefreshComplete();
			// The count drops to zero only after a clear, or before any page has loaded; the tip
			// then switches to a network message when no connection is available.
			if (itemAdapter.getCount() <= 0) {
				empty_tipnew_tv.setVisibility(View.VISIBLE);
				try {
					if (!Util.isNetworkAvailable())
						empty_tipnew_tv.setText("网络异常，请检查网络并刷新列表");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				empty_tipnew_tv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A "down" load restarts at page 1 and clears noMore. An "up" load is skipped once noMore is
	 * set, and otherwise shows loading text in the footer. isLoading is set before the request and
	 * cleared in NetCallback.onFinish.
	 */
	private void loadCompanys(String pullType) {
		if (pullType.equals("down")) {
			page = 1;
			noMore = false;
		} else {
			if (noMore) {
				return;
			} else {
				loadingItem.loadingText = "正在加载...";
				itemAdapter.notifyDataSetChanged();
			}
		}
		isLoading = true;
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", "" + iUserId);
		params.put("page", "" + page);
		params.put("pagesize", "" + pageSize);
		NetManager netManager = new NetManager(getActivity());
		netManager.get(TAG, url, params, new NetCallback(pullType));
	}
}
