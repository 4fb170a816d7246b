/*
 * Shows a list of stock rows. setData replaces an ordered list of codes and a map from code to
 * quote record, then requests a full rebind. Each bind looks up the row's code and either fills
 * every text, colour, icon and tag view from the record or blanks them, so a recycled row shows no
 * stale text. The mode fixed at construction decides how the name and subtitle are built when
 * binding and whether the name auto-sizes when rows are created. Tapping a row reads the code last
 * bound into its holder, stores it as the default code and switches the main menu.
 */
package app.home2;

import app.res.IdRes;
import app.res.ResIds;

import app.stockdetail.QuoteFieldMapper;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockListAdapter extends RecyclerView.Adapter {
    /**
     * Stock codes in display order; position i binds items.get(i), which is cast to String.
     */
    private List items = new ArrayList();
    private int mode;
    /**
     * Quote records keyed by code; values that are not PorDataStruct are treated like missing
     * entries.
     */
    private Map dataMap = new HashMap();

    /**
     * Only MODE_FIRST and MODE_SECOND are tested directly. MODE_ALL therefore binds like
     * MODE_SECOND but auto-sizes the name like MODE_FIRST.
     */
    public static int MODE_ALL = 0;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;


    public StockListAdapter(final int mode) {
        this.mode = mode;
    }

    /**
     * Holds the row's child views, found once in onCreateViewHolder, and the code bound most
     * recently, which the click listener reads.
     */
    class StockViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TransTextView codeText;
        TextView nameView;
        TransTextView nominalView;
        TransTextView priceView;
        TransTextView chgView;
        TransTextView chgPercentView;
        LinearLayout barLayout;
        TransTextView volumeView;
        TransTextView valueView;
        TransTextView turnoverView;
        TransTextView ratioView;
        TransTextView subtitleView;
        String code;

        public StockViewHolder(final View view) {
            super(view);
        }
    }

    @Override
    public long getItemId(final int position) {
        // Ids are simply positions, so they change whenever setData reorders or replaces the rows.
        return position;
    }

    /**
     * Shared across binds and overwritten for each record: index 0 is a text colour Integer, 1 an
     * icon Drawable and 2 a visibility Integer.
     */
    Object[] cachedColors = null;

    public void bindItem(final StockViewHolder holder, final int position) {
        String code = (String) items.get(position);
        // Stored before the data lookup, so a click on a row without a record still reports this
        // position's code.
        holder.code = code;
        PorDataStruct porData = null;
        // A missing entry, or one that is not a PorDataStruct, clears the recycled row's texts, tags
        // and icon.
        if (dataMap.get(code) != null && dataMap.get(code) instanceof PorDataStruct) {
            porData = (PorDataStruct) dataMap.get(code);
        }
        if (porData != null) {

            holder.codeText.setText(MarketDataUtils.getSymbolCode(porData.getCode()));

            holder.nominalView.setText(MarketDataUtils.defaultIfEmpty(porData.getNominal(), porData.getPrevClose()));
            AppStateHelper.setViewSize(holder.iconView, 15, 14);
            holder.priceView.setText(AppStateHelper.joinNames(porData.getDayHigh(), porData.getDayLow()));
            holder.chgView.setText(porData.getChg());
            holder.chgPercentView.setText(porData.getChgPercent());
            cachedColors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, porData.getChg());
            // When the helper returns null, the three change views keep the colour and the icon
            // keeps the drawable from the previous bind.
            if (cachedColors != null) {
                holder.nominalView.setTextColor((Integer) cachedColors[0]);
                holder.chgView.setTextColor((Integer) cachedColors[0]);
                holder.chgPercentView.setTextColor((Integer) cachedColors[0]);
                holder.iconView.setImageDrawable((Drawable) cachedColors[1]);
                holder.iconView.setVisibility((Integer) cachedColors[2]);
            }

            AppStateHelper.applyCountText(holder.turnoverView, porData.getStockStatus(), false);
            AppStateHelper.buildRowViewsOption(porData, holder.barLayout, false);
            AppStateHelper.applyPromoText(porData.getPromoInfo(), holder.volumeView);
            AppStateHelper.applyRankTag(holder.ratioView, porData.getRankInfo(), false);

            String finalName;
            if (mode == MODE_FIRST) {
                // With language setting 2 and a non-empty prefix, prefix and name are joined by a
                // space; otherwise they are concatenated directly, so prefix "A" and name "B" give
                // "A B" or "AB".
                if (SettingHelper.checkLan(2) && !TextUtils.isEmpty(porData.getNamePrefix())) {
                    finalName = porData.getNamePrefix() + " " + porData.getName();
                } else {
                    finalName = porData.getNamePrefix() + porData.getName();
                }
                holder.nameView.setText(finalName);
                AppStateHelper.applyStatusText(false, porData.getNamePrefix(), holder.subtitleView, true);
                // Runs after the colour step, so in this mode the up/down image replaces the icon
                // taken from cachedColors.
                QuoteFieldMapper.setUpDownImage(porData.getUpDown(), holder.iconView);
            } else {
                holder.nameView.setText(porData.getName());
                AppStateHelper.applyStatusText(true, MarketDataUtils.resolveIpoSymbol(porData.getStatusFlag(), porData.getStatusDate()), holder.subtitleView, true);
                AppStateHelper.applyTagText(porData.getTagInfo(), holder.valueView, true);
            }
            // Runs for both modes after every text is set, so the rearrangement sees the final
            // contents.
            AppStateHelper.rearrangeViews(holder.volumeView, holder.barLayout, holder.valueView, holder.subtitleView, holder.turnoverView, holder.ratioView);
        } else {
            holder.codeText.setText("");
            holder.nameView.setText("");
            holder.nominalView.setText("");
            holder.priceView.setText("");
            holder.chgView.setText("");
            holder.chgPercentView.setText("");
            holder.turnoverView.setText("");
            holder.volumeView.setText("");
            holder.valueView.setText("");
            holder.ratioView.setText("");
            holder.subtitleView.setText("");
            // Also removes the child views that buildRowViewsOption adds to the bar layout.
            holder.barLayout.removeAllViews();
            holder.iconView.setImageDrawable(null);
        }
    }

    /**
     * One listener is shared by all rows; it finds the row through the holder stored as the view's
     * tag in onCreateViewHolder.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            StockViewHolder holder = (StockViewHolder) v.getTag();
            AppStateHelper.setDefaultCode(holder.code);
            ModuleManager.changeMainMenuByChild(10, 0);
        }
    };

    @Override
    public StockViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates through the host activity, not the parent's context, and leaves attaching to
        // RecyclerView.
        View viewItem = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.stockListItem, parent, false);
        AppStateHelper.setViewSize(viewItem, ViewGroup.LayoutParams.MATCH_PARENT, 49);
        StockViewHolder newHolder = new StockViewHolder(viewItem);
        newHolder.iconView = viewItem.findViewById(IdRes.icon);
        newHolder.codeText = viewItem.findViewById(IdRes.codeText);
        newHolder.nameView = viewItem.findViewById(IdRes.nameText);
        AppStateHelper.setTextSizeScaled(newHolder.nameView, 14f);
        // Every mode except MODE_SECOND auto-sizes the name uniformly from 1 to 16 dp in steps of
        // 1; MODE_SECOND keeps the size set just above.
        if (mode != MODE_SECOND) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(newHolder.nameView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(newHolder.nameView, 1, 16, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
        }
        newHolder.nominalView = viewItem.findViewById(IdRes.nominalText);
        newHolder.priceView = viewItem.findViewById(IdRes.priceText);
        newHolder.chgView = viewItem.findViewById(IdRes.chgText);
        newHolder.chgPercentView = viewItem.findViewById(IdRes.chgPercentText);
        newHolder.barLayout = viewItem.findViewById(IdRes.barLayout);
        newHolder.subtitleView = viewItem.findViewById(IdRes.subtitleText);
        newHolder.volumeView = viewItem.findViewById(IdRes.volumeText);
        newHolder.valueView = viewItem.findViewById(IdRes.valueText);
        newHolder.turnoverView = viewItem.findViewById(IdRes.turnoverText);
        newHolder.ratioView = viewItem.findViewById(IdRes.ratioText);
        viewItem.setOnClickListener(clickListener);
        // The tag lets the shared click listener recover this holder.
        viewItem.setTag(newHolder);
        return newHolder;
    }


    public void setData(List data, Map porItemStructs) {
        // Copies into the adapter's own collections instead of keeping the caller's; a null list
        // or map makes addAll or putAll throw.
        items.clear();
        items.addAll(data);
        dataMap.clear();
        dataMap.putAll(porItemStructs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder only creates StockViewHolder.
        bindItem((StockViewHolder) holder, pos);
    }
}
