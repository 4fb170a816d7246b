/*
 * Shows each code's name and change value and, on tap, hands the code to an entry fragment inside
 * the A_SHARE module's tabbed fragment. Two constructor flags steer the route: useSecondTab picks
 * child and tab index 1 or 2, and isDescending picks "D" or "A" as the second placeOrder argument.
 * Login state and account type choose between an OrderEntryFragment and a QuoteEntryFragment at
 * that index. After setStockCode and placeOrder, the chosen tab is shown. Rows with no data are
 * blanked and lose their click listener.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.mq.basefragments.TabbedQuoteFragment;

import app.res.IdRes;
import app.res.ResIds;
import app.stockdetail.BaseTabFragment;
import app.stockdetail.OrderEntryFragment;
import app.stockdetail.QuoteEntryFragment;
import app.stockdetail.TabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchlistAdapter extends BaseAdapter {
    /**
     * Code strings, kept by reference from the constructor.
     */
    private List items = new ArrayList();
    /**
     * Keyed by code, values cast to PorDataStruct; kept by reference.
     */
    private Map dataMap;
    /**
     * True routes taps to child index 1 and tab 1; false to index 2 and tab 2.
     */
    private boolean useSecondTab;
    /**
     * Picks "D" when true and "A" when false as the second placeOrder argument.
     */
    private boolean isDescending;

    /**
     * The list and map are kept by reference, so later changes appear on the next redraw.
     */
    public WatchlistAdapter(List items, Map dataMap,
                            boolean useSecondTab,boolean isDescending) {
        new HashMap();
        this.items = items;
        this.dataMap = dataMap;
        this.useSecondTab = useSecondTab;
        this.isDescending = isDescending;
    }

    public int getCount() {
        // A null list counts as empty.
        return items == null?0:items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled holder, fills name and change, and attaches a listener built for this
     * position's code.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(AppStateHelper.hostActivity);
            convertView = inflater.inflate(ResIds.watchlistItemLayout, parent, false);
            holder = new ItemHolder();
            holder.nameText = (TextView) convertView.findViewById(IdRes.idWatchName);
            holder.priceText = (TransTextView) convertView.findViewById(IdRes.idWatchPrice);
            // Name text size is scaled once at inflation.
            AppStateHelper.setTextSizeScaled(holder.nameText,16);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final String code = (String) items.get(position);
        final PorDataStruct porData = (PorDataStruct) dataMap.get(code);
        // No data: blank both texts and remove the listener, so a recycled row does not keep the
        // previous code's tap action.
        if (porData == null) {
            holder.nameText.setText("");
            holder.priceText.setText("");
            convertView.setOnClickListener(null);
        } else {
            holder.nameText.setText(porData.getName());
            holder.priceText.setText(porData.getChg());
            Object[] change = AppStateHelper.buildChangeColors(AppStateHelper.appContext,porData.getChg() );
            // The change text takes the colour at index 0 of buildChangeColors.
            holder.priceText.setTextColor((int) change[0]);

            // A new listener is made on each bind; it captures code and reads both flags at tap
            // time.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The module fragment is cast to TabFragment when logged in and to
                    // BaseTabFragment otherwise, then its childFragments are read by index.
                    BaseFragment fragment = ModuleManager.getFragment(ModuleManager.A_SHARE);
                    if (useSecondTab) {
                        if (AppStateHelper.isLogin) {
                            // Second tab, logged in: a member account gets the OrderEntryFragment
                            // at index 1; any other account gets the QuoteEntryFragment there.
                            if (AccountState.isMemberAccount()) {
                                OrderEntryFragment order2Fragment = (OrderEntryFragment) ((TabFragment) fragment).childFragments.get(1);
                                order2Fragment.setStockCode(code);
                                if(isDescending)
                                    order2Fragment.placeOrder("36","D");
                                else
                                    order2Fragment.placeOrder("36","A");
                            } else {
                                QuoteEntryFragment quoteFragment = (QuoteEntryFragment) ((TabFragment) fragment).childFragments.get(1);
                                quoteFragment.setStockCode(code);
                                if(isDescending)
                                    quoteFragment.placeOrder("36","D");
                                else
                                    quoteFragment.placeOrder("36","A");
                            }
                            ((TabFragment) fragment).showTab(1);
                        } else {
                            // Not logged in: the QuoteEntryFragment at the chosen index gets the
                            // code, e.g. useSecondTab true and isDescending false gives
                            // placeOrder("36","A") and then showTab(1).
                            TabbedQuoteFragment tabbedQuoteFragment = (BaseTabFragment) fragment;
                            QuoteEntryFragment quoteFragment = (QuoteEntryFragment) tabbedQuoteFragment.childFragments.get(1);
                            quoteFragment.setStockCode(code);
                            if(isDescending)
                                quoteFragment.placeOrder("36","D");
                            else
                                quoteFragment.placeOrder("36","A");
                            tabbedQuoteFragment.showTab(1);
                        }
                    } else {
                        if (AppStateHelper.isLogin) {
                            // Third tab, logged in: here a guest account gets the
                            // OrderEntryFragment at index 2, the reverse of the member check
                            // above.
                            if (AccountState.isGuestAccount()) {
                                OrderEntryFragment order2Fragment = (OrderEntryFragment) ((TabFragment) fragment).childFragments.get(2);
                                order2Fragment.setStockCode(code);
                                if(isDescending)
                                    order2Fragment.placeOrder("36","D");
                                else
                                    order2Fragment.placeOrder("36","A");
                            } else {
                                QuoteEntryFragment quoteFragment = (QuoteEntryFragment) ((TabFragment) fragment).childFragments.get(2);
                                quoteFragment.setStockCode(code);
                                if(isDescending)
                                    quoteFragment.placeOrder("36","D");
                                else
                                    quoteFragment.placeOrder("36","A");
                            }
                            ((TabFragment) fragment).showTab(2);
                        } else {
                            TabbedQuoteFragment tabbedQuoteFragment = (BaseTabFragment) fragment;
                            QuoteEntryFragment quoteFragment = (QuoteEntryFragment) tabbedQuoteFragment.childFragments.get(2);
                            quoteFragment.setStockCode(code);
                            if(isDescending)
                                quoteFragment.placeOrder("36","D");
                            else
                                quoteFragment.placeOrder("36","A");
                            tabbedQuoteFragment.showTab(2);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Cached name and change views of one row, stored as its tag.
     */
    class ItemHolder {
        TextView nameText;
        TransTextView priceText;
    }
}
