/*
 * Shows the organization list for either the logged-in user or another user, hosting
 * SeaCompanysFragment in frg_container and adjusting the header to match. The header's next button
 * starts the create-organization flow unless the account has reached its organization limit or the
 * screen is viewing someone else. showCynelinCompanySearchView reuses the list already loaded by
 * the companies fragment to feed a search fragment shown through SeaTopSearch, and onBackPressed
 * closes that search first. The companies fragment calls back through onClickTryBtn to open role
 * selection.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_regist.RegistCreateOrJoinActivity;
import com.cms.activity.sea.fragment.SeaCompanysFragment;
import com.cms.activity.sea.fragment.SeaCynelinSearchRemoteCompanyFragment;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

public class SeaCompanysActivity extends BaseFragmentActivity implements  SeaCompanysFragment.ChangeToTryCompanyFragmentListener{
    private UIHeaderBarView mHeader;
    private int mUserId;
    private String mUserName;
    private int iUserId;
    private FragmentManager fm;
    private SeaCompanysFragment cynelinCompanyFragment;
    private SeaCynelinSearchRemoteCompanyFragment seaCynelinSearchCompanyFragment;
    private SeaTopSearch seaTopSearch;
    private String intentfrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sea_companys);
        
        ViewGroup searchView = (ViewGroup) findViewById(R.id.searchView);
        seaTopSearch = new SeaTopSearch(this, searchView);
        iUserId = XmppManager.getInstance().getUserId();
        
        Intent i = getIntent();
        // Falls back to the logged-in user's id when the extra is absent, so the equality checks
        // below treat a missing extra as viewing one's own organizations.
        mUserId = i.getIntExtra("mUserId", iUserId);
        mUserName = i.getStringExtra("mUserName");
        intentfrom = i.getStringExtra("from");
        seaCynelinSearchCompanyFragment = new SeaCynelinSearchRemoteCompanyFragment();
        Bundle b = new Bundle();
        b.putInt("mUserId", mUserId);
        b.putString("from", intentfrom);
        fm = getSupportFragmentManager();
        cynelinCompanyFragment = new SeaCompanysFragment();
        cynelinCompanyFragment.setArguments(b);
        // Both fragments get the same Bundle instance. showCynelinCompanySearchView later gives the
        // search fragment a new bundle in its place.
        seaCynelinSearchCompanyFragment.setArguments(b);
        FragmentTransaction trans  = fm.beginTransaction();
        trans.add(R.id.frg_container,cynelinCompanyFragment);
        trans.commit();
        
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // A title of just "组织" for one's own list; otherwise mUserName is prefixed to it, which
        // shows "null" if that extra was not supplied.
        if (mUserId == iUserId) {

            mHeader.setTitle("组织");
        } else {
            mHeader.setTitle(mUserName +"的组织");
        }

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                finish();
            }

            @Override
            public void onButtonNextClick(View view) {
                // The create flag comes from the shared application object, so the limit check
                // reflects whatever user detail was last stored there.
                UserInfoImpl uinfo = BaseApplication.getInstance().getSeaUserDetailInfoImpl();
                if(uinfo.isCreateCompanyFull){
                    Toast.makeText(SeaCompanysActivity.this, "禁止创建组织，组织数已达授权上限！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(SeaCompanysActivity.this, RegistCreateOrJoinActivity.class);
                intent.putExtra("title", "创建组织");
                intent.putExtra("intent_from", "RegistSuccessActivity");
                startActivity(intent);
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });
        // Creating an organization is hidden when viewing another user's organizations or when
        // opened from the personal center; otherwise the next button keeps its default visibility.
        if(mUserId != iUserId || (intentfrom!=null&&"seaPersonalCenterFragment".equals(intentfrom))){
            mHeader.setButtonNextVisible(false);
        }

    }

    /**
     * Builds a fresh argument bundle on each call, so the search fragment receives the companies
     * fragment's list as it stands when search is opened, not as it was in onCreate.
     */
    public void showCynelinCompanySearchView(){
        Bundle b = new Bundle();
        b.putSerializable("companyInfoList", cynelinCompanyFragment.getCompanyInfoList());
        b.putBoolean("isFamliyUser", false);
        b.putString("from", intentfrom);
        seaCynelinSearchCompanyFragment.setArguments(b);
        seaTopSearch.setOnTopSearch(seaCynelinSearchCompanyFragment);
        seaTopSearch.showSearchView();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search overlay and keeps the activity; only a second back,
        // with search hidden, leaves the screen.
        if(seaTopSearch.isVisible()){
            seaTopSearch.dimissSearchView();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClickTryBtn() {
        Intent intent = new Intent(this, SeaCompanySelectRoleActivity.class);
        // Sends the logged-in user's id rather than mUserId, though mUserName is still the name
        // from the incoming intent.
        intent.putExtra("mUserId", iUserId);
        intent.putExtra("mUserName", mUserName);
        startActivity(intent);
    }

}
