/*
 * Drives a two-step IPO subscription screen: a disclaimer page whose confirm button unlocks only
 * after the agreement box is ticked, then a subscription form filled from an IPO detail request.
 * The detail response is kept as detailJson, bound into views and parallel lists by bindDetail and
 * setupMarginData, and the user then picks a quantity and, when margin is allowed, a margin ratio.
 * Popup choices and network replies are posted to Handlers, so the recalculation and view updates
 * run on the thread that created the fragment. Submitting asks for confirmation, recalculates the
 * amounts, sends the order, and handleSubmitResult maps the reply code to a dialog.
 */
package com.talrotia.android.iq.trade.eipo;

import android.content.Context;
import app.login.SessionStore;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import app.trade.TradeMainFragment;
import com.talrotia.library.volley.Response;
import com.ettrade.ssplus.android.ffgwm.R;

import app.lanlatix.IpoStock;
import app.lanlatix.SelectionPopup;
import com.talrotia.library.android.util.AppSession;
import app.trade.ReturnCodeMessages;
import app.trade.TradeApi;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import network.ResponseError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpoSubscriptionFragment extends RefreshContentFragment {

	/**
	 * Read from the fragment arguments in initViews and sent with the detail request; the submit
	 * request instead uses the ipoId returned in the detail.
	 */
	String ipoId = "";
	/**
	 * Refreshed from SessionStore on every onResume, so each request carries the session current
	 * when the screen was last resumed.
	 */
	String sessionId = null;
	IpoStock stockInfo = new IpoStock();
	/**
	 * Parsed IPO detail; null means there is no usable detail, either because the request failed
	 * or returned a non-success code, or because binding threw a JSONException.
	 */
	JSONObject detailJson = null;

	private ViewFlipper subViewFlipper;

	ScrollView contentScroll;
	FrameLayout loadingLayout;
	FrameLayout noContentLayout;
	LinearLayout loadingStyleLayout;
	LinearLayout subLayout;
	LinearLayout marginLayout;
	@SuppressWarnings("rawtypes")
	List quantityList;
	@SuppressWarnings("rawtypes")
	List appAmtList;
	@SuppressWarnings("rawtypes")
	List intAmtList;
	@SuppressWarnings("rawtypes")
	List intRateList;
	@SuppressWarnings("rawtypes")
	List marginRatios;
	@SuppressWarnings("rawtypes")
	List marginRatioLabels;

	View rootView;
	Bundle arguments;
	Button disclaimerConfirmButton;
	CheckBox agreementCheckBox;

	TextView quantityText;
	TextView stockCodeText;
	TextView stockNameText;
	TextView stockAmtText;
	TextView handlingFeeText;
	TextView marginLoanText;
	TextView marginDepositText;
	TextView marginIntRateText;
	TextView marginRatioText;
	TextView clientIntDateText;
	TextView estIntAmtText;
	TextView totalPaymentText;
	TradeMsgDialog loadingDialog;
	Button resetButton;
	Button subscribeButton;
	MySlipButton marginSwitch;
	
	int pendingQuantityIndex = -1;
	int pendingAmountIndex = -1;
	
	// Popup selections
	SelectionPopup quantityPopup = null;
	SelectionPopup marginPopup = null;

	// quantity data
	int defaultQuantityIndex = 0;
	int selectedQuantityIndex = 0;
	/**
	 * Label of the chosen quantity; "---" until a selection or recalculation replaces it.
	 */
	String selectedQuantity = "---";

	// margin ratio data
	int defaultMarginIndex = 0;
	int selectedMarginIndex = 0;
	String selectedMarginRatio = "---";
	
	// Calculation variables
	double marginDeposit = 0;
	double marginLoan = 0;
	double appAmount = 0;
	double marginRatio = 0;
	/**
	 * True when the detail's isMarginUse is anything other than "N"; marginEnabled additionally
	 * requires the user to have switched margin on.
	 */
	boolean marginAllowed = false;
	boolean intRateFound = false;
	boolean marginEnabled = false;
	/**
	 * Set from allowSubscription; when false, a successful detail load also shows the
	 * already-subscribed dialog.
	 */
	boolean subscriptionAllowed = false;
	
	double basicIntRate = 0;
	double intRate = 0;
	double estInterest = 0;
	double totalPayment = 0;
	/**
	 * Day count from the detail's clientIntDay, used as the numerator of the days/365 interest
	 * fraction.
	 */
	int clientIntDays = 0;
	int quantity = 0;
	
	String lastUpdateTime = "";
	/**
	 * Formatted maxLoanAmt from the detail, appended to the message when a submit is rejected with
	 * RTN00406.
	 */
	String maxLoanAmount = "";
	
	String returnCode = "";
	String errorMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without a parent, so the layout is not attached here; the fragment framework
		// attaches the returned view.
		rootView = inflater.inflate(R.layout.eipo_subcription, null);
		initViews();
		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		if (quantityPopup != null && quantityPopup.isShowing()) {
			quantityPopup.dismiss();
			return true;
		}
		if (marginPopup != null && marginPopup.isShowing()) {
			marginPopup.dismiss();
			return true;
		}
		else {
			TradeMainFragment.instance.showMainContent();
			return true;
		}
	}

	@Override
	public void sendRequest() {
	}

	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on each resume rather than once, so a session replaced while the fragment was
		// paused is used by later requests.
		sessionId = (String) SessionStore.values.get("sessionId");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any open popup so it does not outlive the fragment that owns its handlers.
		if (quantityPopup != null && quantityPopup.isShowing()) {
			quantityPopup.dismiss();
		}
		if (marginPopup != null && marginPopup.isShowing()) {
			marginPopup.dismiss();
		}
	}

	/**
	 * Looks up the views for both flipper pages and wires the disclaimer flow; the subscription
	 * buttons get their listeners later in bindDetail, after the detail tells whether subscribing
	 * is allowed.
	 */
	void initViews() {
		subViewFlipper = (ViewFlipper) rootView.findViewById(R.id.eipo_sub_viewFlipper);
		contentScroll = (ScrollView) rootView.findViewById(R.id.eipo_subscription_content);
		loadingLayout = (FrameLayout) rootView.findViewById(R.id.eipo_subscription_loading);
		noContentLayout = (FrameLayout) rootView.findViewById(R.id.eipo_subscription_nocontent);
		loadingStyleLayout = (LinearLayout) rootView.findViewById(R.id.eipo_subscription_loading_style);
		subLayout = (LinearLayout) rootView.findViewById(R.id.eipo_subscription_sub_lin);
		marginLayout = (LinearLayout) rootView.findViewById(R.id.eipo_subscription_margin_lin);
		// Disclaimer Screen
		agreementCheckBox = (CheckBox) rootView.findViewById(R.id.eipodisclaimer_agreement_checkBox);
		arguments = getArguments();
		// Requires the fragment to have been created with an arguments Bundle; without one,
		// getArguments returns null and this line throws.
		ipoId = arguments.getString("ipoId");

		MainHelper.setScreenTitle(AppBridge.getFormattedString(R.string.eipodisclaimer_title));
		disclaimerConfirmButton = (Button) rootView.findViewById(R.id.eipodisclaimer_confirm);

		disclaimerConfirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				// Guarded again even though the button is disabled while unchecked, so a click
				// never reaches the request unless the box is ticked.
				if (agreementCheckBox.isChecked()){
					subViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
							R.anim.push_right_in));
					subViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), 
							R.anim.push_right_out));
					// Switches the flipper to the subscription page; the scroll content stays
					// hidden and the loading panel shows until bindDetail calls showContent or
					// showNoContent.
					subViewFlipper.showPrevious();
					
					contentScroll.setVisibility(View.GONE);
					noContentLayout.setVisibility(View.GONE);
					loadingStyleLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
					
					// Change title
					MainHelper.setScreenTitle(AppBridge.getFormattedString(R.string.eiposubscription_title));
					
					requestDetail();
				}
			}
		});
		// Starts disabled; the checkbox listener below is the only code that enables it, switching
		// the text colour between black and grey to match.
		disclaimerConfirmButton.setEnabled(false);
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        if (isChecked){
		        	disclaimerConfirmButton.setEnabled(true);
		        	disclaimerConfirmButton.setTextColor(getResources().getColor( R.color.black));
		        }
		        else {
		        	disclaimerConfirmButton.setEnabled(false);
		        	disclaimerConfirmButton.setTextColor(getResources().getColor( R.color.gray));
		        }
		    }
		});
		

		// Subscription Screen
		quantityText = (TextView) rootView.findViewById(R.id.eipo_subscription_quantity);
		stockCodeText = (TextView) rootView.findViewById(R.id.eipo_subscription_stock_code);
		stockNameText = (TextView) rootView.findViewById(R.id.eipo_subscription_stock_name);
		stockAmtText = (TextView) rootView.findViewById(R.id.eipo_subscription_stockamt);
		handlingFeeText = (TextView) rootView.findViewById(R.id.eipo_subscription_handling_fee);
		
		marginDepositText = (TextView) rootView.findViewById(R.id.eipo_subscription_margin_deposit_amt);
		marginLoanText = (TextView) rootView.findViewById(R.id.eipo_subscription_margin_loan_amt);
		marginIntRateText = (TextView) rootView.findViewById(R.id.eipo_subscription_margin_int_rate);
		clientIntDateText = (TextView) rootView.findViewById(R.id.eipo_subscription_margin_client_int_date);
		estIntAmtText = (TextView) rootView.findViewById(R.id.eipo_subscription_margin_est_int_amt);
		totalPaymentText = (TextView) rootView.findViewById(R.id.eipo_subscription_total_amt_payment);
		resetButton = (Button) rootView.findViewById(R.id.eipo_reset_btn);
		subscribeButton = (Button) rootView.findViewById(R.id.eipo_subscribe_btn);
		
		// Margin controls
		marginRatioText = (TextView) rootView.findViewById(R.id.eipo_subscription_margin_ratio);
		marginSwitch = (MySlipButton) rootView.findViewById(R.id.eipo_subscription_ismargin);
	}
	
	/**
	 * Returns the margin part to its off state with dashed figures, used by the reset button; the
	 * margin switch is forced off so later quantity updates take the plain, non-margin total.
	 */
	void resetMarginFields() {
		marginLayout.setEnabled(true);
		marginSwitch.setNowChoose(false);
		marginEnabled = false;
		clientIntDateText.setText("" + clientIntDays);
		marginDepositText.setText("---");
		marginLoanText.setText("---");
		marginIntRateText.setText("---");
		estIntAmtText.setText("---");
		marginRatioText.setText("---");
		marginRatioText.setEnabled(false);
		marginRatioText.setText("---");
	}
	
	/**
	 * Recomputes all amounts and writes the margin figures, but only when the selected ratio index
	 * lies within the loaded labels; otherwise every margin field shows dashes.
	 */
	protected void updateMarginDisplay() {
		if (marginRatioText != null && marginRatioLabels != null){
			if (marginRatioLabels.size() > selectedMarginIndex){
				
				// calculate required fields
				calculateAmounts();
				
				marginRatioText.setText((String) marginRatioLabels.get(selectedMarginIndex));
				marginLoanText.setText(stockInfo.getStockCcy() + " " + TradeUtils.formatAmount(marginDeposit));
				marginDepositText.setText(stockInfo.getStockCcy() + " " + TradeUtils.formatAmount(marginLoan));
				marginIntRateText.setText(TradeUtils.formatMoney(intRate) + "%");
				estIntAmtText.setText(stockInfo.getStockCcy() + " " + TradeUtils.formatAmount(estInterest));
				totalPaymentText.setText(stockInfo.getStockCcy() + " " + TradeUtils.formatAmount(totalPayment));
			} else {
				marginDepositText.setText("---");
				marginLoanText.setText("---");
				marginIntRateText.setText("---");
				estIntAmtText.setText("---");
				marginRatioText.setText("---");
			}
		}
	}
	
	/**
	 * Refreshes the quantity, application amount and total for selectedQuantityIndex; a label that
	 * fails to parse gives quantity 0 but still shows the label.
	 */
	protected void updateQuantityDisplay() {
		try {
			selectedQuantity = (String) quantityList.get(selectedQuantityIndex);
			quantity = TradeUtils.parseIntegerValue(selectedQuantity);
		} catch (ParseException ex) {
			quantity = 0;
		}
		
		if (quantityText != null){
			quantityText.setText(selectedQuantity);
		}
		
		if (stockAmtText != null && appAmtList != null){
			// An index past the end of appAmtList shows dashes and leaves appAmount at its
			// previous value, which the total below then uses.
			if (appAmtList.size() > selectedQuantityIndex) {
				appAmount = TradeUtils.parseAmount((String) appAmtList.get(selectedQuantityIndex));
				stockAmtText.setText(stockInfo.getStockCcy() + " " + (String) appAmtList.get(selectedQuantityIndex));
			} else {
				stockAmtText.setText("---");
			}
			
			// With margin on, the total comes from calculateAmounts; otherwise it is application
			// amount plus handling fee, e.g. 5000 + 50 gives 5050.
			if (marginAllowed && marginEnabled){
				updateMarginDisplay();
			} else {
				totalPayment = appAmount + stockInfo.getHandlingFee();
				totalPaymentText.setText(stockInfo.getStockCcy() + " " + TradeUtils.formatAmount(totalPayment));
			}
		}
		
	}

	/**
	 * Receives a quantity picked in the popup as a Bundle holding itemIndex and itemValue, stores
	 * it, and asks uiHandler to redraw with what 0.
	 */
	private Handler quantityHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle variable = (Bundle) msg.obj;
				selectedQuantityIndex = variable.getInt("itemIndex");
				selectedQuantity = variable.getString("itemValue");
				
				uiHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Same relay as quantityHandler for the margin ratio popup, forwarding with what 1 so only the
	 * margin figures are recomputed.
	 */
	private Handler marginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Bundle variable = (Bundle) msg.obj;
				selectedMarginIndex = variable.getInt("itemIndex");
				selectedMarginRatio = variable.getString("itemValue");
				
				uiHandler.sendEmptyMessage(1);
			}
		}
	};
	
	// 0: quantity selected, 1: margin ratio selected
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateMarginDisplay();
				break;
			
			case 0:
				updateQuantityDisplay();
				break;
			}
		}
	};
	
	/**
	 * Receives network outcomes: what 0 after the detail request (bind, then warn if already
	 * subscribed), what 1 after a submit (show the result).
	 */
	public Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				bindDetail();
				
				if (detailJson != null && !subscriptionAllowed){
					showAlreadySubscribed();
				}
				break;
			case 1:
				handleSubmitResult();
				break;
			}
		}
	};
	
	/**
	 * Shared arithmetic for display and submit; reads the current indices, so the lists must
	 * already be loaded by bindDetail and setupMarginData before it runs.
	 */
	void calculateAmounts() {
		// parse the quantity from selection
		try {
			selectedQuantity = (String) quantityList.get(selectedQuantityIndex);
			quantity = TradeUtils.parseIntegerValue(selectedQuantity);
			appAmount = TradeUtils.parseAmount((String) appAmtList.get(selectedQuantityIndex));
		} catch (ParseException ex) {
			quantity = 0;
			appAmount = 0;
		}
		
		// Without margin only quantity and appAmount are refreshed, and the margin fields keep
		// whatever values they last held.
		if (!marginEnabled){
			return;
		}
		
		if (marginRatios != null && marginRatios.size() > 0){
			marginRatio = Double.valueOf((String) marginRatios.get(selectedMarginIndex));
		}
		
		// Do all the maths here
		appAmount = Double.valueOf(TradeUtils.parseAmount((String) appAmtList.get(selectedQuantityIndex)));
		// Margin figures from the ratio percentage: with ratio 10 and appAmount 10000,
		// marginDeposit is 1000 and marginLoan is 9000.
		marginDeposit = (marginRatio * appAmount) / 100;
		marginLoan = appAmount - marginDeposit;
		
		// Loop through the interest amount list to find the applicable interest rate
		intRateFound = false;
		// Takes the rate at the first index whose threshold marginDeposit exceeds; with thresholds
		// 50000, 10000, 0 and a deposit of 20000 the match is index 1, so intRateList entry 1 is
		// used.
		for (int i = 0, n = intAmtList.size(); i < n; i++ ) {
			double intAmt = (double) intAmtList.get(i);
			if (marginDeposit > intAmt){
				if (intRateList.size() >= i) {
					intRate = Double.valueOf((String) intRateList.get(i));
					intRateFound = true;
				}
				break;
			}
		}
		// No threshold exceeded, so the detail's basicIntRate applies.
		if (!intRateFound){
			intRate = basicIntRate;
		}
		
		// Pro-rated interest on marginDeposit: 1000 at 5 percent for 7 days gives 1000 * 5 / 100 *
		// 7 / 365, about 0.96.
		estInterest = ((marginDeposit * intRate)/100) * clientIntDays/365;
		
		// Margin-mode total is marginLoan plus interest plus handling fee, e.g. 9000 + 0.96 + 50.
		totalPayment = marginLoan + estInterest + stockInfo.getHandlingFee();
	}
	
	/**
	 * Fetches the IPO detail for ipoId with the current session; every outcome, success or error,
	 * ends in resultHandler what 0 so bindDetail always runs afterwards.
	 */
	void requestDetail() {
		TradeApi.sendIpoDetails(new TradeApi.ResponseCallback() {
			public void onResult(String s) {
				// A null or empty body skips parsing and leaves detailJson as it was before the
				// request.
				if (s != null && !s.equals("")) {
					Map map = TradeUtils.parseJsonToMap(s);
					String returnCode = (String) map.get("returnCode");
					
					// Only the success code keeps a detail; the full body is URL-decoded as UTF-8
					// before being parsed as JSON, and any decoding or parsing failure becomes
					// null.
					if ("RTN00000".equals(returnCode)) {
						try {
							String decodedString = URLDecoder.decode(s, "UTF-8");
							detailJson = new JSONObject(decodedString);
						} catch (UnsupportedEncodingException e) {
							detailJson = null;
						} catch (JSONException e) {
							detailJson = null;
						}
					} else {
						detailJson = null;
					}
				}
				resultHandler.sendEmptyMessage(0);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(ResponseError volleyError) {
				detailJson = null;
				resultHandler.sendEmptyMessage(0);
			}
		}, sessionId, ipoId);
	}

	/**
	 * Shows the form and hides both the no-content and loading panels.
	 */
	void showContent() {
		contentScroll.setVisibility(View.VISIBLE);
		noContentLayout.setVisibility(View.GONE);
		loadingStyleLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the form and shows the no-content panel; loadingLayout stays visible while its loading
	 * style child is hidden.
	 */
	void showNoContent() {
		contentScroll.setVisibility(View.GONE);
		noContentLayout.setVisibility(View.VISIBLE);
		loadingStyleLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads margin data from detailJson and wires the ratio popup and margin switch; the switch
	 * starts off, so no margin figure is computed until the user turns it on.
	 */
	void setupMarginData() throws JSONException {
		marginLayout.setEnabled(true);
		marginSwitch.setChgLsnOn(false);
		marginSwitch.setEnabled(true);
		marginEnabled = false;
		
		// Every getInt and getJSONArray here throws JSONException when the key is missing;
		// bindDetail catches it and shows the no-content panel.
		clientIntDays = detailJson.getInt("clientIntDay");
		clientIntDateText.setText("" + clientIntDays);
		marginDepositText.setText("---");
		marginLoanText.setText("---");
		marginIntRateText.setText("---");
		estIntAmtText.setText("---");
		marginRatioText.setText("---");
		marginRatioText.setEnabled(false);
		
		JSONArray intAmtArray = detailJson.getJSONArray("intAmtList");
		if (intAmtArray != null) {
			int nLength = intAmtArray.length();
			intAmtList = new ArrayList();
			// Entries that fail to parse are skipped, so intAmtList can end up shorter than
			// intRateList and indices then no longer line up with the rates.
			for (int i = 0; i < nLength; ++i) {
				try {
					double value = TradeUtils.parsePrice3(intAmtArray.getString(i));
					intAmtList.add(value);
				} catch (ParseException ex) {
					ex.printStackTrace();
					intRateFound = false;
				}
			}
		}

		JSONArray intRateArray = detailJson.getJSONArray("intRateList");
		if (intRateArray != null) {
			int nLength = intRateArray.length();
			intRateList = new ArrayList();
			for (int i = 0; i < nLength; ++i) {
				intRateList.add(TradeUtils.formatPrice3(TradeUtils.parseAmount(intRateArray.getString(i))));
			}
		}
		
		JSONArray marginRatiosArray = detailJson.getJSONArray("marginRatioList");
		if (marginRatiosArray != null) {
			int nLength = marginRatiosArray.length();
			marginRatioLabels = new ArrayList();
			marginRatios = new ArrayList();
			for (int i = 0; i < nLength; ++i) {
				marginRatioLabels.add(TradeUtils.formatNumberString(marginRatiosArray.getString(i)) + "%");
				marginRatios.add(TradeUtils.formatNumberString(marginRatiosArray.getString(i)));
			}
		}
		

		// Opening the ratio popup first closes the quantity popup, so at most one popup is
		// visible; a second tap on an open popup closes it.
		marginRatioText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (quantityPopup != null && quantityPopup.isShowing()) {
					quantityPopup.dismiss();
				}
				if (marginRatioLabels != null && marginRatioLabels.size() > 0) {
					if (marginPopup != null) {
						if (marginPopup.isShowing()) {
							marginPopup.dismiss();
						} else {
							marginPopup.setItems(marginRatioLabels);
							marginPopup.show();
						}
					} else {
						// The popup is created once, bound to marginHandler, and reused afterwards
						// with its items refreshed from the current labels.
						if (marginPopup == null)
							marginPopup = new SelectionPopup(getActivity(), subLayout, marginRatioLabels, marginHandler);
						marginPopup.show();
					}
				}
			}
		});

		marginSwitch.setOnToggleListener(new MySlipButton.ToggleListener() {
		
			// Turning margin off dashes the margin fields and falls back to the plain total;
			// turning it on always restarts from the first ratio.
			public void onToggle(boolean toggleState) {
				marginRatioText.setEnabled(toggleState);
				marginEnabled = toggleState;
				if (!toggleState) {
					marginDepositText.setText("---");
					marginLoanText.setText("---");
					marginIntRateText.setText("---");
					estIntAmtText.setText("---");
					marginRatioText.setText("---");
					
					updateQuantityDisplay();
				} else {
					selectedMarginIndex = 0;
					updateMarginDisplay();
				}
			}
		});
	}

	/**
	 * Failure dialog whose text comes from a string resource; it has no confirm action.
	 */
	void showFailDialog(int resId) {
		TradeMsgDialog dialog = new TradeMsgDialog(0);
		dialog.setTitle(AppBridge.getFormattedString(R.string.eipoalert_title_fail));
		dialog.showMsg(AppBridge.getFormattedString(resId));
	}

	void showFailMessage(String message) {
		TradeMsgDialog dialog = new TradeMsgDialog(0);
		dialog.setTitle(AppBridge.getFormattedString(R.string.eipoalert_title_fail));
		dialog.showMsg(message);
	}

	/**
	 * Failure dialog whose confirm returns to the loading panel and requests the detail again,
	 * used for reply codes where the data shown may be stale.
	 */
	void showFailDialogWithReload(int resId) {
		TradeMsgDialog dialog = new TradeMsgDialog(0);
		dialog.setTitle(AppBridge.getFormattedString(R.string.eipoalert_title_fail));
		dialog.showMsg(AppBridge.getFormattedString(resId));
		dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			public void doConfirm() {
				contentScroll.setVisibility(View.GONE);
				noContentLayout.setVisibility(View.GONE);
				loadingStyleLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);

				requestDetail();
			}
		});
	}

	void showAlreadySubscribed() {
		TradeMsgDialog dialog = new TradeMsgDialog(0);
		dialog.setTitle(AppBridge.getFormattedString(R.string.eipoalert_title_confimation));
		dialog.showMsg(AppBridge.getFormattedString(R.string.eipoalert_message_subscribed));
	}

	/**
	 * On confirm, returns to the trade main content, leaving this screen.
	 */
	void showSubscribeSuccess() {
		TradeMsgDialog dialog = new TradeMsgDialog(0);
		dialog.setTitle(AppBridge.getFormattedString(R.string.eipoalert_title_subsuccess));
		dialog.showMsg(AppBridge.getFormattedString(R.string.eipoalert_message_success));
		dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			public void doConfirm() {
				TradeMainFragment.instance.showMainContent();
			}
		});
	}

	/**
	 * Asks for confirmation, then recalculates from the current selections, so the figures sent
	 * match what calculateAmounts produces at submit time, not what was last displayed.
	 */
	void confirmSubscribe() {
		TradeMsgDialog dialog = new TradeMsgDialog(1);
		dialog.setTitle(AppBridge.getFormattedString(R.string.eipoalert_title_confimation));
		dialog.showMsg(AppBridge.getFormattedString(R.string.eipoalert_message_subscribeconfirm));
		dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			public void doConfirm() {
				// Show loading
				showLoading(getActivity());
				calculateAmounts();
				
				// Sending request to submit
				if (marginEnabled){
					TradeApi.sendSubscribeIpo(new TradeApi.ResponseCallback() {
						
						public void onResult(String result) {
							parseSubmitResponse(result);
						}
					
					}, new Response.ErrorListener() {
					
						// A transport error clears the reply code and message, so
						// handleSubmitResult reaches its last branch and looks up an empty code.
						public void onErrorResponse(ResponseError volleyError) {
							returnCode = "";
							errorMessage = "";
							resultHandler.sendEmptyMessage(1);
						}
					}, sessionId, "",
							lastUpdateTime,
							stockInfo.getIpoId(),
							TradeUtils.formatTwo(quantity),
							TradeUtils.formatTwo(appAmount),
							"Y", // is margin
							TradeUtils.formatTwo(marginRatio), // margin ratio
							TradeUtils.formatTwo(marginLoan), // est. margin loan
							TradeUtils.formatTwo(marginDeposit), // margin deposit
							TradeUtils.formatTwo(intRate),	// interest rate
							TradeUtils.formatTwo(estInterest), // est margin int amt
							TradeUtils.formatTwo(stockInfo.getHandlingFee()));	//handling fee
					
				}else{
					TradeApi.sendSubscribeIpo(new TradeApi.ResponseCallback() {
						
						public void onResult(String result) {
							parseSubmitResponse(result);
						}
					
					}, new Response.ErrorListener() {
					
						public void onErrorResponse(ResponseError volleyError) {
							returnCode = "";
							errorMessage = "";
							resultHandler.sendEmptyMessage(1);
						}
					}, sessionId, "",
							lastUpdateTime,
							stockInfo.getIpoId(),
							TradeUtils.formatTwo(quantity),
							TradeUtils.formatTwo(appAmount),
							"N", // is margin
							"", // margin ratio
							"", // est. margin loan
							"", // margin deposit
							"",	// interest rate
							"", // est margin int amt
							TradeUtils.formatTwo(stockInfo.getHandlingFee()));	//handling fee
				}
			}
		});
	}

	/**
	 * Fills stockInfo and the form from detailJson; a missing required key throws JSONException
	 * partway through, leaving some views already set, and then shows the no-content panel.
	 */
	void bindDetail() {
		if (detailJson != null) {
			try {
				stockInfo.setStockCode(detailJson.getString("stockCode"));
				stockInfo.setStockNameCn(detailJson.getString("stockNameCn"));
				stockInfo.setStockNameEn(detailJson.getString("stockNameEn"));
				stockInfo.setStockNameTw(detailJson.getString("stockNameTw"));
				stockInfo.setHandlingFee(Double.valueOf(detailJson.getString("handlingFee")));
				stockInfo.setHandlingFeeCcy(detailJson.getString("handlingFeeCcy"));
				// isPostponed is the only optional key, defaulting to an empty string; every other
				// field read here must be present.
				stockInfo.setIsPostponed(detailJson.has("isPostponed")?detailJson.getString("isPostponed"):"");
				
				stockInfo.setIsMarginUse(detailJson.getString("isMarginUse"));
				stockInfo.setStockCcy(detailJson.getString("stockCcy"));
				stockInfo.setStockCode(detailJson.getString("stockCode"));
				stockInfo.setIpoId(detailJson.getString("ipoId"));
				String allowMargin = detailJson.getString("isMarginUse");
				String allowSubscription = detailJson.getString("allowSubscription");
				lastUpdateTime = detailJson.getString("lastUpdateTime");
				
				stockCodeText.setText(stockInfo.getStockCode());
				stockNameText.setText(stockInfo.getStockName());
				handlingFeeText.setText(detailJson.getString("handlingFeeCcy") + " " + TradeUtils.formatAmount3(stockInfo.getHandlingFee()));
				basicIntRate = detailJson.getDouble("basicIntRate");
				maxLoanAmount = TradeUtils.formatAmountString(detailJson.getString("maxLoanAmt"));
				
				// Building Margin Part
				if ("N".equals(allowMargin)){
					marginAllowed = false;
					marginSwitch.setChgLsnOn(false);
					marginSwitch.setEnabled(false);
					marginLayout.setEnabled(false);
					marginRatioText.setEnabled(false);
					marginDepositText.setText("---");
					marginLoanText.setText("---");
					marginIntRateText.setText("---");
					estIntAmtText.setText("---");
					clientIntDateText.setText("---");
				} else {
					marginAllowed = true;
					setupMarginData();
				}
				
				// Building quantity Part
				JSONArray quantityArray = detailJson.getJSONArray("quantityList");
				if (quantityArray != null) {
					int nLength = quantityArray.length();
					quantityList = new ArrayList();
					for (int i = 0; i < nLength; ++i) {
						quantityList.add(TradeUtils.formatIntegerString(quantityArray.getString(i)));
					}
				}

				JSONArray appAmtArray = detailJson.getJSONArray("appAmtList");
				if (appAmtArray != null) {
					appAmtList = new ArrayList();
					int nLength = appAmtArray.length();
					for (int i = 0; i < nLength; ++i) {
						appAmtList.add(TradeUtils.formatAmountString(appAmtArray.getString(i)));
					}
				}

				// Shows the default quantity, which is index 0, and its amount plus handling fee
				// as the first total, without going through calculateAmounts.
				if (quantityList != null && quantityList.size() > defaultQuantityIndex) {

					quantityText.setText((String) quantityList.get(defaultQuantityIndex));

					if (appAmtList != null && appAmtList.size() > defaultQuantityIndex) {
						String appAmount = (String) appAmtList.get(defaultQuantityIndex);
						stockAmtText.setText(stockInfo.getStockCcy() + " " + appAmount); 
						double parsedAmount = TradeUtils.parseAmount(appAmount);
						double totalAmount = parsedAmount + stockInfo.getHandlingFee();
						totalPaymentText.setText(stockInfo.getStockCcy() + " " + TradeUtils.formatAmount(totalAmount));
					} else {
						stockAmtText.setText("---");
					}
				} else {
					quantityText.setText("---");
					totalPaymentText.setText("---");
					stockAmtText.setText("---");
				}
				// Mirrors the margin ratio popup: closes the other popup, toggles its own, and
				// creates it lazily bound to quantityHandler; an empty or null quantity list never
				// shows it.
				quantityText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (marginPopup != null && marginPopup.isShowing()) {
							marginPopup.dismiss();
						}

						if (quantityPopup != null) {
							if (quantityPopup.isShowing()) {
								quantityPopup.dismiss();
							} else {
								quantityPopup.setItems(quantityList);
								if (quantityList != null && quantityList.size() > 0)
									quantityPopup.show();
							}
						} else {
							if (quantityPopup == null)
								quantityPopup = new SelectionPopup(getActivity(), subLayout, quantityList, quantityHandler);
							if (quantityList != null && quantityList.size() > 0)
								quantityPopup.show();
						}
					}
				});

				// Updating submit buttons
				if ("N".equals(allowSubscription)){
					subscriptionAllowed = false;
					resetButton.setVisibility(View.INVISIBLE);
					subscribeButton.setVisibility(View.INVISIBLE);
					
					marginRatioText.setText("---");
				} else {
					marginRatioText.setText("---");
					subscriptionAllowed = true;
					resetButton.setVisibility(View.VISIBLE);
					subscribeButton.setVisibility(View.VISIBLE);
					subscribeButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							confirmSubscribe();
						}
					});
					
					// Reset button
					resetButton.setOnClickListener(new View.OnClickListener(){
						// Restores the default selections in any existing popups, switches margin
						// off, and recomputes the plain total for the first quantity.
						public void onClick(View view) {
							
							if (marginAllowed){
								if (marginPopup != null){
									marginPopup.setSelectedIndex(defaultMarginIndex);
								}
									
								resetMarginFields();
							}
							
							selectedQuantityIndex = 0;
							if (quantityPopup != null){
								quantityPopup.setSelectedIndex(defaultQuantityIndex);
							}
							
							updateQuantityDisplay();
						}
					});
				}
				
				showContent();
			
			} catch (JSONException ex) {
				detailJson = null;
				showNoContent();
			}
		} else {
			showNoContent();
		}
	}
	
	/**
	 * Reads returnCode from the reply, falling back to errorCode and errorMessage when it is
	 * absent; a null or empty reply leaves both fields from the previous submit.
	 */
	private void parseSubmitResponse(String result) {
		if (result != null && !result.equals("")) {
			
			Map map = TradeUtils.parseJsonToMap(result);
			returnCode = (String) map.get("returnCode");
			errorMessage = "";
			
			if(returnCode == null) {
				returnCode = (String) map.get("errorCode");
				errorMessage = (String) map.get("errorMessage");
			}
			
		} 
		
		resultHandler.sendEmptyMessage(1);
    }

	/**
	 * Closes the loading dialog first, then picks a message: a non-empty errorMessage wins over
	 * the code, then the known reply codes, then a lookup in ReturnCodeMessages, and finally the
	 * raw code itself.
	 */
	protected void handleSubmitResult() {
		dismissLoading();
		
		if (errorMessage != null && !errorMessage.equals("")){
			TradeUtils.showMessageDialog(returnCode, errorMessage, getActivity(), R.string.eipoalert_title_fail);
		} else if("RTN00000".equals(returnCode)){
			showSubscribeSuccess();
		} else if("RTN00401".equals(returnCode)){
			showFailDialog((Integer) ReturnCodeMessages.messageKeyMap.get("RTN00401"));
		} else if("RTN00402".equals(returnCode)){
			showFailDialog((Integer) ReturnCodeMessages.messageKeyMap.get("RTN00402"));
		} else if("RTN00403".equals(returnCode)){
			showFailDialogWithReload((Integer) ReturnCodeMessages.messageKeyMap.get("RTN00403"));
		} else if("RTN00404".equals(returnCode)){
			showFailDialog((Integer) ReturnCodeMessages.messageKeyMap.get("RTN00404"));
		} else if("RTN00405".equals(returnCode)){
			showFailDialogWithReload((Integer) ReturnCodeMessages.messageKeyMap.get("RTN00405"));
		} else if("RTN00406".equals(returnCode)){
			// The loan limit reply has no resource lookup; its message is built from a string
			// resource plus the maxLoanAmount kept from the detail.
			showFailMessage(AppBridge.getFormattedString(R.string.eipoalert_message_maxloanexceed) + "\n "+ maxLoanAmount);
		} else if("RTN00407".equals(returnCode)){
			showFailDialog((Integer) ReturnCodeMessages.messageKeyMap.get("RTN00407"));
		} else {
			// Unlisted codes use their mapped resource when there is one, otherwise the code text
			// itself is shown, or an empty message when the code is null.
			Integer resId = (Integer) ReturnCodeMessages.messageKeyMap.get(returnCode);
			if (resId != null) {
				showFailDialog(resId);
			} else {
				showFailMessage(returnCode != null ? returnCode : "");
			}
		}
	}
	
	/**
	 * Creates a new dialog on each call and keeps only the latest, so dismissLoading closes only
	 * the most recent one.
	 */
	public void showLoading(Context mContext) {
		loadingDialog = new TradeMsgDialog(2);
		loadingDialog.Loading(mContext.getResources().getString(R.string.loading));
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
