/*
 * Binds a list of ClientPortfolioStruct holdings to list rows that can expand, showing code, name,
 * quantities, market value and, optionally, cost and unrealized profit. Taps become quote requests
 * and order tickets on the owning PortfolioFragment. Tapping a row's info area or price icon
 * records the selection in selectedCode, selectedStruct, selectedHolder and the static
 * selectedKey, and usually asks the fragment for a single quote. updateQuote merges each incoming
 * QuoteRecord and redraws. getView paints that quote only into a row whose exchange plus
 * selectedCode equals the stored quote code while expanded is true.
 */
package app.trade;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.ffgwm.R;

import app.login.SysSettings;
import app.portfolio3.TradeStorage;
import app.quote.QuoteRecord;
import app.ui.AppBridge;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PortfolioAdapter extends BaseAdapter {
    /**
     * Raw list whose elements are cast to ClientPortfolioStruct everywhere they are read; setItems
     * swaps in a new list reference.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    private MyListViewItemNoMove listView;
    private PortfolioFragment quoteController;
    /**
     * Merged quote for the selected row, built up by updateQuote and set back to null when the
     * selection changes.
     */
    private QuoteRecord quoteRecord;
    /**
     * Holder of the row last selected; the shared price click listener reads bid, ask and nominal
     * text from it, so it must be set before those views are tapped.
     */
    public ViewHolder selectedHolder;
    /**
     * Static, so every adapter instance shares one value; holds the exchange-plus-code key of the
     * last selection.
     */
    public static String selectedKey = "";
    public String selectedCode = "";
    public String selectedExchange = "";
    /**
     * Gates the quote block in getView: even a matching quoteRecord is not drawn while this is
     * false.
     */
    public Boolean expanded = false;
    /**
     * Set by a price icon tap and cleared only by reset, so while it stays true further icon taps
     * neither disable nor request again.
     */
    public Boolean loading = false;
    private int buyBgColor;
    private int sellBgColor;
    private int generalBgColor;
    private int buyBorderColor;
    private int sellBorderColor;
    private int normalBorderColor;
    private View.OnClickListener clickListener;
    public boolean showPercent = false;
    public boolean multiCurrency = false;
    private ClientPortfolioStruct selectedStruct;

    public PortfolioAdapter(PortfolioFragment quoteController, ArrayList items, LayoutInflater inflater, MyListViewItemNoMove listView) {
        super();
        this.quoteController = quoteController;
        this.items = items;
        this.inflater = inflater;
        this.listView = listView;
        // One listener shared by every row's nominal, bid and ask layouts; it uses selectedHolder
        // and selectedStruct, not the tapped row, so it relies on a prior selection.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPrice = "";
                String Bor = "";
                boolean isQuote = true;
                final int viewId = v.getId();
                // Tapping the ask cell passes side "S" and tapping the bid cell passes "B"; the
                // "-" placeholder becomes an empty input price.
                if (viewId == R.id.ask_ll) {
                    inputPrice = selectedHolder.askText.getText().equals("-") ? "" : selectedHolder.askText.getText();
                    Bor = "S";
                } else if (viewId == R.id.bid_ll) {
                    inputPrice = selectedHolder.bidText.getText().equals("-") ? "" : selectedHolder.bidText.getText();
                    Bor = "B";
                } else if (viewId == R.id.nominal_ll) {
                    isQuote = false;
                    inputPrice = selectedHolder.nominalText.getText();
                    Bor = "B";
                } else {
                    isQuote = false;
                    Bor = "S";
                }
                quoteController.openOrderTicket(selectedStruct, inputPrice, false, Bor, isQuote, false);
            }
        };
        // Reads six theme colours in one call; the index passed to each getColor below must match
        // the position of its attribute in this array, and white is used when the theme lacks one.
        TypedArray ta = (AppBridge.getMainActivity()).obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_norminal_border, R.attr.com_talrotia_trade_buy_border, R.attr.com_talrotia_trade_sell_border, R.attr.com_talrotia_general_bg, R.attr.com_talrotia_trade_buy_bg, R.attr.com_talrotia_trade_sell_bg});
        normalBorderColor = ta.getColor(0, android.graphics.Color.WHITE);
        buyBorderColor = ta.getColor(1, android.graphics.Color.WHITE);
        sellBorderColor = ta.getColor(2, android.graphics.Color.WHITE);
        generalBgColor = ta.getColor(3, android.graphics.Color.WHITE);
        buyBgColor = ta.getColor(4, android.graphics.Color.WHITE);
        sellBgColor = ta.getColor(5, android.graphics.Color.WHITE);
        // The TypedArray must be recycled after reading; the colours are copied into int fields
        // first.
        ta.recycle();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Positions serve as ids, so ids are not stable when setItems changes the list.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh view gets a new ViewHolder, which bindViews stores as the tag; a recycled view
        // reuses that tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.com_talrotia_trade_profoil_listitem, parent, false);
            holder = new ViewHolder();
            bindViews(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ClientPortfolioStruct tempStock = (ClientPortfolioStruct) items.get(position);
        String quoteCode = tempStock.getStockCode();

        // bindItem rewrites every per-item field and listener, which is needed because a recycled
        // view still carries the previous item's state.
        if (holder != null && items.size() > 0) {
            bindItem(holder, (ClientPortfolioStruct) items.get(position));
        }
        // The expanded area is matched on stock code alone, not on exchange.
        if (selectedCode.equals((((ClientPortfolioStruct) items.get(position)).getStockCode()))) {
            holder.expandLayout.setVisibility(View.VISIBLE);
        } else {
            holder.expandLayout.setVisibility(View.GONE);
        }

        // Branches are tried in order, so a "US" row with usEnabled follows isUSRT even when isRT
        // is set; for example a "US" row with usEnabled true and isUSRT false gets INVISIBLE.
        if (quoteController.usEnabled && ((ClientPortfolioStruct) items.get(position)).getExchangeCode().equals("US")) {
            holder.priceIcon.setVisibility(quoteController.isUSRT ? View.VISIBLE : View.INVISIBLE);
        } else if (((ClientPortfolioStruct) items.get(position)).getExchangeCode().equals("GM") && MainHelper.isBackground) {
            holder.priceIcon.setVisibility(View.GONE);
        } else if (quoteController.isRT && !MainHelper.getBaseUrl().equals("0")) {
            holder.priceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.priceIcon.setVisibility(View.INVISIBLE);
        }

        final ViewHolder currentHolder = holder;
        // Runs after bindItem, so the nominal price bindItem wrote is replaced with "-"; only the
        // quote block further down fills it again.
        resetViews(holder);

        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String currentCode = ((ClientPortfolioStruct) items.get(position)).getStockCode();
                // Selection is posted to run after the current click handling rather than inside
                // it.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(position);
                    }
                });
                // Any existing selection drops the stored quote and clears the tapped row's price
                // views before the new state is decided.
                if (!selectedCode.equals("")) {
                    quoteRecord = null;
                    resetViews(currentHolder);
                }
                // Tapping the already selected code collapses it; tapping another code selects it.
                if (selectedCode.equals(currentCode)) {
                    selectedCode = "";
                    selectedExchange = "";
                    expanded = false;
                } else {
                    // For "HKG" rows under this isRT condition the selection is only recorded; no
                    // quote is requested here and expanded keeps its value.
                    if (((ClientPortfolioStruct) items.get(position)).getExchangeCode().equals("HKG") && quoteController.isRT && !MainHelper.getBaseUrl().equals("0")) {
                        selectedKey = TradeUtils.buildCodeWithExchange(((ClientPortfolioStruct) items.get(position)).getExchangeCode(), ((ClientPortfolioStruct) items.get(position)).getStockCode());
                        selectedStruct = (ClientPortfolioStruct) items.get(position);
                        selectedHolder = currentHolder;
                    } else if (quoteController.isDL) {
                        expanded = true;
                        selectStock((ClientPortfolioStruct) items.get(position), currentHolder);
                    } else {
                        expanded = true;
                        selectStock((ClientPortfolioStruct) items.get(position), currentHolder);
                    }
                    selectedCode = currentCode;
                    selectedExchange = ((ClientPortfolioStruct) items.get(position)).getExchangeCode();
                }

                // Redraws all rows so the expanded area moves to the new selectedCode.
                notifyDataSetChanged();
            }
        });

        // Pairs this row's exchange with the selected code; for example a row on "HKG" with
        // selectedCode "5" matches only if quoteRecord.getCode() equals
        // buildCodeWithExchange("HKG", "5").
        String key = TradeUtils.buildCodeWithExchange(((ClientPortfolioStruct) items.get(position)).getExchangeCode(), selectedCode);
        if (quoteRecord != null && (key).equals(quoteRecord.getCode()) && expanded) {
            if (quoteRecord.getNominal() != null) {
                // For "US" rows with usEnabled the nominal comes from selectedStruct, parsed after
                // removing commas, rather than from quoteRecord.
                if (quoteController.usEnabled && selectedStruct.getExchangeCode().equals("US")) {
                    holder.nominalText.setText(TradeUtils.formatPriceDisplay(Double.parseDouble(TradeUtils.removeCommas(selectedStruct.getNominal()))));
                } else {
                    holder.nominalText.setText(TradeUtils.formatAmountString(quoteRecord.getNominal()));
                }
                // The casts below read a text colour at index 0, an arrow Drawable at index 1 and
                // a visibility int at index 2, all derived from the change value.
                Object[] objs = AppBridge.resolveArgs(AppBridge.getAppContext(), quoteRecord.getChange());
                holder.nominalText.setTextColor((int) objs[0]);
                holder.quoteDiff.setTextColor((int) objs[0]);
                holder.quoteDiffBy.setTextColor((int) objs[0]);
                holder.nominalArrow.setImageDrawable((Drawable) objs[1]);
                holder.nominalArrow.setVisibility((int) objs[2]);
            }
            // Bid shows only when non-empty and above zero, so a zero bid shows "-";
            // Double.parseDouble throws NumberFormatException on non-numeric text.
            if (!TradeUtils.isEmptyValue(quoteRecord.getBid()) && Double.parseDouble(quoteRecord.getBid()) > 0)
                holder.bidText.setText(quoteRecord.getBid());
            else
                holder.bidText.setText("-");

            if (!TradeUtils.isEmptyValue(quoteRecord.getAsk()) && Double.parseDouble(quoteRecord.getAsk()) > 0)
                holder.askText.setText(quoteRecord.getAsk());
            else
                holder.askText.setText("-");

            if (quoteRecord.getChange() != null) holder.quoteDiff.setText(quoteRecord.getChange());
            if (quoteRecord.getChangePercent() != null) holder.quoteDiffBy.setText(quoteRecord.getChangePercent());

            // Picks the bid and ask labels by mode: "GM" rows always take the rt string, and other
            // rows in this group depend on isRT, the base URL check and isDL, tried in that order.
            if (TradeUtils.isHkOrGm(((ClientPortfolioStruct) items.get(position)).getExchangeCode())) {
                holder.bidDateType.setVisibility(View.VISIBLE);
                holder.askDateType.setVisibility(View.VISIBLE);
                if (((ClientPortfolioStruct) items.get(position)).getExchangeCode().equals("GM")) {
                    holder.bidDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                    holder.askDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                } else if (quoteController.isRT) {
                    if (!MainHelper.getBaseUrl().equals("0")) {
                        holder.bidDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                        holder.askDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                    } else {
                        holder.bidDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
                        holder.askDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
                    }
                } else if (quoteController.isDL) {
                    holder.bidDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
                    holder.askDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
                } else {
                    holder.bidDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                    holder.askDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                }
            } else if (quoteController.usEnabled && selectedStruct.getExchangeCode().equals("US")) {
                holder.bidDateType.setVisibility(View.VISIBLE);
                holder.askDateType.setVisibility(View.VISIBLE);
                if (quoteController.isUSDL) {
                    holder.bidDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
                    holder.askDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_dl));
                } else {
                    holder.bidDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                    holder.askDateType.setText(AppBridge.getFormattedString(R.string.com_talrotia_quote_rt));
                }
            }
        }
        return convertView;
    }

    /**
     * Strips commas from the market value, parses it and divides by getExRate2 for the item's
     * currency; for example "1,000" with a rate of 0.5 becomes 2000 before formatting.
     */
    private String marketValueText(ClientPortfolioStruct stock) {
        String markval;
        try {
            markval = (TradeUtils.formatAmount(Double.parseDouble(TradeUtils.removeCommas(stock.getMktValue())) / TradeStorage.getExRate2(stock.getCurrency())));
        } catch (Exception e) {
            markval = "-";
        }
        return markval;
    }

    // Unrealized profit/loss; as a percentage of cost when showPercent is set.
    private String profitText(ClientPortfolioStruct stock) {
        double profit = 0;
        // Cost goes through formatAmount3 and back, so it is rounded to that format's precision
        // before use.
        double cost = Double.parseDouble(TradeUtils.removeCommas(TradeUtils.formatAmount3(stock.getCost())));
        // parseLong throws on text with a decimal point, and nothing here catches it, so the
        // exception reaches bindItem and getView.
        long avlStk = Long.parseLong(TradeUtils.removeCommas(stock.getStockOnHand()));
        double nominal;

        // The percent format multiplies by 100 and keeps at least two decimals, in the default
        // locale.
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMinimumFractionDigits(2);
        // Percent mode compares nominal with cost per share and applies no exchange rate or
        // quantity.
        if (showPercent) {
            double ret = 0;
            if (TradeUtils.isHkOrGm(stock.getExchangeCode())) {
                nominal = Double.parseDouble(TradeUtils.removeCommas(stock.getNominal()));
                ret = nominal;
            } else if (stock.getExchangeCode().equals("ASHG")) {
                nominal = Double.parseDouble(TradeUtils.removeCommas(stock.getNominal()));
                ret = nominal;
            } else if (TradeUtils.isNotSpecialExchange(stock.getExchangeCode())) {
            nominal = (stock.isPrevClose()) ? Double.parseDouble(TradeUtils.removeCommas(stock.getNominal())) : Double.parseDouble(TradeUtils.removeCommas(stock.getNominal()));
            ret = nominal;
            }
            // Returns before dividing, so a zero cost shows "-" instead of an infinite or NaN
            // percent.
            if (cost == 0) return "-";
            return percentFormat.format((ret - cost) / cost);
        } else {
            double xrate = 1;
            // With multiCurrency the profit stays in the item's own currency; otherwise it is
            // scaled by getExRate2 to match the fixed "HKD" label set in bindItem.
            if (!multiCurrency) {
                xrate = TradeStorage.getExRate2(stock.getCurrency());
            }
            if (TradeUtils.isHkOrGm(stock.getExchangeCode())) {
                nominal = Double.parseDouble(TradeUtils.removeCommas(stock.getNominal()));
                // For example a nominal of 12, a cost of 10, 500 shares and a rate of 1 give a
                // profit of 1000.
                profit = (nominal - cost) * avlStk * xrate;
            } else if (stock.getExchangeCode().equals("ASHG")) {
                nominal = Double.parseDouble(TradeUtils.removeCommas(stock.getNominal()));
                profit = (nominal - cost) * avlStk * xrate;
            } else if (TradeUtils.isNotSpecialExchange(stock.getExchangeCode())) {
                nominal = (stock.isPrevClose()) ? Double.parseDouble(TradeUtils.removeCommas(stock.getNominal())) : Double.parseDouble(TradeUtils.removeCommas(stock.getNominal()));
                profit = (nominal - cost) * avlStk * xrate;
            }
            // An exchange matching none of the branches leaves profit at 0.
            return TradeUtils.formatAmount(profit);
        }

    }

    /**
     * Clears the selection and loading flags, but quoteRecord, selectedStruct, selectedHolder and
     * the static selectedKey keep their values.
     */
    void reset() {
        selectedCode = "";
        selectedExchange = "";
        expanded = false;
        loading = false;
    }

    public void setItems(ArrayList addStocks) {
        // Stores the caller's list reference rather than a copy, so later changes to that list
        // show on the next redraw.
        this.items = addStocks;
        notifyDataSetChanged();
    }

    /**
     * Records the selection before requesting, so the quote that updateQuote later merges can be
     * matched and the price listener has a holder and struct to read.
     */
    private void selectStock(ClientPortfolioStruct item, ViewHolder currentHolder) {
        selectedKey = TradeUtils.buildCodeWithExchange(item.getExchangeCode(), item.getStockCode());
        selectedHolder = currentHolder;
        selectedStruct = item;
        quoteController.requestSingleQuote(item.getStockCode(), item.getExchangeCode());
    }

    // Merges an incoming quote update into the quote shown for the selected row.
    protected void updateQuote(QuoteRecord quoteRecord) {
        // The merged record is created lazily and reused; its code is always replaced by the
        // incoming one.
        if (this.quoteRecord == null) this.quoteRecord = new QuoteRecord();
        this.quoteRecord.setCode(quoteRecord.getCode());
        // Bid and ask are copied when flagged updated even if empty, so an explicit update can
        // clear them; nominal, change and percent are copied only when non-empty, so a missing
        // field keeps the previous value.
        if (quoteRecord.isBidUpdated() || !TradeUtils.isEmptyValue(quoteRecord.getBid())) {
            this.quoteRecord.setBid(quoteRecord.getBid());
        }
        if (quoteRecord.isAskUpdated() || !TradeUtils.isEmptyValue(quoteRecord.getAsk())) {
            this.quoteRecord.setAsk(quoteRecord.getAsk());
        }
        if (!TradeUtils.isEmptyValue(quoteRecord.getNominal())) {
            this.quoteRecord.setNominal(quoteRecord.getNominal());
        }
        if (!TradeUtils.isEmptyValue(quoteRecord.getChangePercent())) {
            this.quoteRecord.setChangePercent(quoteRecord.getChangePercent());
        }
        if (!TradeUtils.isEmptyValue(quoteRecord.getChange())) {
            this.quoteRecord.setChange(quoteRecord.getChange());
        }
        // No code check happens here; getView decides which row, if any, shows the merged quote.
        notifyDataSetChanged();
    }

    /**
     * Caches the looked-up child views of one row so a recycled view needs no findViewById; stored
     * as the view's tag.
     */
    class ViewHolder {
        TransTextView unrealizedText;
        LinearLayout costCell;
        LinearLayout bidLayout;
        LinearLayout emptyCell;
        LinearLayout unrealizedCell;
        LinearLayout askLayout;
        LinearLayout mktCell;
        TransTextView askDateType;
        AppCompatTextView stockName;
        LinearLayout nominalLayout;
        TransTextView stockOnHand;
        TransTextView stockCode;
        TransTextView stockMarket;
        TransTextView sellableQty;
        TransTextView currencyText;
        TransTextView mktCurrency;
        TransTextView bidText;
        TransTextView quoteDiff;
        TransTextView nominalText;
        TransTextView askText;
        TransTextView mktValue;
        TransTextView quoteDiffBy;
        TransTextView bidDateType;
        TransTextView sellText;
        LinearLayout expandLayout;
        LinearLayout infoLayout;
        TransTextView nominalLabel;
        ImageView priceIcon;
        ImageView nominalArrow;
        TransTextView costCurrency;
        TransTextView costText;
        TransTextView unrealizedCurrency;
    }

    private void bindViews(ViewHolder holder, View convertView) {
        holder.mktCurrency = convertView.findViewById(R.id.order_mkt_cuy);
        holder.stockOnHand = convertView.findViewById(R.id.order_stockonhand);
        holder.sellableQty = convertView.findViewById(R.id.order_sellable_qty);

        holder.expandLayout = convertView.findViewById(R.id.expand_ll);
        holder.infoLayout = convertView.findViewById(R.id.linearLayout);

        holder.stockMarket = convertView.findViewById(R.id.order_stock_market);
        holder.stockCode = convertView.findViewById(R.id.order_stock_code);
        holder.stockName = convertView.findViewById(R.id.order_stock_name);
        holder.sellText = convertView.findViewById(R.id.order_sell);
        holder.mktValue = convertView.findViewById(R.id.order_mkt_value);
        holder.bidText = convertView.findViewById(R.id.quote_bid_text);
        holder.askText = convertView.findViewById(R.id.quote_ask_text);
        holder.nominalText = convertView.findViewById(R.id.quote_nominal_text);
        holder.nominalLayout = convertView.findViewById(R.id.nominal_ll);
        holder.bidLayout = convertView.findViewById(R.id.bid_ll);
        holder.askLayout = convertView.findViewById(R.id.ask_ll);

        holder.priceIcon = convertView.findViewById(R.id.iv_getprice);
        holder.nominalArrow = convertView.findViewById(R.id.iv_nominal_arrow);
        // Sizes the price icon and arrow once per inflated view, not on every bind.
        AppBridge.setViewSize(holder.priceIcon, 30, 30);
        AppBridge.setViewSize(holder.nominalArrow, 15, 15);

        holder.quoteDiff = convertView.findViewById(R.id.ord_quotediff);
        holder.quoteDiffBy = convertView.findViewById(R.id.ord_quotediffby);

        holder.bidDateType = convertView.findViewById(R.id.bid_date_type);
        holder.askDateType = convertView.findViewById(R.id.ask_date_type);

        holder.nominalLabel = convertView.findViewById(R.id.tv_nominal);
        holder.currencyText = convertView.findViewById(R.id.tv_ccy);

        holder.mktCell = convertView.findViewById(R.id.order_mkt_cell);
        holder.costCell = convertView.findViewById(R.id.order_cost_cell);
        holder.costText = convertView.findViewById(R.id.order_cost);
        holder.costCurrency = convertView.findViewById(R.id.order_cost_ccy);

        holder.unrealizedCell = convertView.findViewById(R.id.order_unrealizedPL_cell);
        holder.unrealizedCurrency = convertView.findViewById(R.id.order_unrealizedPL_ccy);
        holder.unrealizedText = convertView.findViewById(R.id.order_unrealizedPL);
        holder.emptyCell = convertView.findViewById(R.id.empty_cell);

        // Border colours depend only on the theme values read in the constructor, so they are
        // applied once when a view is inflated.
        applyColors(holder);
        // The tag must be set here because getView reads the holder back from it when the view is
        // recycled.
        convertView.setTag(holder);
    }

    /**
     * Restores the price area to its placeholders: "-" prices, empty change texts, a hidden arrow
     * and GONE mode labels.
     */
    private void resetViews(ViewHolder holder) {
        holder.nominalText.setText("-");
        holder.quoteDiff.setText("");
        holder.quoteDiffBy.setText("");
        holder.bidText.setText("-");
        holder.askText.setText("-");
        holder.nominalArrow.setVisibility(View.INVISIBLE);
        holder.bidDateType.setVisibility(View.GONE);
        holder.askDateType.setVisibility(View.GONE);
    }

    private void applyColors(ViewHolder holder) {
        TradeUtils.setRoundedBorder(holder.nominalLayout, generalBgColor, normalBorderColor, 1, 2);
        TradeUtils.setRoundedBorder(holder.bidLayout, buyBgColor, buyBorderColor, 1, 2);
        TradeUtils.setRoundedBorder(holder.askLayout, sellBgColor, sellBorderColor, 1, 2);
    }

    private void bindItem(ViewHolder holder, ClientPortfolioStruct stock) {
        // Sellable quantity falls back to -1 when it can't be parsed, which disables selling just
        // as zero does.
        int sellable = TradeUtils.parseIntOr(TradeUtils.removeCommas(stock.getSellableQty()), -1);
        if(sellable > 0 && TradeUtils.isInSupportedList(stock.getExchangeCode())) {
            holder.sellText.setEnabled(true);
            holder.nominalLayout.setOnClickListener(clickListener);
            holder.bidLayout.setOnClickListener(clickListener);
            holder.askLayout.setOnClickListener(clickListener);
            holder.sellText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sell button opens a ticket at the holding's nominal price, with the
                    // third argument false only for "US".
                    quoteController.openOrderTicket(stock,stock.getNominal(),!stock.getExchangeCode().equals("US"),"S",false,true);
                }
            });

        }else{
            // Listeners are cleared so a recycled row does not keep the previous item's price
            // taps; the sell listener stays but the view is disabled.
            holder.sellText.setEnabled(false);
            holder.nominalLayout.setOnClickListener(null);
            holder.bidLayout.setOnClickListener(null);
            holder.askLayout.setOnClickListener(null);
        }

        // Exchanges that isNotSpecialExchange accepts hide bid and ask, except "US" with
        // usEnabled; INVISIBLE keeps their space in the layout.
        if (TradeUtils.isNotSpecialExchange(stock.getExchangeCode())) {
            if (stock.getExchangeCode().equals("US") && quoteController.usEnabled) {
                holder.bidLayout.setVisibility(View.VISIBLE);
                holder.askLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bidLayout.setVisibility(View.INVISIBLE);
                holder.askLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.bidLayout.setVisibility(View.VISIBLE);
            holder.askLayout.setVisibility(View.VISIBLE);
        }
        holder.stockMarket.setText(TradeUtils.getFilterName(stock.getExchangeCode(), AppBridge.getMainActivity()));
        holder.stockMarket.setBackgroundColor(TradeUtils.getExchangeColor(stock.getExchangeCode(), AppBridge.getAppContext()));
        AppBridge.setViewSize(holder.stockMarket, 25, -1);
        AppBridge.setTextSizeScaled(holder.stockMarket, 16f);
        holder.stockCode.setText(stock.getStockCode());
        holder.stockName.setText(stock.getStockName());
        if (quoteController.usEnabled && stock.getExchangeCode().equals("US")) {
            holder.nominalText.setText(TradeUtils.formatPriceDisplay(Double.parseDouble(TradeUtils.removeCommas(stock.getNominal()))));
        } else {
            holder.nominalText.setText(TradeUtils.formatAmountString(stock.getNominal()));
        }
        holder.stockOnHand.setText(stock.getStockOnHand());
        holder.sellableQty.setText(stock.getSellableQty());
        // With multiCurrency the value is converted through marketValueText; otherwise the raw
        // text is shown with a fixed "HKD" label.
        holder.mktValue.setText(multiCurrency ? marketValueText(stock) : stock.getMktValue());

        String curr = stock.getCurrency();
        if (multiCurrency) {
            holder.mktCurrency.setText(curr);
        } else {
            holder.mktCurrency.setText("HKD");
        }

        // Cost, profit and the spacer cell are shown only when the ShowCost setting is exactly
        // "Y"; null or any other value hides all three.
        String showCost = SysSettings.getSetting(SysSettings.SettingKey.ShowCost);
        if (showCost != null && showCost.equals("Y")) {
            holder.costCell.setVisibility(View.VISIBLE);
            holder.unrealizedCell.setVisibility(View.VISIBLE);
            holder.emptyCell.setVisibility(View.VISIBLE);

            holder.costText.setText(TradeUtils.formatAmount3(stock.getCost()));

            if (stock.getCurrency() != null && stock.getCurrency().length() > 0) {
                holder.costCurrency.setText(curr);
            } else {
                holder.costCurrency.setText("");
            }
            holder.unrealizedText.setText(profitText(stock));
            if (multiCurrency) {
                holder.unrealizedCurrency.setText(curr);
            } else {
                holder.unrealizedCurrency.setText("HKD");
            }
        } else {
            holder.costCell.setVisibility(View.GONE);
            holder.unrealizedCell.setVisibility(View.GONE);
            holder.emptyCell.setVisibility(View.GONE);
        }

        // The previous close label wins over the "ASHG" last price label when both apply.
        if (stock.isPrevClose()) {
            holder.nominalLabel.setText(AppBridge.getFormattedString(R.string.portfolio_stock_previousClose));
        } else if (stock.getExchangeCode().equals("ASHG")) {
            holder.nominalLabel.setText(AppBridge.getFormattedString(R.string.portfolio_stock_lastPrice));
        } else {
            holder.nominalLabel.setText(AppBridge.getFormattedString(R.string.portfolio_stock_nominal));
        }
        holder.currencyText.setText("(" + curr + ")");

        // The icon stays disabled while a request started from any row's icon is still marked
        // loading.
        if (!loading) {
            holder.priceIcon.setEnabled(true);
        } else {
            holder.priceIcon.setEnabled(false);
        }
        holder.priceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // expanded is set even when loading blocks the request; selectedCode is not
                // changed here, so the expanded area still follows the info row selection.
                expanded = true;
                if (!loading) {
                    loading = true;
                    holder.priceIcon.setEnabled(false);
                    selectStock(stock, holder);
                }
            }
        });
    }
}
