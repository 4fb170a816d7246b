/*
 * Hosts a market picker above a container and shows one order-ticket child fragment at a time in
 * R.id.main_view, chosen by the picker's display name. setupMarketSpinner builds parallel name and
 * code lists from market flags, restores the code last saved under stockMarket, and calls
 * selectMarket, which lazily creates and caches that market's child, copies the parent's account
 * text into it and swaps it in. The parent, cast to TradeMainFragment, supplies account text and
 * hears of market changes, while refresh lists, back presses, resume and visibility are passed on
 * to the children.
 */
package app.trade;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.PrefStore;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import app.account.AppConfig;
import app.ui.AppBridge;

import java.util.ArrayList;
import java.util.List;

public class PlaceOrderWithQuoteFragment extends RefreshContentFragment {

    View rootView;

    CustomSpinner marketSpinner;

    FrameLayout mainView;

    /**
     * Parallel to marketCodes: index i in both lists is the same market, in build order local,
     * A-share, US, global, GM.
     */
    ArrayList marketNames = new ArrayList();

    /**
     * marketCodes.indexOf turns a stored code back into a position in marketNames.
     */
    ArrayList marketCodes = new ArrayList();

    /**
     * Each child is created on first selection and reused on later switches back, so it keeps its
     * state until onDestroyView nulls it.
     */
    PlaceOrderHKFragment localMarketFragment;

    PlaceOrderAShareFragment astockFragment;

    GlobalOrderTicketFragment globalMarketFragment;

    GmOrderTicketFragment gmMarketFragment;

    USOrderTicket usMarketFragment;

    /**
     * Holds the display name, not the code, of the last market passed to selectMarket;
     * clearCurrentInput and _refresh compare it with the localized labels.
     */
    public String currentMarket;

    QuoteIntegrate currentFragment;

    TradeMainFragment parentTicketFragment;


    /**
     * The search finds the spinner position by display name, and the if-chain below picks the
     * child by comparing that same name with each localized label.
     */
    private void selectMarket(String market) {
        int index = 0;
        for (index = 0; index < marketNames.size(); index++) {
            if (market.equals(marketNames.get(index))) {
                break;
            }
        }
        // fall back to the first market when the name is not in the list
        if (index >= marketNames.size()) {
            index = 0;
        }
        marketSpinner.setSelection(index);

        // currentMarket takes the requested name even when the spinner fell back to index 0; a
        // name that matches none of the labels below replaces nothing and leaves currentFragment
        // as it was.
        currentMarket = market;
        parentTicketFragment.updateRefreshByMarket(market);


        if (market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))) {
            if (localMarketFragment == null) {
                localMarketFragment = new PlaceOrderHKFragment();
                localMarketFragment.setAccountSelector(parentTicketFragment);
            }
            // The local ticket receives the account text through remark and the others through
            // accountId; this copy runs on every selection, so a cached child picks up an account
            // that changed while it was hidden.
            localMarketFragment.remark = parentTicketFragment.getAccountText();
            currentFragment = localMarketFragment;
            AppBridge.replaceFragment(this, R.id.main_view, localMarketFragment);
        } else if (market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))) {
            if (astockFragment == null) {
                astockFragment = new PlaceOrderAShareFragment();
                astockFragment.setTradeListener(parentTicketFragment);
            }
            astockFragment.accountId = parentTicketFragment.getAccountText();
            currentFragment = astockFragment;
            AppBridge.replaceFragment(this, R.id.main_view, astockFragment);
        } else if (market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_global))) {
            if (globalMarketFragment == null) {
                globalMarketFragment = new GlobalOrderTicketFragment();
                globalMarketFragment.setParentCallback(parentTicketFragment);
            }
            globalMarketFragment.accountId = parentTicketFragment.getAccountText();
            currentFragment = globalMarketFragment;
            AppBridge.replaceFragment(this, R.id.main_view, globalMarketFragment);
        } else if (market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_gm))) {
            if (gmMarketFragment == null) {
                gmMarketFragment = new GmOrderTicketFragment();
                gmMarketFragment.setAccount(parentTicketFragment);
            }
            gmMarketFragment.accountId = parentTicketFragment.getAccountText();
            currentFragment = gmMarketFragment;
            AppBridge.replaceFragment(this, R.id.main_view, gmMarketFragment);
        } else if (market.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us))) {
            if (usMarketFragment == null) {
                usMarketFragment = USOrderTicket.newInstance(parentTicketFragment);
            }
            usMarketFragment.accountId = parentTicketFragment.getAccountText();
            currentFragment = usMarketFragment;
            AppBridge.replaceFragment(this, R.id.main_view, usMarketFragment);
        }
    }

    /**
     * Only the child now shown receives the new id; hidden cached children get it from
     * selectMarket when next chosen, and the local ticket is left as is. Global and US tickets
     * have the id assigned before their settlement currency list is refreshed.
     */
    private void syncMarketValue(String accountId) {
        if (currentFragment instanceof PlaceOrderHKFragment) {
            return;
        } else if (currentFragment instanceof PlaceOrderAShareFragment) {
            ((PlaceOrderAShareFragment) currentFragment).accountId = accountId;
        } else if (currentFragment instanceof GlobalOrderTicketFragment) {
            ((GlobalOrderTicketFragment) currentFragment).accountId = accountId;
            ((GlobalOrderTicketFragment) currentFragment).refreshSettleCcyOptions();
        } else if (currentFragment instanceof GmOrderTicketFragment) {
            ((GmOrderTicketFragment) currentFragment).accountId = accountId;
        } else if (currentFragment instanceof USOrderTicket) {
            ((USOrderTicket) currentFragment).accountId = accountId;
            ((USOrderTicket) currentFragment).refreshSettleCcyList();
        }
    }

    /**
     * Must run after rootView and parentTicketFragment are set, since it looks up views in
     * rootView and ends in selectMarket, which calls the parent.
     */
    void setupMarketSpinner() {
        mainView = (FrameLayout) rootView.findViewById(R.id.main_view);
        marketSpinner = (CustomSpinner) rootView.findViewById(R.id.market_type_spinner);
        // US is offered only when both the flag and the account's US access are on; this same
        // value also decides whether Global is offered.
        boolean usSwitch = MarketConstants.usMarket && AccountState.hasUsMarketAccess();
        // The lists are fields, so a second onCreateView on the same instance would otherwise add
        // every market twice.
        if (!marketNames.isEmpty()) {
            marketNames.clear();
            marketCodes.clear();
        }
        //add local item
        marketNames.add(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local));
        marketCodes.add("HKG");
        //add astock item
        if (MarketConstants.chinaAShares) {
            marketNames.add(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock));
            marketCodes.add("ASHG");
        }
        //add us item
        if (usSwitch) {
            marketNames.add(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us));
            marketCodes.add("US");
        }
        //add global item
        if ((!usSwitch && MarketConstants.otherMarkets) ||
                (MarketConstants.globalMarketAlwaysShown)) {
            // Example: with US access and otherMarkets on but globalMarketAlwaysShown off, Global
            // is not added, and the list is local, US, plus A-share or GM if those flags are on.
            marketNames.add(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_global));
            marketCodes.add("Global");
        }
        //add gm item
        if (MarketConstants.stockConnect) {
            marketNames.add(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_gm));
            marketCodes.add("GM");
        }
        CustomSpinnerTwoAdapter spinnerAdapter = new CustomSpinnerTwoAdapter(AppBridge.getMainActivity(), (String[]) marketNames.toArray(new String[marketNames.size()]));

        marketSpinner.setAdapter(spinnerAdapter);
        marketSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int position) {
                // The click position indexes both lists, which works because they are filled in
                // step; the code is saved before switching, so the choice is restored when the
                // view is next built.
                String marketCode = (String) marketCodes.get(position);
                PrefStore.put(AppBridge.getMainActivity(), "stockMarket", marketCode);
                selectMarket((String) marketNames.get(position));
            }
        });
        marketSpinner.setSpinnerTextSize(16.0F);
        marketSpinner.setSpinnerTextColor(AppBridge.getColorById(R.color.black));
        marketSpinner.setSpinnerIcon(R.drawable.expand_cell_down_arrow);
        String market = PrefStore.getString(AppBridge.getMainActivity(), "stockMarket");
        // A missing code, or one for a market no longer offered (say US saved but US access since
        // lost), falls back to index 0, which is always the local market.
        if (TextUtils.isEmpty(market) || !marketCodes.contains(market)) {
            selectMarket((String) marketNames.get(0));
        } else {
            selectMarket((String) marketNames.get(marketCodes.indexOf(market)));
        }
    }

    /**
     * Blanks the stock code on the local, A-share or US ticket and has it request again; Global
     * and GM have no branch, so nothing happens for them. Expects currentMarket and the matching
     * child to be set, as they are after setupMarketSpinner.
     */
    public void clearCurrentInput() {
        if (currentMarket.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))) {
            localMarketFragment.requestedCode = "";
            localMarketFragment.requestQuoteFields();
        } else if (currentMarket.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))) {
            astockFragment.stockCode = "";
            astockFragment.requestQuote();
        } else if (currentMarket.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us))) {
            usMarketFragment.lastStockCode = "";
            usMarketFragment.requestQuote();
        }
    }

    /**
     * No-op, as is sendRequest: data reaches the children only through _refresh.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void _refresh(List l) {
        // An empty list is ignored; otherwise it goes only to the local, A-share or GM child when
        // that market is current, and a list arriving while Global is shown is dropped as well.
        if (l.size() != 0) {
            if (currentMarket.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))) {
                localMarketFragment._refresh(l);
            } else if (currentMarket.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))) {
                astockFragment._refresh(l);
            } else if (currentMarket.equals(AppBridge.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_gm))) {
                gmMarketFragment._refresh(l);
            }

            //Do not refresh this fragment for US Order Ticket
        }

    }

    @Override
    public boolean onBackPressed() {
        // Each cached child's number pad is checked in a fixed order, local, A-share, global, GM,
        // US; the first popup found showing is dismissed with its value applied and the back press
        // is consumed. Hidden cached children are checked too, since they stay in the fields.
        if (localMarketFragment != null && localMarketFragment.keypad != null && localMarketFragment.keypad.popup != null && localMarketFragment.keypad.popup.isShowing()) {
            localMarketFragment.keypad.dismissAndApply();
            return true;
        }
        if (astockFragment != null && astockFragment.keypad != null && astockFragment.keypad.popup != null && astockFragment.keypad.popup.isShowing()) {
            astockFragment.keypad.dismissAndApply();
            return true;
        }
        if (globalMarketFragment != null && globalMarketFragment.keyboardHelper != null && globalMarketFragment.keyboardHelper.popup != null && globalMarketFragment.keyboardHelper.popup.isShowing()) {
            globalMarketFragment.keyboardHelper.dismissAndApply();
            return true;
        }
        if (gmMarketFragment != null && gmMarketFragment.numericKeypad != null && gmMarketFragment.numericKeypad.popup != null && gmMarketFragment.numericKeypad.popup.isShowing()) {
            gmMarketFragment.numericKeypad.dismissAndApply();
            return true;
        }
        if (usMarketFragment != null && usMarketFragment.keypadPopup != null && usMarketFragment.keypadPopup.popup != null && usMarketFragment.keypadPopup.popup.isShowing()) {
            usMarketFragment.keypadPopup.dismissAndApply();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_main_order_ticket, null);
        // The cast requires this fragment to be a child of TradeMainFragment, and it must come
        // before setupMarketSpinner because selectMarket calls into the parent.
        parentTicketFragment = (TradeMainFragment) getParentFragment();
        setupMarketSpinner();
        return createMaskingView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        localMarketFragment = null;
        astockFragment = null;
        globalMarketFragment = null;
        gmMarketFragment = null;
        usMarketFragment = null;
        currentFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The child's onResume is called by hand and only while this page is marked visible, so a
        // hidden page does not resume its ticket.
        if (currentFragment != null && getUserVisibleHint()) {
            currentFragment.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // currentFragment is set only by the first selection in onCreateView, so a hint given
        // before that reaches no child.
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void updateAccount(final String accountId) {
        // The account id is written to AppConfig.appVersion as well as handed to the current
        // child.
        AppConfig.appVersion = accountId;
        syncMarketValue(accountId);
    }
}
