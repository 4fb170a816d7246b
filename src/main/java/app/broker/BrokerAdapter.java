/*
 * Backs a pinned-header list with three sections of broker rows, each row a map of string fields.
 * The owner pushes data with updateSection, which replaces one section's rows and its empty text
 * and triggers a redraw; getItemView then binds each row. Section 0 shows turnover values and
 * sections 1 and 2 show flow values, each row with a horizontal bar scaled against the section's
 * first row. Section 0 also splits a buy/sell bar by share counts, while sections 1 and 2 fill a
 * single buy or sell bar. An empty section still yields one row that shows its stored message.
 */
package app.broker;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppSession;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedSectionAdapter;

import java.util.ArrayList;
import java.util.Map;

class BrokerAdapter extends PinnedSectionAdapter {
    /**
     * One ArrayList per section, created in the constructor; the index is the section number, and
     * it must stay within 0..2 to match emptyMessages.
     */
    private ArrayList sections = new ArrayList();
    /**
     * Text for the placeholder row of a section that has no rows, set by updateSection; null until
     * that has run for the section.
     */
    private String[] emptyMessages = new String[3];
    /**
     * topTurnover and topFlow are re-read from row 0 of the section on every bind and only serve
     * to seed topValue.
     */
    private String topTurnover;
    private String topFlow;
    // value of the first row of a section, the bars of the other rows are scaled against it
    private static float topValue;

    /**
     * Pre-creates the three section lists, so getSectionCount returns 3 and sections.get(section)
     * succeeds for 0..2 from the start.
     */
    public BrokerAdapter() {
        for (int section = 0; section < 3; ++section) {
            this.sections.add(new ArrayList());
        }

    }

    @Override
    public int getCountForSection(int section) {
        // Reports one row for an empty section so the placeholder with the empty message can be
        // drawn; e.g. 0 rows gives 1, 4 rows gives 4.
        return ((ArrayList)this.sections.get(section)).size() > 0 ? ((ArrayList)this.sections.get(section)).size() : 1;
    }

    @Override
    public Object getItem(int section, int position) {
        return ((ArrayList)this.sections.get(section)).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return (long)position;
    }

    @Override
    public int getSectionCount() {
        return this.sections.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when given; otherwise inflates the row and caches its child
        // views in an ItemHolder stored as the view's tag, so later binds skip findViewById.
        View itemView = convertView;
        if (convertView == null) {
            itemView = LayoutInflater.from(AppSession.hostActivity).inflate(ResIds.broker_list_item, (ViewGroup)null);
            BrokerAdapter.ItemHolder newHolder = new BrokerAdapter.ItemHolder();
            newHolder.emptyView = (TransTextView)itemView.findViewById(IdRes.empty_text);
            newHolder.iconView = (ImageView)itemView.findViewById(IdRes.item_icon);
            newHolder.nameView = (TransTextView)itemView.findViewById(IdRes.name_text);
            newHolder.averageView = (TransTextView)itemView.findViewById(IdRes.average_text);
            newHolder.valueView = (TransTextView)itemView.findViewById(IdRes.value_text);
            newHolder.buyPercentView = (TransTextView)itemView.findViewById(IdRes.buy_percent);
            newHolder.sellPercentView = (TransTextView)itemView.findViewById(IdRes.sell_percent);
            newHolder.valueBar = (LinearLayout)itemView.findViewById(IdRes.value_bar);
            newHolder.valueBarRest = (LinearLayout)itemView.findViewById(IdRes.value_bar_rest);
            newHolder.buyBar = itemView.findViewById(IdRes.buy_bar);
            newHolder.sellBar = itemView.findViewById(IdRes.sell_bar);
            itemView.setTag(newHolder);
        }

        BrokerAdapter.ItemHolder holder = (BrokerAdapter.ItemHolder)itemView.getTag();
        // A non-empty section binds the real row at this position; an empty one goes to the
        // placeholder branch at the end.
        if (((ArrayList)this.sections.get(section)).size() != 0) {
            Map first = (Map)((ArrayList)this.sections.get(section)).get(0);
            this.topTurnover = (String)first.get("turnover");
            this.topFlow = (String)first.get("flow");
            Map row = (Map)((ArrayList)this.sections.get(section)).get(position);
            String turnover = (String)row.get("turnover");
            String flow = (String)row.get("flow");
            String buyShares = (String)row.get("buyShares");
            String sellShares = (String)row.get("sellShares");
            String valueText;
            // Section 0 shows the turnover field and every other section the flow field, as a
            // dollar amount formatted by StringUtil.formatAmount.
            if (section == 0) {
                valueText = "$" + StringUtil.formatAmount(Double.valueOf((String)row.get("turnover")), 3);
            } else {
                valueText = "$" + StringUtil.formatAmount(Double.valueOf((String)row.get("flow")), 3);
            }

            holder.iconView.setVisibility(View.GONE);
            holder.nameView.setText((String)row.get("name"));
            holder.valueView.setText(valueText);
            holder.averageView.setText("$" + (String)row.get("average"));
            // Fixes the value column width at 80 and leaves its height at -2, the wrap-content
            // value.
            AppSession.setViewSize(holder.valueView, 80, -2);
            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams)holder.valueBar.getLayoutParams();
            LinearLayout.LayoutParams restParams = (LinearLayout.LayoutParams)holder.valueBarRest.getLayoutParams();
            float value = 0.0F;

            // A parse failure is only logged and leaves value at 0, so a non-numeric field gives
            // an empty bar instead of breaking the bind.
            try {
                BrokerAdapter.topValue = Float.valueOf(section == 0 ? this.topTurnover : this.topFlow);
                value = Float.valueOf(section == 0 ? turnover : flow);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The first row sets the scale: it always gets a 9:1 split and its value becomes
            // topValue. Later rows get weight value*10/topValue, e.g. topValue 2000 and value 500
            // give bar 2.5 and rest 7.5, so every bar shares a total weight of 10.
            if (position == 0) {
                BrokerAdapter.topValue = value;
                barParams.weight = 9.0F;
                restParams.weight = 1.0F;
            } else {
                // The zero check keeps a zero top value out of the division.
                if (BrokerAdapter.topValue != 0.0F) {
                    barParams.weight = value * 10.0F / BrokerAdapter.topValue;
                }

                restParams.weight = 10.0F - barParams.weight;
                // A weight below 0.05 would draw almost nothing, so a width of 3 pixels keeps a
                // small mark visible.
                if (barParams.weight < 0.05D) {
                    barParams.width = 3;
                }
            }

            // The params objects are changed in place, so they are set again for the layout to
            // pick up the new weights.
            holder.valueBar.setLayoutParams(barParams);
            holder.valueBarRest.setLayoutParams(restParams);
            LinearLayout.LayoutParams buyParams = (LinearLayout.LayoutParams)holder.buyBar.getLayoutParams();
            LinearLayout.LayoutParams sellParams = (LinearLayout.LayoutParams)holder.sellBar.getLayoutParams();
            // Both bars are 15 units tall, scaled by the session's density scale and multiplier.
            buyParams.height = (int)(15.0F * AppSession.getDensityScale() * AppSession.densityMultiplier);
            sellParams.height = (int)(15.0F * AppSession.getDensityScale() * AppSession.densityMultiplier);
            // Section 1 shows only a full buy bar and section 2 only a full sell bar, both without
            // percentages; section 0 splits the two bars by share counts when buyShares is
            // present.
            if (section != 0) {
                if (section != 1) {
                    if (section == 2) {
                        sellParams.weight = 1.0F;
                        holder.sellBar.setLayoutParams(sellParams);
                        holder.sellBar.setVisibility(View.VISIBLE);
                        holder.buyBar.setVisibility(View.GONE);
                        holder.buyPercentView.setVisibility(View.GONE);
                        holder.sellPercentView.setVisibility(View.GONE);
                    }
                } else {
                    buyParams.weight = 1.0F;
                    holder.buyBar.setLayoutParams(buyParams);
                    holder.buyBar.setVisibility(View.VISIBLE);
                    holder.sellBar.setVisibility(View.GONE);
                    holder.buyPercentView.setVisibility(View.GONE);
                    holder.sellPercentView.setVisibility(View.GONE);
                }
            } else if (buyShares != null && !buyShares.equals("")) {
                double buy = Double.valueOf(buyShares);
                double sell = Double.valueOf(sellShares);
                // Rounds the buy share to the nearest whole percent and gives sell the rest, so
                // the two sum to 100; e.g. buy 300 and sell 100 give 75.0 + 0.5 = 75 and 25. When
                // both are 0 the split is 0% buy and 100% sell.
                int buyPercent = (int)((buy != 0.0D || sell != 0.0D ? 100.0D * buy / (buy + sell) : 0.0D) + 0.5D);
                buyParams.weight = (float)buyPercent;
                holder.buyBar.setLayoutParams(buyParams);
                holder.buyBar.setVisibility(View.VISIBLE);
                holder.buyPercentView.setText(buyPercent + "%");
                holder.buyPercentView.setVisibility(View.VISIBLE);
                int sellPercent = 100 - buyPercent;
                sellParams.weight = (float)sellPercent;
                holder.sellBar.setLayoutParams(sellParams);
                holder.sellBar.setVisibility(View.VISIBLE);
                holder.sellPercentView.setText(sellPercent + "%");
                holder.sellPercentView.setVisibility(View.VISIBLE);
            }

            AppSession.setViewSize(holder.buyPercentView, 30, -2);
            AppSession.setViewSize(holder.sellPercentView, 30, -2);
            holder.emptyView.setVisibility(View.GONE);
            // Data rows are not clickable themselves, so the list's item click handler receives
            // the tap; the placeholder row below is made clickable, which keeps its taps from
            // reaching that handler.
            itemView.setClickable(false);
            // A formatted value containing a minus sign hides the whole row.
            if (valueText.contains("-")) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.emptyView.setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
            // The message is the one passed in the last updateSection call for this section.
            holder.emptyView.setText(this.emptyMessages[section]);
            itemView.setClickable(true);
        }

        return itemView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // Recycles header views the same way as rows, with a HeaderHolder caching the three title
        // views.
        View headerView = convertView;
        if (convertView == null) {
            headerView = LayoutInflater.from(AppSession.hostActivity).inflate(ResIds.broker_header_item, (ViewGroup)null);
            BrokerAdapter.HeaderHolder newHolder = new BrokerAdapter.HeaderHolder();
            newHolder.titleView = (TransTextView)headerView.findViewById(IdRes.header_title);
            newHolder.valueTitleView = (TransTextView)headerView.findViewById(IdRes.value_text);
            newHolder.averageTitleView = (TransTextView)headerView.findViewById(IdRes.average_text);
            headerView.setTag(newHolder);
        }

        BrokerAdapter.HeaderHolder holder = (BrokerAdapter.HeaderHolder)headerView.getTag();
        // Section 0 gets turnover titles; sections 1 and 2 differ only in their title and value
        // column and share the flow-average column title.
        if (section == 0) {
            holder.titleView.setText(AppSession.getString(StringRes.top_turnover_title));
            holder.valueTitleView.setText(AppSession.getString(StringRes.turnover_column));
            holder.averageTitleView.setText(AppSession.getString(StringRes.average_column));
        } else if (section == 1) {
            holder.titleView.setText(AppSession.getString(StringRes.top_net_buy_title));
            holder.valueTitleView.setText(AppSession.getString(StringRes.net_buy_column));
            holder.averageTitleView.setText(AppSession.getString(StringRes.flow_average_column));
        } else if (section == 2) {
            holder.titleView.setText(AppSession.getString(StringRes.top_net_sell_title));
            holder.valueTitleView.setText(AppSession.getString(StringRes.net_sell_column));
            holder.averageTitleView.setText(AppSession.getString(StringRes.flow_average_column));
        }

        return headerView;
    }

    /**
     * Copies the given rows into the section's own list instead of keeping the caller's list, so
     * the caller may clear or refill it afterwards; the map objects themselves are shared, so
     * later edits to them show after another notifyDataSetChanged.
     */
    public void updateSection(ArrayList items, int section, String emptyMessage) {
        ((ArrayList)this.sections.get(section)).clear();
        ((ArrayList)this.sections.get(section)).addAll(items);
        this.emptyMessages[section] = emptyMessage;
        this.notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row so rebinding does not search the view tree again.
     */
    class ItemHolder {
        private ImageView iconView;
        private TransTextView nameView;
        private TransTextView averageView;
        private TransTextView valueView;
        private TransTextView emptyView;
        private TransTextView buyPercentView;
        private TransTextView sellPercentView;
        private LinearLayout valueBar;
        private LinearLayout valueBarRest;
        private View buyBar;
        private View sellBar;
    }

    /**
     * Caches the three title views of one section header.
     */
    class HeaderHolder {
        private TransTextView titleView;
        private TransTextView averageTitleView;
        private TransTextView valueTitleView;
    }
}
