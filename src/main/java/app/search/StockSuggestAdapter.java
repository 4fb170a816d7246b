package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.android.iq.trade.globalsearch.Securities;

import app.account.AppConfig;
import app.trade.TradeUtils;
import app.ui.AppBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Suggests securities of one exchange for the stock code field of the global and US tickets. The
 * typed text is searched on the trade server (globalSearch) as the user types; the rows show code
 * and name, and the items are Securities.
 */
public class StockSuggestAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<Securities> items = new ArrayList<Securities>();
    private String exchangeId = "";

    public StockSuggestAdapter(Context context) {
        this.context = context;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId == null ? "" : exchangeId;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        Securities sec = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(sec.secId + "  " + sec.name);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Securities> found = new ArrayList<Securities>();
                if (constraint != null && constraint.length() > 0) {
                    try {
                        String url = AppBridge.getFormattedString(R.string.trade_url, AppConfig.domain) + "globalSearch";
                        String body = "exchangeId=" + URLEncoder.encode(exchangeId, "UTF-8") + "&keyword="
                                + URLEncoder.encode(constraint.toString(), "UTF-8");
                        List parsed = TradeUtils.parseSecurities(postRequest(url, body));
                        if (parsed != null) {
                            found.addAll(parsed);
                        }
                    } catch (RuntimeException | UnsupportedEncodingException e) {
                        // No suggestions when the search fails.
                    }
                }
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<Securities>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((Securities) resultValue).secId;
            }
        };
    }

    /**
     * Posts a form body and returns the answer's text. Call it off the main thread; a failed
     * request throws IllegalStateException.
     */
    public static String postRequest(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                in.close();
            }
            if (conn.getResponseCode() >= 400) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            return buf.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
