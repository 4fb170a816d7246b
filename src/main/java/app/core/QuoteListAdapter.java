/*
 * Binds a list of stock codes to quote rows. Each row looks up its code's PorDataStruct in a map
 * shared with the owning fragment and fills the price, change, status and tag views from it. A
 * code with no entry yet gets a blank row. Each row keeps a ViewHolder as its tag, and row clicks
 * read the holder's code to open that quote through the app's quote handler.
 */
package app.core;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.List;
import java.util.Map;

import app.adapters.ListDataAdapter;

public class QuoteListAdapter extends ListDataAdapter {

    /**
     * Held by reference, keyed by code, with PorDataStruct values. getView reads it at bind time,
     * so entries filled after construction show on the next redraw.
     */
    private Map resultMap;
    /**
     * Result of buildChangeColors for the row being bound. Index 0 is the text color as an
     * Integer, index 1 the arrow Drawable and index 2 the arrow visibility. It is overwritten on
     * every bind.
     */
    private Object[] colorState = null;
    /**
     * When set, chgPercentView takes the theme highlight color during auction or regular status.
     * Otherwise it uses the change color.
     */
    private boolean useAltColor = false;
    /**
     * Ignored when the row has no code. Opens the row's quote; in switching mode the quote view is
     * collapsed first and the code shown collapsed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the ViewHolder from getView, and holder.code is rebound on every getView,
            // so a recycled row opens the code it currently shows.
            ViewHolder vh = (ViewHolder) v.getTag();
            if (TextUtils.isEmpty(vh.code)) return;
            if (AppStateHelper.isSwitchingFlag()) {
                AppStateHelper.getQuoteHandler().setExpanded(false);
                AppStateHelper.getQuoteHandler().openQuote(vh.code, false);
            }else{
                AppStateHelper.getQuoteHandler().openQuote(vh.code,true);
            }
        }
    };
    /**
     * Color given back to nominalView for rows without data, because a recycled row may still
     * carry a change color.
     */
    private int defaultColor;
    /**
     * Copies the codes into items instead of keeping the caller's list, so later changes to that
     * list reach the adapter only through a replace call.
     */
    public QuoteListAdapter(List codes, Map resultMap) {
        super();
        this.items.clear();
        this.items.addAll(codes);
        this.resultMap = resultMap;
        defaultColor = AppStateHelper.getColorById(ColorRes.defaultTextColor);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A view is reused only when it carries a ViewHolder tag. A new view has its children
        // looked up once and stored in the holder.
        if (convertView == null || convertView.getTag() == null) {
            view = LayoutInflater.from(AppStateHelper.hostActivity).inflate(LayoutRes.p7_watchlist_3G_row, parent, false);
            holder = new ViewHolder();
            holder.codeView = (TransTextView) view.findViewById(IdRes.stockCode);
            holder.nameView = (TextView) view.findViewById(IdRes.nameTxt);
            AppStateHelper.setTextSizeScaled(holder.nameView, 14.0F);
            holder.nominalView = (TransTextView) view.findViewById(IdRes.priceTxt);
            holder.chgView = (TransTextView) view.findViewById(IdRes.change);
            holder.chgPercentView = (TransTextView) view.findViewById(IdRes.changePercentValue);
            holder.tagsLayout = (LinearLayout) view.findViewById(IdRes.stockOptContainer);
            holder.iconsLayout = (LinearLayout) view.findViewById(IdRes.icons);
            holder.leftView = (TransTextView) view.findViewById(IdRes.rugbyWatchListLeft);
            holder.rightView = (TransTextView) view.findViewById(IdRes.rugbyWatchListRight);
            holder.rangeView = (TransTextView) view.findViewById(IdRes.stockRange);
            holder.turnoverView = (TransTextView) view.findViewById(IdRes.instantAmtTxt);
            holder.valueView = (TransTextView) view.findViewById(IdRes.directionValue);
            holder.statusView = (TransTextView) view.findViewById(IdRes.stockStatus);
            holder.tagView = (TransTextView) view.findViewById(IdRes.tag);
            // The turnover color comes from the theme attribute, falling back to 0xff00 when the
            // attribute gives no color. The TypedArray is recycled right after reading.
            TypedArray a = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.turnoverTextColor});
            int color = a.getColor(0, 0xff00);
            a.recycle();
            holder.turnoverView.setTextColor(color);
            holder.arrowView = (ImageView) view.findViewById(IdRes.upDownImg);
            view.setOnClickListener(clickListener);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A code without a map entry leaves item null and takes the blanking branch below.
        String code = (String) items.get(position);
        holder.code = code;
        PorDataStruct item = null;
        if (resultMap.get(code) != null) {
            item = (PorDataStruct) resultMap.get(code);
        }
        if (item != null) {
            AppStateHelper.applyCountText(holder.statusView, item.getStockStatus(), false);
            AppStateHelper.buildRowViewsOption(item, holder.tagsLayout, false);
            AppStateHelper.applyPromoText(item.getPromoInfo(), holder.valueView);
            AppStateHelper.applyStatusText(true, MarketDataUtils.resolveIpoSymbol(item.getStatusFlag(), item.getStatusDate()), holder.rangeView, true);
            AppStateHelper.applyRankTag(holder.tagView, item.getRankInfo(), false);

            holder.codeView.setText(DataLoadScreen.getDisplayName(item.getCode()));
            holder.nameView.setText(item.getName());
            // Shows the nominal price, or the previous close when the nominal is empty.
            holder.nominalView.setText(MarketDataUtils.defaultIfEmpty(item.getNominal(), item.getPrevClose()));
            AppStateHelper.setViewSize(holder.arrowView, 15, 14);
            holder.turnoverView.setText(AppStateHelper.joinNames(item.getVolume(), item.getTurnover()));

            holder.chgView.setText(item.getChg());
            holder.chgPercentView.setText(item.getChgPercent());

           // When buildChangeColors returns null, the price, change and arrow keep whatever state
           // the view already had.
           colorState = AppStateHelper.buildChangeColors(AppStateHelper.appContext, item.getChg());
           if (colorState != null) {
                holder.nominalView.setTextColor((Integer) colorState[0]);
                holder.chgView.setTextColor((Integer) colorState[0]);
                holder.arrowView.setImageDrawable((Drawable) colorState[1]);
                holder.arrowView.setVisibility((Integer) colorState[2]);
                if (useAltColor) {
                    TypedArray a = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{AttrRes.chgPercentHighlightColor});
                    int clo = a.getColor(0, Color.WHITE);
                    a.recycle();
                    if(UsCoreHelper.isAuctionStatus()||UsCoreHelper.isRegularStatus()){
                        holder.chgPercentView.setTextColor(clo);
                    }else{
                        holder.chgPercentView.setTextColor((Integer) colorState[0]);
                    }
                } else {
                    holder.chgPercentView.setTextColor((Integer) colorState[0]);
                }
            }
            AppStateHelper.rearrangeViews(holder.valueView, holder.tagsLayout, null, holder.rangeView, holder.statusView, holder.tagView);
        } else {
            holder.codeView.setText("");
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.turnoverView.setText("");
            holder.rangeView.setText("");
            holder.valueView.setText("");
            holder.chgView.setText("");
            holder.chgPercentView.setText("");
            holder.statusView.setText("");
            holder.tagView.setText("");
            holder.tagsLayout.removeAllViews();
            holder.nominalView.setTextColor(defaultColor);
            holder.arrowView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches one row's child views and its current code. It is stored as the row's tag, so both
     * getView and the click listener reach it without a lookup.
     */
    class ViewHolder {
        TransTextView codeView;
        TextView nameView;
        TransTextView nominalView;
        TransTextView chgView;
        TransTextView chgPercentView;
        TransTextView turnoverView;
        TransTextView rangeView;
        TransTextView valueView;
        TransTextView statusView;
        TransTextView tagView;
        TransTextView leftView;
        TransTextView rightView;
        ImageView arrowView;
        LinearLayout tagsLayout;
        LinearLayout iconsLayout;
        String code;
    }
}
