/*
 * Drives a search bar embedded in a host layout. Showing it reveals the bar, focuses the keyword
 * field, toggles the keyboard and puts the listener's fragment into the results container.
 * Dismissing it hides the keyboard and the bar, clears the text and removes that fragment.
 * Pressing done or search on the keyboard passes the current text to the OnTopSearch listener. The
 * context must be a FragmentActivity, and the listener must also be a SeaBaseFragment. It must be
 * set with setOnTopSearch before the keyboard action, showSearchView or dimissSearchView run,
 * since each casts or calls it.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaBaseFragment;
import com.cms.common.Util;

public class SeaTopSearch {


    public interface OnTopSearch {
        void search(String keyword);
    }


    private FragmentManager fm;
    private Context context;
    private ViewGroup searchView;
    private EditText search_keyword;
    private TextView cancelSearchBtn;

    private OnTopSearch onTopSearch;

    /**
     * root must contain the searchView, search_keyword and cancelTv views.
     */
    public SeaTopSearch(Context context, ViewGroup root) {
        this.context = context;
        this.fm = ((FragmentActivity) context).getSupportFragmentManager();
        this.searchView = (ViewGroup) root.findViewById(R.id.searchView);
        this.search_keyword = (EditText) root.findViewById(R.id.search_keyword);
        this.cancelSearchBtn = (TextView) root.findViewById(R.id.cancelTv);
        initEvent();
    }


    public void setOnTopSearch(OnTopSearch onTopSearch) {
        this.onTopSearch = onTopSearch;
    }


    private void initEvent() {
        cancelSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissSearchView();
            }
        });

        search_keyword.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
        search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onTopSearch.search(search_keyword.getText().toString());
                }
                // Returning false lets the editor also apply its default handling of the action.
                return false;
            }
        });
    }


    public void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
        search_keyword.requestFocus();
        FragmentTransaction trans = fm.beginTransaction();
        // replace swaps whatever fragment the results container holds for the listener's fragment.
        trans.replace(R.id.search_result_rl, (SeaBaseFragment) onTopSearch);
        trans.commit();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility rather than forcing it open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }


    public void dimissSearchView() {
        View focusView = ((FragmentActivity) context).getCurrentFocus();
        if (focusView != null) {
            Util.hideSoftInputWindow((FragmentActivity) context, focusView);
        }
        searchView.setVisibility(View.GONE);
        // Clearing the text means the next show starts with an empty field.
        search_keyword.setText("");
        FragmentTransaction trans = fm.beginTransaction();
        trans.remove((SeaBaseFragment) onTopSearch);
        trans.commit();
    }


    public boolean isVisible() {
        // Only the bar's visibility is checked; the fragment's state is not consulted.
        return searchView.getVisibility() == View.VISIBLE;
    }

    public void setkeywordHint(String hint) {
        search_keyword.setHint(hint);
    }


}
