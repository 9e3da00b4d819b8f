/*
 * Registers a receiver for MsgAction.ACTION_BIND_PHONE on the host activity in onCreate and
 * removes it in onDestroy, so the host hears of a finished binding for as long as the fragment
 * exists, even while its view is destroyed. The button only starts SeaBindPhoneOneActivity, and
 * the fragment learns the outcome only through that broadcast. onAttach keeps the host as the
 * listener only when it implements OnBindFinishListener, so a broadcast to any other host does
 * nothing.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;
import com.cms.activity.sea.SeaBindPhoneOneActivity;
import com.cms.activity.sea.msgcenter.MsgAction;

/**
 * Shown when the user has no mobile number bound: the button starts the binding screens, and
 * when they broadcast that the number is bound the host, if it is an OnBindFinishListener, is
 * told.
 */
public class SeaBindPhoneFragment extends Fragment {
	private OnBindFinishListener onBindFinishListener;
	private BroadcastReceiver bindReceiver;

	public interface OnBindFinishListener {
		void onBindFinish();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// No cast without the check, so any activity can host this fragment.
		if (activity instanceof OnBindFinishListener) {
			onBindFinishListener = (OnBindFinishListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (onBindFinishListener != null) {
					onBindFinishListener.onBindFinish();
				}
			}
		};
		// The receiver is registered on the activity, so it must be unregistered from the same
		// activity, as onDestroy does.
		getActivity().registerReceiver(bindReceiver, new IntentFilter(MsgAction.ACTION_BIND_PHONE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_bind_phone, container, false);
		view.findViewById(R.id.bind_phone_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SeaBindPhoneOneActivity.class));
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		// Clearing the field after unregistering makes a repeated call skip unregisterReceiver,
		// which throws IllegalArgumentException for a receiver that is not registered.
		if (bindReceiver != null) {
			getActivity().unregisterReceiver(bindReceiver);
			bindReceiver = null;
		}
		super.onDestroy();
	}
}
