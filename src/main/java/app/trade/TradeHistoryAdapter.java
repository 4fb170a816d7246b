package app.trade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.AppBridge;

/**
 * Rows of today's trade book: market, code and name, side, price, quantity, fill time and
 * account of each fill (TradeHistStruct).
 */
public class TradeHistoryAdapter extends BaseAdapter {

    private List trades;
    private final LayoutInflater inflater;

    public TradeHistoryAdapter(List trades, LayoutInflater inflater) {
        this.trades = trades == null ? new ArrayList() : trades;
        this.inflater = inflater;
    }

    public void setData(List trades) {
        this.trades = trades == null ? new ArrayList() : trades;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return trades.size();
    }

    @Override
    public Object getItem(int position) {
        return trades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.com_talrotia_trade_history_listitem, parent, false);
        }
        TradeHistStruct trade = (TradeHistStruct) trades.get(position);
        TransTextView market = (TransTextView) row.findViewById(R.id.trade_market);
        market.setText(TradeUtils.getFilterName(trade.getExchangeCode(), AppBridge.getMainActivity()));
        market.setBackgroundColor(TradeUtils.getExchangeColor(trade.getExchangeCode(), AppBridge.getAppContext()));
        ((TransTextView) row.findViewById(R.id.trade_stock_code)).setText(trade.getStockCode());
        ((TransTextView) row.findViewById(R.id.trade_stock_name)).setText(trade.getStockName());
        ((TransTextView) row.findViewById(R.id.trade_side)).setText(AppBridge.getFormattedString(
                "B".equals(trade.getOrderType()) ? R.string.buy : R.string.sell));
        ((TransTextView) row.findViewById(R.id.trade_price)).setText(trade.getExePrice());
        ((TransTextView) row.findViewById(R.id.trade_qty)).setText(TradeUtils.formatQuantityText(trade.getTradeQty()));
        ((TransTextView) row.findViewById(R.id.trade_time)).setText(trade.getExeTime());
        ((TransTextView) row.findViewById(R.id.trade_acc_id)).setText(trade.getClientId());
        return row;
    }
}
