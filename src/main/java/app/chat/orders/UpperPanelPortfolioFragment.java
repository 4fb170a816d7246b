/*
 * Shows the HKD cash and balance figures of one trade account in a panel page inside a portfolio
 * host fragment. Account data arrives three ways: "accountInfo" and "tradeUpdate" messages from
 * TradeConnection go through handleMsg, and the _refreshUI codes and visibility changes rescan
 * TradeStorage. Every path looks for an HKD account whose id matches portfolioClientId and renders
 * it through showAccountInfo. The id starts from the parent's selection in onCreate and survives
 * recreation through the saved-state bundle. Listeners are registered in onCreate and removed in
 * onDestroy.
 */
package app.chat.orders;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.AccountInfo;
import com.talrotia.library.external.QuoteIntegrate;
import com.ettrade.ssplus.android.ffgwm.R;

import app.portfolio3.MsgTypeRegistry;
import app.portfolio3.TradeConnection;
import app.portfolio3.TradeStorage;
import app.trade.TradeUtils;

import java.util.List;

public class UpperPanelPortfolioFragment extends QuoteIntegrate{
    UpperPanelViewPager pager;
	PortfolioHostFragment parentFragment;
	View rootView;

	private TextView totalMarketValueText;
	private TextView purchasePowerText;
	private TextView openBalanceText;
	private TextView tradingBalanceText;
	private TextView cashInOutText;
	private TextView dailyCreditText;
	private TextView cashT0Text;
	private TextView cashT1Text;
	private TextView cashT2Text;
	private TextView holdFundText;
	private TextView ledgerBalanceText;
	private TextView withdrawalAmountText;
	private TextView cashBalanceText;

	/**
	 * Last account info shown; each full rescan replaces it with a blank AccountInfo before
	 * searching, so it is only meaningful after a match.
	 */
	private AccountInfo currentAccountInfo = new AccountInfo();

	/**
	 * Id of the account to display, compared case-insensitively; the value "---" means there is no
	 * account, and the panel then hides its loading view without showing data.
	 */
	private String portfolioClientId = "";
	/**
	 * When non-null, pushed into every scanned account before its info is read.
	 */
	private Double totalMarketValue;
	private RelativeLayout loadingLayout;
	private TableLayout dataLayout;

	private static final String STRING_HYPHEN = "---";
	
	/**
	 * Dropped while detached from an activity, so views are touched only when attached; otherwise
	 * applied only if MsgTypeRegistry.checkResponse accepts it.
	 */
	private void handleAccountResponse(AccountResponse resp) {
		if(getActivity()==null)return;

		if(MsgTypeRegistry.checkResponse(resp)){
				updateFromAccountResponse(resp);
		}
	}


	private void handleUpdateResponse(UpdateResponse msg) {
		if(getActivity()==null)return;
		updateFromUpdateResponse(msg);
	}

	/**
	 * The casts throw ClassCastException unless the pager and fragment are those subclasses; these
	 * fields are lost when the system recreates the fragment, which onCreate and onCreateView
	 * cover.
	 */
	public static UpperPanelPortfolioFragment newInstance(ViewPager pager, Fragment fragment) {
		UpperPanelPortfolioFragment frag = new UpperPanelPortfolioFragment();
		frag.pager = (UpperPanelViewPager) pager;
		frag.parentFragment = (PortfolioHostFragment)fragment;
		return frag;
	}
	
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
			//Selected trade account changed
			case 8699:
				// The id follows the parent's selection whenever the two differ.
				if(!portfolioClientId.equals(parentFragment.getSelectedClientId())) {
					portfolioClientId = parentFragment.getSelectedClientId();
				}
				break;
			//Account list updated
			case 8688:
				// Rescans stored accounts with whatever id the panel holds at this moment.
				updateFromAccountList(TradeStorage.getAccounts());
				break;
			
		}
	}

	/**
	 * A null argument returns early and leaves the views and both layouts as they were.
	 */
	private void showAccountInfo(AccountInfo accountInfo){
		if(accountInfo == null){
			return;
		}
		currentAccountInfo = accountInfo;


		// Swapping the layouts here is the only place the loading view gives way to the data
		// table.
		loadingLayout.setVisibility(View.GONE);
		dataLayout.setVisibility(View.VISIBLE);
		String currency = currentAccountInfo.getCurrency();
		String accType = currentAccountInfo.getAccType();

		//Buying power
		purchasePowerText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getPurchasePower()));
		
		//Open balance
		openBalanceText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getOpenbalance()));
		
		//Trading Balance
		tradingBalanceText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getTradingbalance()));
		
		//Cash in/out
		cashInOutText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getCashInOut()));
		
		//Daily Credit
		dailyCreditText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getDailyCredit()));
		
		//Cash t0,t1,t2
		cashT0Text.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getCashT0Value()));
		cashT1Text.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getCashT1Value()));
		cashT2Text.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getCashT2Value()));
		
		//Total Market Value
		totalMarketValueText.setText(currency + " " + STRING_HYPHEN);
		
		//Hold Fund
		holdFundText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getHoldFund()));
		
		//Ledger Balance
		ledgerBalanceText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getLedgerBal()));
		
		//Withdrawal Amount
		withdrawalAmountText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getWithdrawalAmt()));
		
		//Cash Balance
		cashBalanceText.setText(currency + " " + TradeUtils.formatTwoDecimals(currentAccountInfo.getCashBal()));
	}
	
	/**
	 * Scans every account in the response; when several HKD accounts match the id, each is shown
	 * in turn and the last one stays on screen.
	 */
	private void updateFromAccountResponse(AccountResponse resp){
		currentAccountInfo = new AccountInfo();
		for(int i=0;i<resp.getAccounts().size();i++){
			Account account = resp.getAccounts().get(i);
			if(totalMarketValue!=null) {
				account.setTotal_mk_value(totalMarketValue);
			}

			AccountInfo accountInfo = account.getAccountInfo();

			// Accounts in other currencies are skipped entirely, even when their id matches.
			if(accountInfo.getCurrency().equals("HKD")) {
				// Stops the whole scan at the first HKD account when the id is "---", hiding the
				// loading view while the data table stays in whatever state handleMsg left it.
				if(portfolioClientId != null && portfolioClientId.equals(STRING_HYPHEN)){
					loadingLayout.setVisibility(View.GONE);
					return;
				}

				if (account.getAccId().equalsIgnoreCase(portfolioClientId)){
					showAccountInfo(accountInfo);
				}
			}
		}
	}
	
	private void updateFromAccountList(List accList){

		// Same search as for an AccountResponse, but over the raw list kept by TradeStorage, so
		// each element must be an Account.
		currentAccountInfo = new AccountInfo();
		for(int i=0;i<accList.size();i++){
			Account account = (Account) accList.get(i);
			if(totalMarketValue!=null) {
				account.setTotal_mk_value(totalMarketValue);
			}

			AccountInfo accountInfo = account.getAccountInfo();

			if(accountInfo.getCurrency().equals("HKD")) {
				if(portfolioClientId != null && portfolioClientId.equals(STRING_HYPHEN)){
					loadingLayout.setVisibility(View.GONE);
					return;
				}

				if (account.getAccId().equalsIgnoreCase(portfolioClientId)){
					showAccountInfo(accountInfo);
				}
			}
		}
	}
	
	/**
	 * Unlike the full rescans, this keeps currentAccountInfo when nothing matches, skips the "---"
	 * check, and matches on the info's own account id.
	 */
	private void updateFromUpdateResponse(UpdateResponse resp){
		String portfolioClientID = portfolioClientId;

		List<Account> accountList = resp.getAccounts();

		for(int i=0;i<accountList.size();i++){
			Account account = accountList.get(i);
			AccountInfo accountInfo = account.getAccountInfo();

			if(accountInfo.getCurrency().equals("HKD")) {
				if(accountInfo.getAccountId().equalsIgnoreCase(portfolioClientID)){
					showAccountInfo(accountInfo);
				}
			}
		}
	}

	@Override
	protected void handleMsg(Object msg) {
		super.handleMsg(msg);

		// Every message delivered here must be a MsgBase; the type string then selects the
		// matching response cast.
		String msgType = ((MsgBase)msg).getMsgType();

		// An account info message first shows the loading view and hides the data. Only
		// showAccountInfo reverses this, so a response with no matching HKD account leaves the
		// panel loading.
		if (msgType.equalsIgnoreCase("accountInfo")){
			loadingLayout.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.INVISIBLE);
			handleAccountResponse((AccountResponse) msg);
		}else if(msgType.equalsIgnoreCase("tradeUpdate")){
			handleUpdateResponse((UpdateResponse) msg);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreate and onCreateView, so a saved id replaces the one taken from the
		// parent; onCreateView has by then already drawn with the parent's id.
		if(savedInstanceState != null) {
			portfolioClientId = savedInstanceState.getString("PortfolioClientId");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation by the system the factory-set field is null, so the parent is looked up
		// from the fragment hierarchy instead.
		if (parentFragment == null)
			parentFragment = (PortfolioHostFragment) getParentFragment();
		portfolioClientId = parentFragment.getSelectedClientId();
		// Subscribing here and unsubscribing in onDestroy keeps exactly one registration per
		// fragment lifetime.
		TradeConnection.register2("accountInfo", this);
		TradeConnection.register2("tradeUpdate",this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.upperpanel_portfolio, container, false);
		
		//Buying power
		purchasePowerText = rootView.findViewById(R.id.tv_purchasePower);
		
		//Open balance
		openBalanceText = rootView.findViewById(R.id.tv_openbalance);
		
		//Trading Balance
		tradingBalanceText = rootView.findViewById(R.id.tv_tradingbalance);
		
		//Cash in/out
		cashInOutText = rootView.findViewById(R.id.tv_cashInOut);
		
		//Daily Credit
		dailyCreditText = rootView.findViewById(R.id.tv_dailyCredit);
		
		//Cash t0,t1,t2
		cashT0Text = rootView.findViewById(R.id.tv_casht0);
		cashT1Text = rootView.findViewById(R.id.tv_casht1);
		cashT2Text = rootView.findViewById(R.id.tv_casht2);
		
		//Total Market Value
		totalMarketValueText = rootView.findViewById(R.id.tv_total_market_value);
		
		//Hold Fund
		holdFundText = rootView.findViewById(R.id.tv_hold_fund);
		
		//Ledger Balance
		ledgerBalanceText = rootView.findViewById(R.id.tv_ledger_balance);
		
		//Withdrawal Amount
		withdrawalAmountText = rootView.findViewById(R.id.tv_withdrawal_amount);
		
		//Cash Balance
		cashBalanceText = rootView.findViewById(R.id.tv_cash_balance);

		loadingLayout = (RelativeLayout)rootView.findViewById(R.id.chatRoom_UpperPanel_loading);
		dataLayout = (TableLayout)rootView.findViewById(R.id.panel_portfolio_data);

		// Fills the panel at once from stored accounts, so it does not wait for the next message;
		// the layouts must be found first because the scan touches them.
		updateFromAccountList(TradeStorage.getAccounts());
		if (pager == null) {
			pager = parentFragment.upperPanel;
		}
		// The pager needs the inflated view; when the factory was bypassed, it is taken from the
		// parent.
		pager.setPageView(rootView, 3);

		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both message types must be unregistered, or the connection would keep delivering to a
		// destroyed fragment.
		TradeConnection.unregister("accountInfo", this);
		TradeConnection.unregister("tradeUpdate", this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onActivityCreated under the same key.
		savedInstanceState.putString("PortfolioClientId",portfolioClientId);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Works only while the parent reports that the portfolio is showing; otherwise becoming
		// visible changes nothing.
		if(isVisibleToUser && parentFragment.isShowingPortfolio()){
			// An empty id is kept as it is, while any other id that differs from the parent's
			// selection is replaced by it; for example, id "A1" with selection "B2" becomes "B2".
			if (portfolioClientId != null && !portfolioClientId.equals("")&& !portfolioClientId.equals(parentFragment.getSelectedClientId())) {
				portfolioClientId = parentFragment.getSelectedClientId();
			}
			updateFromAccountList(TradeStorage.getAccounts());
		}
	}

	/** Nothing to request on refresh: this screen's data comes over the trade connection. */
	@Override
	public void sendRequest() {
	}
}
