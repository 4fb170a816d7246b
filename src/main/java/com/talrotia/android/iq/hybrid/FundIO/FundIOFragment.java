/*
 * Shows the fund in/out screen: a top bar with refresh and back buttons, an account selector bar,
 * and a main area that holds a FundInOutFragment child. onCreateView wires these up in order, and
 * initMainContent finds or adds the child in mainContent. The chosen account is kept in
 * selectedIndex and in the static AppConfig.appVersion, and is passed to the child through
 * updateAccount. Refresh clicks are handed to the child's performRequest. onDestroyView resets the
 * selection and sets the TradeConnection flags.
 */
package com.talrotia.android.iq.hybrid.FundIO;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeUtils;

import app.trade.AccountPopup;

import app.portfolio3.TradeConnection;

import app.ui.AppBridge;

import app.account.AppConfig;

import java.util.List;

public class FundIOFragment extends BaseFragment {
	private TransTextView menuTitle;
	private FrameLayout childContent;
	private LinearLayout mainContent;
	private ImageView childBackButton;
	private RelativeLayout topBar;
	private RefreshContentFragment childRefresh;
	private FundInOutFragment accountFragment;
	
	/**
	 * -2 means no account has been picked since the view was created. onDestroyView resets it, so
	 * the next view reads the display from TradeUtils again.
	 */
	private int selectedIndex=-2;
	
	private LinearLayout accountSelect; 
	private TransTextView accountText;
	private AccountPopup accountDropdown;
	
	/**
	 * One listener serves both top-bar buttons and picks the action by view id; a click from any
	 * other view does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.refresh) {
				refresh();
			} else if (id == R.id.childBack) {
				hideChildContent();
			}
		}
	};
	
	
	@Override
	public void _refresh(List items) {
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	/**
	 * Does nothing until initMainContent has set accountFragment; after that it only hides the
	 * child's loading indicator.
	 */
	@Override
	public void dismissAllLoading() {
		if (accountFragment != null)
			accountFragment.setLoadingVisibility(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.com_ettrade_fund_io_single, null, false);
		// initTopBar runs first because it assigns refresh, topBar and the content containers,
		// which the later steps and the click handlers use.
		initTopBar();
		initAccountBar();
		initMainContent();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		refresh.setOnClickListener(null);
		AppBridge.refreshFragment(this);
		// Back to -2 so the next initAccountBar reads the account display from TradeUtils again
		// instead of reselecting from AppConfig.appVersion.
		selectedIndex = -2;
		// Asks TradeConnection for a full sync and clears its lost-connection flag once this view
		// is gone.
		TradeConnection.needsFullSync.set(true);
		TradeConnection.connectionLost.set(false);
	}
	
	@Override
	public void refresh(){
		// Does nothing before the child exists; otherwise it marks the request as click-started
		// before sending it.
		if (accountFragment != null){
			accountFragment.isClickRefresh = true;
			accountFragment.performRequest();
		}
	}
	@Override
	public void refreshBaseAndScrollTop(){
		super.refreshBaseAndScrollTop();
	}
	
	private void initTopBar() {
		topBar = (RelativeLayout)view.findViewById(R.id.topBar);
		menuTitle = (TransTextView)view.findViewById(R.id.menuTitle);
		mainContent = (LinearLayout)view.findViewById(R.id.mainContent);
		childContent = (FrameLayout)view.findViewById(R.id.childContent);
		refresh = (ImageView)view.findViewById(R.id.refresh);
		childBackButton = (ImageView)view.findViewById(R.id.childBack);
		
		AppBridge.setViewSize(refresh, 28, 28);
		AppBridge.setViewSize(childBackButton, 28, 28);
		
		refresh.setOnClickListener(clickListener);
		childBackButton.setOnClickListener(clickListener);
	}
	
	private void initAccountBar() {
		accountSelect = (LinearLayout)view.findViewById(R.id.trade_bar_acc_select);
		accountText = (TransTextView)view.findViewById(R.id.trade_bar_acc);
		ImageView ivAccount = (ImageView)view.findViewById(R.id.trade_bar_acc_img);
		AppBridge.setTextSizeScaled(accountText,18.0f);
		AppBridge.setViewSize(ivAccount, 20, 24);
		
		ImageView ivSelect = (ImageView)view.findViewById(R.id.img_select);
		AppBridge.setViewSize(ivSelect, 16, 16);
		
		accountDropdown = new AccountPopup(MainHelper.getWatchlist());
		accountDropdown.setSelectionListener((index, accountName) -> onAccountSelected(index, accountName));
		
		
		// Any count other than exactly one, zero included, turns on the dropdown arrow and the
		// clickable bar; with one account the bar is a static label.
		if (MainHelper.getWatchlist().size() != 1){
			ivSelect.setVisibility(View.VISIBLE);
			accountSelect.setOnClickListener(v -> onAccountSelectClick(v));
			// On a fresh view the index comes from TradeUtils. Otherwise the dropdown reselects by
			// the display string kept in AppConfig.appVersion.
			if (selectedIndex == -2){
				selectedIndex = TradeUtils.setAccountDisplay(accountText);
				accountDropdown.setSelectedIndex(selectedIndex);
			} else {
				accountDropdown.selectAccount(AppConfig.appVersion);
			}
		} else {
			ivSelect.setVisibility(View.GONE);
			selectedIndex = TradeUtils.setAccountDisplay(accountText);
			// Stores the shown text in the same static that onAccountSelected writes, so both
			// paths leave AppConfig.appVersion matching the label.
			AppConfig.appVersion =accountText.getText();
		}
	}
	
	private void onAccountSelectClick(View v) {
		// The check stops a second popup from opening while one is still showing; the popup is
		// anchored to the top bar.
		if (!accountDropdown.isShowing()) {
			accountDropdown.showPopup(topBar, false);
		}
	}
	
	/**
	 * Popup callback: it updates the index, the shared static and the label, then passes the
	 * display string to the child if the child exists.
	 */
	private void onAccountSelected(int index, String accountDisplayStr) {
		selectedIndex = index;
		AppConfig.appVersion =accountDisplayStr;
		accountText.setText(accountDisplayStr);
		
		if (accountFragment != null){
			accountFragment.updateAccount(accountDisplayStr);
		}
	}
	
	private void initMainContent() {
		// Reuses a FundInOutFragment that the child fragment manager already holds in mainContent,
		// so a new view does not stack a second child on top of it.
		Fragment existing = getChildFragmentManager().findFragmentById(R.id.mainContent);
		if (existing instanceof FundInOutFragment) {
			accountFragment = (FundInOutFragment) existing;
			return;
		}
		accountFragment = new FundInOutFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.mainContent, accountFragment);
		ft.commit();
	}
	
	public void hideChildContent() {
		// Returns from child mode: it shows the main-mode controls, hides the child container and
		// the back button, swaps back through AppBridge, and slides the main content in.
		refresh.setVisibility(View.VISIBLE);
		accountSelect.setVisibility(View.VISIBLE);
		childContent.setVisibility(View.GONE);
		mainContent.setVisibility(View.VISIBLE);
		menuTitle.setVisibility(View.VISIBLE);
		childBackButton.setVisibility(View.GONE);
		AppBridge.swapFragments(this, childRefresh);
		mainContent.startAnimation(AnimationUtils.loadAnimation(AppBridge.getAppContext(), R.anim.push_right_in));
	}
	
}
