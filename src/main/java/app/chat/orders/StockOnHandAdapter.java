package app.chat.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.android.iq.chat.MyScroll.MyHScrollView;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the chat panel's holdings: code and name, nominal price, market value and sellable
 * quantity of each holding of the selected client. The money columns can be masked.
 */
public class StockOnHandAdapter extends BaseAdapter {

    private static final String MASK = "****";

    private final LayoutInflater inflater;
    private List stocks;
    private boolean valueVisible = true;

    public StockOnHandAdapter(StockOnHandFragment owner, List stocks, Context context, MyHScrollView scroller) {
        this.stocks = stocks == null ? new ArrayList() : stocks;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List stocks) {
        this.stocks = stocks == null ? new ArrayList() : stocks;
        notifyDataSetChanged();
    }

    /** Shows or masks the market value column. */
    public void setValueVisible(boolean visible) {
        valueVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.upperpanel_stockonhand_listitem, parent, false);
        }
        ClientPortfolioStruct stock = (ClientPortfolioStruct) stocks.get(position);
        ((TransTextView) row.findViewById(R.id.stockOnHand_code_text)).setText(String.valueOf(stock.getStockCode()));
        ((TransTextView) row.findViewById(R.id.stockOnHand_name_text)).setText(String.valueOf(stock.getStockName()));
        ((TransTextView) row.findViewById(R.id.stockOnHand_price_text)).setText(String.valueOf(stock.getNominal()));
        ((TransTextView) row.findViewById(R.id.stockOnHand_market_text))
                .setText(valueVisible ? String.valueOf(stock.getMktValue()) : MASK);
        ((TransTextView) row.findViewById(R.id.stockOnHand_sellAll_text)).setText(String.valueOf(stock.getSellableQty()));
        return row;
    }
}
