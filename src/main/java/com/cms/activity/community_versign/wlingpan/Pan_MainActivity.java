/*
 * Shows the cloud storage home screen with three areas: personal, public and team. Tapping an area
 * opens FilesDetilinfoActivity and passes the matching area code as the "type" extra. The header's
 * back button closes the screen with a slide-out animation.
 */
package com.cms.activity.community_versign.wlingpan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cms.activity.R;
import com.cms.base.BaseActivity;
import com.cms.base.widget.UIHeaderBarView;

/**
 * description：云盘主界面
 */
public class Pan_MainActivity extends BaseActivity {
    /**
     * The area codes are sent as the "type" extra and compared against these same constants by
     * FilesDetilinfoActivity to pick its title.
     */
    public static final int MY_PLACE = 0;
    public static final int PUBLIC_PLACE = 1;
    public static final int TEAM_PLACE = 2;
    @BindView(R.id.ui_navigation_header)
    UIHeaderBarView uiNavigationHeader;
    @BindView(R.id.tv_myfiles_stored)
    TextView tvMyfilesStored;
    @BindView(R.id.myfiles_linear)
    LinearLayout myfilesLinear;
    @BindView(R.id.public_linear)
    LinearLayout publicLinear;
    @BindView(R.id.tv_team_stored)
    TextView tvTeamStored;
    @BindView(R.id.team_linear)
    LinearLayout teamLinear;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pan_main);
        ButterKnife.bind(this);
        uiNavigationHeader.setOnButtonPrevClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }
        });
    }
    @OnClick({R.id.public_linear, R.id.myfiles_linear, R.id.team_linear})
    public void OnClick(View view) {
        // Stays null for any id not listed, so only the three areas start a screen.
        Class clazz = null;
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.myfiles_linear:
                clazz = FilesDetilinfoActivity.class;
                intent.putExtra("type",MY_PLACE);
                break;
            case R.id.public_linear:
                clazz = FilesDetilinfoActivity.class;
                intent.putExtra("type",PUBLIC_PLACE);
                break;
            case R.id.team_linear:
                clazz = FilesDetilinfoActivity.class;
                intent.putExtra("type",TEAM_PLACE);
                break;
        }
        // Any id outside the three cases skips navigation instead of starting an intent with no
        // target class.
        if (clazz != null) {
            intent.setClass(this, clazz);
            startActivity(intent);
            // The new screen slides in from the right while this one moves half out to the left.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
        }
    }
}
