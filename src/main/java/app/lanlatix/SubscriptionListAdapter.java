package app.lanlatix;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.trade.eipo.IpoSubscriptionFragment;
import com.talrotia.library.external.utils.MainHelper;
import app.trade.TradeMainFragment;

import java.util.List;

import app.ui.AppBridge;

/**
 * Rows of the new issues open for subscription (IpoStock): name, code, offer price range and
 * closing time, with buttons to subscribe (IpoSubscriptionFragment, while the issue allows it) and
 * to read the prospectus (EipoProspectusFragment).
 */
public class SubscriptionListAdapter extends BaseAdapter {
    List items;
    private final LayoutInflater inflater;
    final ListView listView;

    public SubscriptionListAdapter(Fragment client, List items, ListView listView) {
        Activity activity = AppBridge.getMainActivity();
        this.items = items;
        this.listView = listView;
        inflater = LayoutInflater.from(activity);
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** EipoFragment's list holds each section's key ("currentIPO", "futureIPO", "closeIPO") before its stocks. */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items.get(position) instanceof String) {
            TextView header = convertView != null ? (TextView) convertView : new TextView(inflater.getContext());
            header.setText((String) items.get(position));
            return header;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.eipo_sublist_item, parent, false);
        final IpoStock stock = (IpoStock) items.get(position);
        ((TextView) view.findViewById(R.id.eipo_sub_name)).setText(stock.getStockName());
        ((TextView) view.findViewById(R.id.eipo_sub_code)).setText(stock.getStockCode());
        ((TextView) view.findViewById(R.id.eipo_sub_price)).setText(stock.getStockCcy() + " "
                + stock.getOfferPriceLower() + " - " + stock.getOfferPriceHigher());
        ((TextView) view.findViewById(R.id.eipo_sub_close)).setText(stock.getCloseTime());

        Button subscribe = (Button) view.findViewById(R.id.eipo_sub_subscribe);
        subscribe.setEnabled("Y".equals(stock.getAllowSubscribe()));
        subscribe.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("ipoId", stock.getIpoId());
            IpoSubscriptionFragment form = new IpoSubscriptionFragment();
            form.setArguments(bundle);
            TradeMainFragment.instance.showDetailFragment(form);
        });
        view.findViewById(R.id.eipo_sub_prospectus).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("eipo_prospectus_url", stock.getUrl());
            EipoProspectusFragment prospectus = new EipoProspectusFragment();
            prospectus.setArguments(bundle);
            TradeMainFragment.instance.showDetailFragment(prospectus);
        });
        return view;
    }
}
