/*
 * Shows four entries for adding a friend and routes each tap in onClick. The search entry starts
 * no screen; it asks the host to show its search view and does nothing when the host is not a
 * SeaAddFriendActivity. The other three each start a screen, the phone contacts, the search for
 * other users or the QR scanner, with the same slide-in-from-right animation.
 */
package com.cms.activity.sea.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.activity.sea.SeaAddFriendActivity;
import com.cms.activity.sea.SeaCynelinUserSeniorSearchActivity;
import com.cms.activity.sea.SeaPhoneFriendsActivity;
import com.cms.base.qrcode.CaptureActivity;

/**
 * The ways of adding a friend: the search bar (opens the host's search), the phone's contacts,
 * other users by conditions, and scanning a QR code.
 */
public class SeaAddFriendsFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_add_friends, container, false);
		view.findViewById(R.id.add_friend_search_tv).setOnClickListener(this);
		view.findViewById(R.id.add_friend_phone_tv).setOnClickListener(this);
		view.findViewById(R.id.add_friend_other_tv).setOnClickListener(this);
		view.findViewById(R.id.add_friend_scan_tv).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_friend_search_tv) {
			if (getActivity() instanceof SeaAddFriendActivity) {
				((SeaAddFriendActivity) getActivity()).showSearchView();
			}
			return;
		}
		Intent intent;
		if (id == R.id.add_friend_phone_tv) {
			intent = new Intent(getActivity(), SeaPhoneFriendsActivity.class);
		} else if (id == R.id.add_friend_other_tv) {
			intent = new Intent(getActivity(), SeaCynelinUserSeniorSearchActivity.class);
		} else {
			intent = new Intent(getActivity(), CaptureActivity.class);
		}
		startActivity(intent);
		// The animation is applied right after startActivity, so it affects the screen just
		// opened.
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
}
