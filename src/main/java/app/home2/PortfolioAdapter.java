/*
 * Grid adapter that renders ranked codes from a list shared with its owner, reading each row's
 * data as PorDataStruct values from a shared map. getView binds the display code and rank change
 * from the row code's own struct, then name, change and percent from the struct stored under that
 * struct's related code. Clicking a bound row records the code and a sort direction in
 * MarketDataUtils and switches the main menu according to mode. The list and map are held by
 * reference, so the owner mutates them and calls notifyDataSetChanged to redraw.
 */
package app.home2;

import app.res.IdRes;
import app.res.ResIds;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioAdapter extends BaseAdapter {
    /**
     * Raw map; getView treats a missing entry and a non-PorDataStruct value alike as no data.
     */
    private Map resultMap;
    /**
     * Chooses the menu target on click; only 0 to 3 lead anywhere, and other values just set the
     * pending fields.
     */
    private int mode = 0;
    private List codes = new ArrayList<>();

    public PortfolioAdapter(List codes, Map resultMap) {
        new HashMap<>();
        this.codes = codes;
        this.resultMap = resultMap;
    }

    /**
     * Only text is cleared, so a changeView hidden by an earlier bind keeps its GONE visibility.
     */
    private void resetHolder(ViewHolder holder) {
        holder.codeView.setText("");
        holder.lastView.setText("");
        holder.nameView.setText("");
        holder.changeView.setText("");
        holder.percentView.setText("");
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // The count is fixed at three rows whenever any code exists: with one code, positions 1
        // and 2 reach getView's blank branch. getItem indexes the list directly.
        if (codes.size() == 0) return 0;
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return codes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.portfolio_item, parent, false);
            holder = new ViewHolder();
            holder.codeView = (TextView) convertView.findViewById(IdRes.item_code);
            holder.lastView = (TransTextView) convertView.findViewById(IdRes.item_last);
            holder.nameView = (TextView) convertView.findViewById(IdRes.item_name);
            holder.changeView = (TransTextView) convertView.findViewById(IdRes.item_change);
            holder.percentView = (TransTextView) convertView.findViewById(IdRes.item_percent);
            holder.container = (LinearLayout) convertView.findViewById(IdRes.item_container);
            // Padding is density scale × 10 × densityMultiplier, truncated; a scale of 2.0 with a
            // multiplier of 1.0 gives 20 on every side.
            int padding = (int) (AppStateHelper.getDensityScale() * 10.0F * AppStateHelper.densityMultiplier);
            holder.container.setPadding(padding, padding, padding, padding);
            AppStateHelper.setViewSize(holder.codeView, 0, 20);
            AppStateHelper.setViewSize(holder.lastView, 0, 20);
            AppStateHelper.setViewSize(holder.nameView, 0, 20);
            AppStateHelper.setViewSize(holder.changeView, 0, 20);
            AppStateHelper.setViewSize(holder.percentView, 0, 20);
            AppStateHelper.setTextSizeScaled(holder.codeView, 16.0F);
            AppStateHelper.setTextSizeScaled(holder.lastView, 18.0F);
            AppStateHelper.setTextSizeScaled(holder.nameView, 14.0F);
            AppStateHelper.setTextSizeScaled(holder.changeView, 12.0F);
            AppStateHelper.setTextSizeScaled(holder.percentView, 12.0F);
            // The holder rides on the view's tag, so recycled views skip the lookups and sizing
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (codes.size() != 0 && position < codes.size()) {
            String code = (String) codes.get(position);
            PorDataStruct struct = resultMap.get(code) != null && resultMap.get(code) instanceof PorDataStruct
                    ? (PorDataStruct) resultMap.get(code) : null;
            // Without a struct for the code the row is blanked and returned.
            if (struct == null) {
                resetHolder(holder);
                convertView.setOnClickListener(null);
                return convertView;
            }
            holder.codeView.setText(struct.getDisplayCode());
            // lastView shows the rank change string, and its colour comes from the first entry
            // buildChangeColors returns for that same string.
            holder.lastView.setText(struct.getRankChange());
            Object[] colors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, struct.getRankChange());
            holder.lastView.setTextColor((Integer) colors[0]);
            // Details are looked up in the same map under the row's related code. Until they
            // arrive, name, change and percent are cleared.
            PorDataStruct detail = resultMap.get(struct.getRelatedCode()) != null && resultMap.get(struct.getRelatedCode()) instanceof PorDataStruct
                    ? (PorDataStruct) resultMap.get(struct.getRelatedCode()) : null;
            if (detail != null) {
                // An empty name leaves whatever text the view already holds.
                if (!TextUtils.isEmpty(detail.getName())) {
                    holder.nameView.setText(detail.getName());
                }
                if (!StringUtil.isEmptyValue(detail.getChg())) {
                    holder.changeView.setText(detail.getChg());
                    holder.changeView.setVisibility(View.VISIBLE);
                } else {
                    holder.changeView.setVisibility(View.GONE);
                }
                // Percent falls back to "--" when the value counts as empty.
                holder.percentView.setText(!StringUtil.isEmptyValue(detail.getChgPercent()) ? detail.getChgPercent() : "--");
            } else {
                holder.nameView.setText("");
                holder.changeView.setText("");
                holder.percentView.setText("");
            }
            // A leading plus sign gives D and anything else gives A: "+1.25%" gives D, "-0.01%"
            // gives A.
            String direction = struct.getRankChange().startsWith("+") ? "D" : "A";
            // A new listener captures this bind's code and direction; both blank paths set the
            // listener to null, so a reused view cannot jump to a stale code.
            convertView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketDataUtils.jumpPending = true;
                    MarketDataUtils.pendingCode = code;
                    MarketDataUtils.lastName = "36";
                    MarketDataUtils.lastDisplayText = direction;
                    // Modes 0 and 3 fix marketIndex at 1, while modes 1 and 2 store the mode
                    // itself before switching menus.
                    switch (mode) {
                        case 0:
                            AppStateHelper.marketIndex = 1;
                            ModuleManager.changeMainMenuByChild(80, 3);
                            break;
                        case 1:
                        case 2:
                            AppStateHelper.marketIndex = mode;
                            ModuleManager.changeMainMenuByChild(92, 2);
                            break;
                        case 3:
                            AppStateHelper.marketIndex = 1;
                            ModuleManager.changeMainMenuByChild(93, 1);
                            break;
                    }
                }
            });
        } else {
            resetHolder(holder);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Cached view lookups for one row, stored as the row view's tag.
     */
    class ViewHolder {
        TextView codeView;
        TransTextView lastView;
        TextView nameView;
        TransTextView changeView;
        TransTextView percentView;
        LinearLayout container;
    }
}
