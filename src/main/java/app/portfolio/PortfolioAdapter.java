/*
 * Shows a list of sections of item keys in a RecyclerView, turning each key into a row through the
 * PorDataStruct record that dataMap holds for it. Display mode 0 draws items as compact block
 * cells in a grid whose span count comes from SettingHelper.blockType; other modes draw full list
 * rows with an optional chart icon, a cost panel and an edit panel. computeSections derives
 * dataCount and sectionPositions from the sections, and getItemCount, getItemViewType and
 * toDataPosition all read those two values. Taps on the header columns change sortField and
 * sortOrder, report them to an OnSortListener and rebind, while long presses in mode 1 open a
 * row's delete panel.
 */
package app.portfolio;

import app.core.UsCoreHelper;
import app.res.AttrRes;
import app.res.DimenRes;
import app.res.DrawableIds;
import app.res.FeatureFlags;
import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;
import app.stockdetail.QuoteFieldMapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.watchlist.WatchlistHelper;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Row order from top to bottom: the column header at position 0 when hasHeader is set, then each
 * non-empty section (its own header row first when sections are enabled, then its items), then the
 * footer as the last position when hasFooter is set.
 */
public class PortfolioAdapter extends PinnedAdapter {

    private Fragment fragment;
    /**
     * Set by the long-click listener to the pressed row's group index and flat item index;
     * bindFullDetails compares both with each rebound holder so the edit panel stays open on that
     * row while inEditMode is true.
     */
    public int selectedPosition, selectedSection;
    private int selectedSortId;
    /**
     * Copied from WatchlistHelper.fontSizeLevel at construction and again on every bindItem;
     * applyTextSizeMode turns 0, 1 and any other value into size deltas 0, 2 and 4.
     */
    public int textSizeMode = WatchlistHelper.fontSizeLevel;
    /**
     * Codes toggled by selectClickListener: a tap adds a code that is absent, removes one that is
     * present, then rebinds every row.
     */
    public Set selectedCodes;
    /**
     * Rows placed before the first section; starts at 1 and drops to 0 through
     * setHeaderShown(false). computeSections and toDataPosition both offset positions by it, so it
     * must match the row layout that sectionPositions was built with.
     */
    public int headerCount;
    public boolean checkable;
    /**
     * Keys of all sections joined in order without section markers; the index returned by
     * toDataPosition points into this list.
     */
    private List flatItems;
    /**
     * Rows between the column header and the footer: every item, plus one header row per non-empty
     * section when sections are enabled.
     */
    private int dataCount;
    private boolean showSortArrows;
    /**
     * New outer list holding the caller's inner lists; computeSections reads the size of each
     * inner list.
     */
    private List sections;
    private String[] subtitles;
    private String[] sortLabels;
    /**
     * Maps each key in flatItems to its PorDataStruct record; a key without a record leaves its
     * row empty.
     */
    private Map dataMap;
    /**
     * Maps keys to chart drawables; a key that has no entry yet shows the progress bar instead of
     * the chart icon in display mode 2.
     */
    private Map drawableMap;
    /**
     * Maps a section index to the adapter position of that section's header row; empty sections,
     * and every section while sections are disabled, have no entry.
     */
    SparseIntArray sectionPositions;
    /**
     * Read from theme attributes in the constructor with white or gray fallbacks; gainColor and
     * lossColor come from the row colour attributes and are painted behind group 0 and group 1
     * rows, and defaultBackground fills the list in display mode 0.
     */
    private int gainColor, lossColor, neutralColor, unchangedColor, defaultBackground;
    /**
     * Result of the last buildChangeColors call in bindCompactDetails: slot 0 text colour, slot 1
     * icon drawable, slot 2 icon visibility, slot 3 a drawable id for the block background; new
     * compact holders reset it to null.
     */
    private Object[] colorInfo;
    private LayoutInflater inflater;
    private String[] titles;
    private boolean hasHeader;
    private boolean hasFooter;
    private boolean sectionsEnabled;
    /**
     * Chooses naming, price fallback, header labels and the sort-column map. Holder constructors
     * read it to choose between nameText and nameTextLong, so set it before any holder is created.
     */
    private int listType;
    /**
     * Both start empty; bindHeader shows the descending arrow only when sortOrder is "D", and the
     * sort click listener flips the order between "A" and "D".
     */
    private String sortField;
    private String sortOrder;
    private View.OnClickListener sortClickListener;
    /**
     * 0 selects compact grid cells (view type 3), any other value selects list rows (view type 4);
     * 1 enables long-press editing and 2 shows the details toggle with the chart icon.
     */
    private int displayMode;
    private Context context;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener selectClickListener;
    private WatchlistHelper.OnDeleteListener deleteHandler;
    /**
     * True while a row's edit panel is open; bindItem and bindFullDetails read it to decide which
     * panel each rebound row shows.
     */
    private boolean inEditMode;
    private View.OnClickListener quoteClickListener;
    private View.OnClickListener deleteClickListener;
    private View.OnLongClickListener longClickListener;
    /**
     * Stays 0, which as a colour int is fully transparent; used for the list background outside
     * mode 0 and for the text of empty compact cells.
     */
    private int emptyColor;
    /**
     * Enables the account-based code filter in isCodeVisible and lets bindPriceInfo show the cost
     * panel.
     */
    private boolean filterEnabled;
    /**
     * Both keyed by header column view id and filled by setSortListener; sortOrders is written
     * back when the same column is tapped twice.
     */
    private SparseArray sortFields;
    private SparseArray sortOrders;
    private PortfolioAdapter.OnSortListener sortListener;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Copies and flattens the sections, computes row positions with the default header and section
     * settings, reads theme colours from AppStateHelper.hostActivity rather than from the
     * fragment, and builds the click listeners shared by every holder, so hostActivity must be set
     * before construction.
     */
    public PortfolioAdapter(Fragment fragment, List data, Map dataMap, Map drawableMap, LayoutInflater inflater, int mode) {
        this.colorInfo = null;
        this.sortField = "";
        this.sortOrder = "";
        this.checkable = false;
        this.selectedCodes = new HashSet();
        this.displayMode = 0;
        this.inEditMode = false;
        this.filterEnabled = false;
        this.showSortArrows = true;
        this.hasHeader = true;
        this.hasFooter = false;
        this.sectionsEnabled = true;
        this.headerCount = 1;
        this.dataCount = 0;
        this.sectionPositions = new SparseIntArray();
        this.fragment = fragment;
        this.displayMode = mode;
        // Flattening keeps section order; for example sections [[a, b], [], [c]] give flatItems
        // [a, b, c].
        this.sections = new ArrayList<>(data);
        this.flatItems = new ArrayList<>();

        for (List section : (List<List>) data) {
            this.flatItems.addAll(section);
        }

        // Runs with the defaults set above (sections enabled, one header row); later calls to
        // setSectionsEnabled or setHeaderShown take effect only when updateData recomputes.
        this.computeSections();
        this.dataMap = dataMap;
        this.drawableMap = drawableMap;
        this.context = AppStateHelper.hostActivity;
        this.emptyColor = 0;
        this.inflater = inflater;

        // Results are read by array index in the order the attributes are listed, each with a
        // fallback colour when the theme lacks it; the TypedArray is recycled once the five values
        // are copied out.
        TypedArray colorTypedArray = this.context.obtainStyledAttributes(new int[]{
                AttrRes.rowColorFirst,
                AttrRes.rowColorSecond,
                AttrRes.neutralColor,
                AttrRes.unchangedColor,
                AttrRes.listBackground
        });
        this.gainColor = colorTypedArray.getColor(0, Color.WHITE);
        this.lossColor = colorTypedArray.getColor(1, Color.WHITE);
        this.neutralColor = colorTypedArray.getColor(2, Color.GRAY);
        this.unchangedColor = colorTypedArray.getColor(3, Color.GRAY);
        this.defaultBackground = colorTypedArray.getColor(4, Color.GRAY);
        colorTypedArray.recycle();

        // Four label strings copied by index into the four label views of every ItemViewHolder, so
        // the order here must match ItemViewHolder.sortLabels.
        this.sortLabels = new String[]{
                AppStateHelper.getString(StringRes.turnoverLabel),
                AppStateHelper.getString(StringRes.volumeLabel),
                AppStateHelper.getString(StringRes.extraInfoLabel),
                AppStateHelper.getString(StringRes.additionalInfoLabel),
        };

        // Shared by list rows, the details toggle and compact cells; the tag type tells which kind
        // of holder was tapped. On a list row whose edit panel is open, the tap only closes the
        // panel and clears inEditMode, without opening a quote.
        this.itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof ItemViewHolder) {
                    ItemViewHolder holder = (ItemViewHolder) view.getTag();
                    if (holder != null) {
                        if (holder.editPanel.getVisibility() == View.VISIBLE) {
                            holder.editPanel.setVisibility(View.GONE);
                            holder.viewPanel.setVisibility(View.VISIBLE);
                            inEditMode = false;
                            return;
                        }

                        // A quote opens only for a non-empty code and when a quote navigator is
                        // registered; otherwise the tap does nothing.
                        if (!TextUtils.isEmpty(holder.code) && AppStateHelper.getQuoteNavigator() != null) {
                            AppStateHelper.getQuoteNavigator().openQuote(holder.code, true);
                        }
                    }
                } else {
                    // Any tag that is not an ItemViewHolder is taken to be the StockViewHolder
                    // that initCompactViews stored on the cell view.
                    StockViewHolder holder = (StockViewHolder) view.getTag();
                    if (!TextUtils.isEmpty(holder.code) && AppStateHelper.getQuoteNavigator() != null) {
                        AppStateHelper.getQuoteNavigator().openQuote(holder.code, true);
                    }
                }
            }
        };

        // Attached to the chart icon, whose tag bindItem replaces with the item code, so the tag
        // is read as a String here.
        this.quoteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String code = (String) view.getTag();
                AppStateHelper.openChartActivity(AppStateHelper.hostActivity, code, "I5");
            }
        };

        // Does nothing without a delete handler; otherwise deletes a non-empty code and then
        // leaves edit mode, which rebinds every row and closes the open panel.
        this.deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                if (deleteHandler != null && holder != null) {
                    if (!TextUtils.isEmpty(holder.code)) {
                        deleteHandler.delete(holder.code);
                    }
                    PortfolioAdapter.this.exitEditMode();
                }
            }
        };

        // Attached only in display mode 1 (see bindItem). It records where the open panel is so
        // rebinds keep it open, and returns true to consume the press so no click follows it.
        this.longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                if (holder != null) {
                    PortfolioAdapter.this.inEditMode = true;
                    PortfolioAdapter.this.selectedSection = holder.sectionIndex;
                    PortfolioAdapter.this.selectedPosition = holder.positionIndex;
                    holder.editPanel.setVisibility(View.VISIBLE);
                    holder.viewPanel.setVisibility(View.GONE);
                }
                return true;
            }
        };

        // Toggles the tapped code in selectedCodes and then rebinds the whole list.
        this.selectClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ItemViewHolder holder = (ItemViewHolder) view.getTag();
                if (holder != null) {
                    if (PortfolioAdapter.this.selectedCodes.contains(holder.code)) {
                        PortfolioAdapter.this.selectedCodes.remove(holder.code);
                    } else {
                        PortfolioAdapter.this.selectedCodes.add(holder.code);
                    }
                    PortfolioAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Fills the cost panel; the caller only calls it when avgCost is non-empty, because
     * Double.valueOf throws NumberFormatException on an empty or non-numeric string. The
     * percentage is computed here from market value and total cost, not read from the ratio field.
     */
    private void bindPriceInfo(PortfolioAdapter.ItemViewHolder holder, PorDataStruct item) {
        String regularPrice = item.getProfitLoss();
        // The text colour follows the sign of the profit/loss string; when no colours come back,
        // the previous colour stays.
        Object[] colorData = AppStateHelper.buildChangeColors(AppStateHelper.appContext, regularPrice);
        if (colorData != null) {
            holder.lastPriceText.setTextColor(((Integer) colorData[0]).intValue());
        }
        if (!TextUtils.isEmpty(regularPrice)) {
            regularPrice = StringUtil.formatDecimal(Double.valueOf(regularPrice), 2, true);
        }
        String marketCap = StringUtil.formatDecimal(Double.valueOf(item.getAvgCost()), 2);
        String priceChangePct = StringUtil.formatSignedDecimal(WatchlistHelper.calcPercent(WatchlistHelper.calcMarketValue(item), WatchlistHelper.calcTotalCost(item.getAvgCost(), item.getQuantity())), 2, true) + "%";
        String volume = StringUtil.formatNumber(item.getQuantity(), 3);
        String turnover = StringUtil.formatDecimal(Double.valueOf(WatchlistHelper.calcPriceDiff(item.getNominal(), item.getAvgCost())), 2);
        // Both profit/loss and its ratio must be present, otherwise the line is cleared; for
        // example formatted parts 12.50 and +3.10% are shown as 12.50(+3.10%).
        if (!TextUtils.isEmpty(item.getProfitLoss()) && !TextUtils.isEmpty(item.getProfitLossRatio())) {
            holder.lastPriceText.setText(regularPrice + "(" + priceChangePct + ")");
        } else {
            holder.lastPriceText.setText("");
        }
        holder.rateText.setText(volume);
        holder.turnoverRateText.setText(turnover);
        holder.marketCapText.setText(marketCap);
        // The cost panel shows only when WatchlistHelper.viewMode is 2 and the filter is enabled.
        int extraVisible = WatchlistHelper.viewMode == 2 && this.filterEnabled ? View.VISIBLE : View.GONE;
        holder.extraView.setVisibility(extraVisible);
    }

    /**
     * Each view gets a base size plus delta; with delta 2, code and name become 16, nominal 20,
     * share and change texts 15, and the small tag texts 11. The tag row is rebuilt at the same
     * small size so it matches the tag texts.
     */
    private void applyTextSizes(PortfolioAdapter.ItemViewHolder holder, PorDataStruct item, int delta) {
        holder.codeText.setTextSize(delta + 14);
        holder.nameText.setTextSize(delta + 14);
        holder.nameTextLong.setTextSize(delta + 14);
        holder.nominalText.setTextSize(delta + 18);
        holder.shareText.setTextSize(delta + 13);
        holder.changeTexts[0].setTextSize(delta + 13);
        holder.changeTexts[1].setTextSize(delta + 13);
        holder.deleteButton.setTextSize(delta + 14);
        AppStateHelper.setViewSize(holder.statusIcon, delta + 15, delta + 14);
        holder.turnoverText.setTextSize(delta + 9);
        holder.valueText.setTextSize(delta + 9);
        holder.volumeText.setTextSize(delta + 9);
        holder.marketText.setTextSize(delta + 9);
        holder.extraText.setTextSize(delta + 9);
        AppStateHelper.buildRowViews(item, holder.tagLayout, delta + 9, false);
    }

    /**
     * With the filter off every code passes. With it on, kinds 0 and 3 pass, kinds 1 and 2 pass
     * only when AccountState allows them, and any other kind is hidden.
     */
    private boolean isCodeVisible(String code) {
        int kind = AppStateHelper.getCodeKind(code);
        if (this.filterEnabled) {
            return (kind == 1 && AccountState.isFirstKindAllowed()) || (kind == 2 && AccountState.isSecondKindAllowed()) || (kind == 3) || (kind == 0);
        }
        return true;
    }

    /**
     * Compact cells have no edit state: the flat index is found, and when the key has a record the
     * cell is rebound and its background block shown; an out-of-range index leaves the holder
     * untouched.
     */
    private void bindCompactItem(RecyclerView.ViewHolder holder, int position) {
        PortfolioAdapter.StockViewHolder vh = (PortfolioAdapter.StockViewHolder) holder;
        int index = this.toDataPosition(position);
        if (index >= 0 && index < this.flatItems.size() && this.flatItems.size() >= 1) {
            String key = (String) this.flatItems.get(index);
            PorDataStruct data = null;
            if (key != null && this.dataMap.get(key) != null) {
                data = (PorDataStruct) this.dataMap.get(key);
                // A recycled cell that now shows a different code hides the flash view, so a flash
                // started for the old code does not carry over.
                if (!data.getCode().equals(vh.code)) {
                    vh.flashView.setVisibility(View.GONE);
                }
                vh.code = key;
                this.bindCompactDetails(vh, data);
            }
            if (data == null) {
                vh.backgroundBlock.setVisibility(View.GONE);
            } else {
                vh.backgroundBlock.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebinds a list row: listeners and toggles first, then the chart icon, then the record's
     * fields, then the panel state and text sizes. Text sizes come last so they apply to the views
     * the record filled.
     */
    private void bindItem(RecyclerView.ViewHolder holder_, int position) {
        PortfolioAdapter.ItemViewHolder holder = (PortfolioAdapter.ItemViewHolder) holder_;
        int index = this.toDataPosition(position);
        if (index >= 0 && index < this.flatItems.size()) {
            // Long-press editing exists only in display mode 1; the listener is removed in other
            // modes because holders are recycled across mode changes.
            if (this.displayMode == 1) {
                holder.clickableRow.setOnLongClickListener(this.longClickListener);
            } else {
                holder.clickableRow.setOnLongClickListener(null);
            }
            // Details are shown first and may be hidden again by the filter below; the next line
            // must follow it, because setDetailsVisible(true) also makes the details toggle
            // visible and the toggle belongs only in mode 2.
            this.setDetailsVisible(true, holder);
            holder.detailsToggle.setVisibility(this.displayMode == 2 ? View.VISIBLE : View.GONE);
            holder.extraView.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
            if (this.flatItems.size() < 1) {
                return;
            }

            String key = (String) this.flatItems.get(index);
            // The chart icon area is handled only while the details toggle is visible, that is in
            // display mode 2.
            if (holder.detailsToggle.getVisibility() == View.VISIBLE) {
                if (this.drawableMap.containsKey(key)) {
                    holder.editIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.editIcon.setImageDrawable((Drawable) this.drawableMap.get(key));
                } else {
                    // While the drawable is not cached, the progress bar appears only when the
                    // loading feature flag is on.
                    if (FeatureFlags.isLoadingEnabled()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    holder.editIcon.setVisibility(View.GONE);
                    holder.editIcon.setImageDrawable(null);
                }
            }

            PorDataStruct item = (PorDataStruct) this.dataMap.get(key);
            if (item != null && item.getCode() != null) {
                this.resetItemViews(holder);
                // Hides the update badge when the holder is rebound to a different code, so a
                // flash of the previous item does not stay visible.
                if (!item.getCode().equals(holder.code)) {
                    holder.updateBadge.setVisibility(View.GONE);
                }
                holder.code = item.getCode();
                // The chart icon's tag becomes the code string that quoteClickListener reads.
                holder.editIcon.setTag(item.getCode());
                holder.sectionIndex = item.getGroupIndex();
                holder.positionIndex = index;
                holder.codeText.setText(MarketDataUtils.getSymbolCode(item.getCode()));
                // A logged-in user whose account does not allow this code kind sees only the code
                // and name; price and change views stay hidden.
                if (AppStateHelper.isLogin && !this.isCodeVisible(item.getCode())) {
                    this.setDetailsVisible(false, holder);
                    // With checkLan(2) and a non-empty prefix the name is prefix, space, name;
                    // otherwise the two are joined directly, so "X" and "Y" give "X Y" or "XY".
                    String name = SettingHelper.checkLan(2) && !TextUtils.isEmpty(item.getNamePrefix()) ? item.getNamePrefix() + " " + item.getName() : item.getNamePrefix() + item.getName();
                    holder.nameText.setText(name);
                    holder.nameTextLong.setText(name);
                } else {
                    this.bindFullDetails(holder, item);
                }
            } else {
                this.resetItemViews(holder);
            }

            // Outside edit mode every rebound row closes its edit panel; in edit mode
            // bindFullDetails has already chosen the panel by comparing section and position.
            if (!this.inEditMode) {
                holder.editPanel.setVisibility(View.GONE);
                holder.viewPanel.setVisibility(View.VISIBLE);
            }
            this.textSizeMode = WatchlistHelper.fontSizeLevel;
            this.applyTextSizeMode(holder, item);
        }
    }

    /**
     * Section headers take their group index from the first item row below them, found through
     * position + 1. With one header row and a section header at position 4 that sits after a
     * header at 1, toDataPosition(5) gives flat index 2. A missing record leaves the index at 0.
     */
    private void bindSectionHeader(RecyclerView.ViewHolder holder_, int position) {
        PortfolioAdapter.SectionViewHolder holder = (PortfolioAdapter.SectionViewHolder) holder_;
        int index = this.toDataPosition(position + 1);
        if (index >= 0 && index < this.flatItems.size()) {
            String key = (String) this.flatItems.get(index);
            int sectionIndex = 0;
            if (key != null && this.dataMap.get(key) != null) {
                PorDataStruct item = (PorDataStruct) this.dataMap.get(key);
                sectionIndex = item.getGroupIndex();
            }

            // List type 2 puts the title and an optional subtitle line, prefixed by a label, into
            // the right text; other types show the subtitle on the left and the title on the
            // right. Both arrays are indexed by group index.
            if (this.listType == 2) {
                String title = this.titles != null ? this.titles[sectionIndex] : "";
                String subtitle = "";
                if (this.subtitles != null && this.subtitles.length > sectionIndex && !TextUtils.isEmpty(this.subtitles[sectionIndex])) {
                    subtitle = "\n" + AppStateHelper.getString(StringRes.subtitlePrefix) + ":" + this.subtitles[sectionIndex];
                }
                holder.rightText.setText(title + subtitle);
            } else {
                if (this.subtitles != null) {
                    holder.leftText.setText(this.subtitles[sectionIndex]);
                }
                if (this.titles != null) {
                    holder.rightText.setText(this.titles[sectionIndex]);
                }
            }
        }
    }

    /**
     * Rebuilds the column header: resets every column to a neutral arrow and normal colour, sets
     * the column labels for the list type and quote state, then highlights the column that matches
     * sortField with the arrow for sortOrder.
     */
    private void bindHeader(PortfolioAdapter.HeaderViewHolder holder) {
        TypedArray array = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{
                AttrRes.sortAscIcon,
                AttrRes.sortDescIcon,
                AttrRes.sortIcon,
                AttrRes.headerTextColor,
                AttrRes.headerSelectedColor,
        });
        Drawable upArrow = array.getDrawable(0);
        Drawable downArrow = array.getDrawable(1);
        Drawable neutralArrow = array.getDrawable(2);
        int normalTextColor = array.getColor(3, Color.WHITE);
        int highlightTextColor = array.getColor(4, Color.WHITE);
        array.recycle();

        // One size from resources feeds both the price label text and the arrow bounds below;
        // arrow width and height are density scale × size × densityMultiplier, truncated to int.
        int textSize = AppStateHelper.appResources.getInteger(DimenRes.headerTextSize);
        holder.priceLabel.setTextColor(normalTextColor);
        AppStateHelper.setTextSizeScaled(holder.priceLabel, textSize);

        for (int i = 0; i < holder.columnIds.length; i++) {
            if (this.showSortArrows) {
                if (neutralArrow != null) {
                    // setCompoundDrawables uses the drawable's own bounds, so the bounds are set
                    // before the drawable is attached.
                    neutralArrow.setBounds(0, 0, (int) (AppStateHelper.getDensityScale() * (float) textSize * AppStateHelper.densityMultiplier), (int) (AppStateHelper.getDensityScale() * (float) textSize * AppStateHelper.densityMultiplier));
                }
                holder.columnViews[i].setCompoundDrawables(null, null, neutralArrow, null);
            } else {
                holder.columnViews[i].setCompoundDrawables(null, null, null, null);
            }
            holder.columnViews[i].setTextColor(normalTextColor);
            // Uses whatever sort listener exists at bind time, so setSortListener must come before
            // the header is bound for taps to sort.
            holder.columnViews[i].setOnClickListener(this.sortClickListener);
            AppStateHelper.setTextSizeScaled(holder.columnViews[i], 14);
        }

        // A blank icon sized like the sort arrows with alpha 0: invisible, yet taking the same
        // room beside labels that do not sort.
        Drawable arrowRun = AppStateHelper.hostActivity.getResources().getDrawable(DrawableIds.blankSortIcon);
        if (arrowRun != null) {
            arrowRun.setBounds(0, 0, (int) (AppStateHelper.getDensityScale() * (float) textSize * AppStateHelper.densityMultiplier), (int) (AppStateHelper.getDensityScale() * (float) textSize * AppStateHelper.densityMultiplier));
            arrowRun.setAlpha(0);
        }

        if (this.listType == 2) {
            // During auction or regular status the price and last columns show price and
            // change-percent labels, and the last column loses its click listener so it cannot be
            // sorted.
            if (UsCoreHelper.isUsQuoteEnabled() && (UsCoreHelper.isAuctionStatus() || UsCoreHelper.isRegularStatus())) {
                holder.firstLabel.setText(AppStateHelper.getString(StringRes.priceHeader));
                holder.priceLabel.setText(AppStateHelper.getString(StringRes.priceHeader));
                holder.thirdLabel.setText(AppStateHelper.getString(StringRes.changePercentHeader));
                holder.lastLabel.setText(AppStateHelper.getString(StringRes.changePercentHeader));
                holder.lastLabel.setOnClickListener(null);
                if (this.showSortArrows) {
                    holder.priceLabel.setCompoundDrawables(null, null, arrowRun, null);
                    holder.lastLabel.setCompoundDrawables(null, null, arrowRun, null);
                }
            } else {
                holder.firstLabel.setText(AppStateHelper.getString(StringRes.priceHeader));
                holder.priceLabel.setText(AppStateHelper.getString(StringRes.shareHeader));
                holder.thirdLabel.setText(AppStateHelper.getString(StringRes.changeHeader));
                holder.lastLabel.setText(AppStateHelper.getString(StringRes.changePercentHeader));
                if (this.showSortArrows) {
                    holder.priceLabel.setCompoundDrawables(null, null, arrowRun, null);
                }
            }
        } else {
            if (this.showSortArrows) {
                holder.priceLabel.setCompoundDrawables(null, null, arrowRun, null);
            }
        }

        if (this.showSortArrows) {
            // Any order other than "D" shows the ascending arrow.
            Drawable sortArrow = "D".equals(this.sortOrder) ? downArrow : upArrow;
            TextView targetView = null;
            // Maps the sort field to a column index of HeaderViewHolder.columnIds and remembers
            // that id in selectedSortId, so a later tap on the same column flips the order rather
            // than switching columns. Fields "2", "3" and "4" share column 1, and a field with no
            // case leaves every column neutral.
            if (this.listType != 2) {
                switch (this.sortField) {
                    case "1":
                        targetView = holder.columnViews[0];
                        this.selectedSortId = holder.columnIds[0];
                        break;
                    case "2":
                    case "3":
                    case "4":
                        targetView = holder.columnViews[1];
                        this.selectedSortId = holder.columnIds[1];
                        break;
                    case "34":
                        targetView = holder.columnViews[2];
                        this.selectedSortId = holder.columnIds[2];
                        break;
                    case "40":
                        targetView = holder.columnViews[3];
                        this.selectedSortId = holder.columnIds[3];
                        break;
                    case "36":
                        targetView = holder.columnViews[4];
                        this.selectedSortId = holder.columnIds[4];
                        break;
                }
            }

            if (this.listType == 2) {
                switch (this.sortField) {
                    case "1":
                        targetView = holder.columnViews[0];
                        this.selectedSortId = holder.columnIds[0];
                        break;
                    case "2":
                    case "3":
                    case "4":
                        targetView = holder.columnViews[1];
                        this.selectedSortId = holder.columnIds[1];
                        break;
                    case "34":
                        targetView = holder.columnViews[2];
                        this.selectedSortId = holder.columnIds[2];
                        break;
                }

                // For list type 2 the column for field "36" depends on quote state: column 3
                // during auction or regular status, otherwise column 4, with "40" taking column 3.
                if (UsCoreHelper.isUsQuoteEnabled() && UsCoreHelper.isAuctionStatus()) {
                    if ("36".equals(this.sortField)) {
                        targetView = holder.columnViews[3];
                        this.selectedSortId = holder.columnIds[3];
                    }
                } else if (UsCoreHelper.isUsQuoteEnabled() && UsCoreHelper.isRegularStatus()) {
                    if ("36".equals(this.sortField)) {
                        targetView = holder.columnViews[3];
                        this.selectedSortId = holder.columnIds[3];
                    }
                } else {
                    if ("40".equals(this.sortField)) {
                        targetView = holder.columnViews[3];
                        this.selectedSortId = holder.columnIds[3];
                    }

                    if ("36".equals(this.sortField)) {
                        targetView = holder.columnViews[4];
                        this.selectedSortId = holder.columnIds[4];
                    }
                }
            }

            if (targetView != null) {
                // The intrinsic-bounds call also clears the right drawable when the arrow is null;
                // when it is not null the arrow is resized and attached again with the same bounds
                // as the other arrows.
                targetView.setCompoundDrawablesWithIntrinsicBounds(null, null, sortArrow, null);
                if (sortArrow != null) {
                    sortArrow.setBounds(0, 0, (int) (AppStateHelper.getDensityScale() * (float) textSize * AppStateHelper.densityMultiplier), (int) (AppStateHelper.getDensityScale() * (float) textSize * AppStateHelper.densityMultiplier));
                    targetView.setCompoundDrawables(null, null, sortArrow, null);
                }
                targetView.setTextColor(highlightTextColor);
            }
        }
    }

    /**
     * Fills a full list row from its record: background by group, tag and status texts, names and
     * prices, list-type-2 auction or regular fields, change colours, the flash badge, the edit
     * panel and finally the cost panel.
     */
    private void bindFullDetails(ItemViewHolder holder, PorDataStruct item) {
        this.applyRowBackground(item, holder.rowLayout);
        AppStateHelper.applyCountText(holder.valueText, item.getStockStatus(), false);
        AppStateHelper.buildRowViews(item, holder.tagLayout, 9, false);
        AppStateHelper.applyPromoText(item.getPromoInfo(), holder.turnoverText);
        AppStateHelper.applyTagText(item.getTagInfo(), holder.volumeText, true);
        AppStateHelper.applyRankTag(holder.extraText, item.getRankInfo(), false);
        if (this.listType == 1) {
            AppStateHelper.applyStatusText(false, item.getNamePrefix(), holder.marketText, true);
        } else {
            AppStateHelper.applyStatusText(true, MarketDataUtils.resolveIpoSymbol(item.getStatusFlag(), item.getStatusDate()), holder.marketText, true);
        }

        // rearrangeViews gets the tag views after they have all been filled above, so it sees
        // their final content.
        AppStateHelper.rearrangeViews(holder.turnoverText, holder.tagLayout, holder.volumeText, holder.marketText, holder.valueText, holder.extraText);
        holder.codeText.setText(this.listType == 2 ? DataLoadScreen.getDisplayName(item.getCode()) : MarketDataUtils.getSymbolCode(item.getCode()));
        String name = SettingHelper.checkLan(2) && !TextUtils.isEmpty(item.getNamePrefix()) ? item.getNamePrefix() + " " + item.getName() : item.getNamePrefix() + item.getName();
        // List types 1 and 2 show the nominal price as is; other types pass nominal and previous
        // close to MarketDataUtils.defaultIfEmpty.
        String price = this.listType != 1 && this.listType != 2 ? MarketDataUtils.defaultIfEmpty(item.getNominal(), item.getPrevClose()) : item.getNominal();
        holder.nameText.setText(name);
        holder.nameTextLong.setText(name);
        holder.nominalText.setText(price);
        holder.shareText.setText(AppStateHelper.joinNames(item.getDayHigh(), item.getDayLow()));
        // These default change texts are overwritten below for list type 2 during auction or
        // regular status.
        holder.changeTexts[0].setText(item.getChg());
        holder.changeTexts[1].setText(item.getChgPercent());
        holder.valueTexts[0].setText(item.getTurnover());
        holder.valueTexts[1].setText(item.getVolume());
        holder.valueTexts[2].setText(item.getPeRatio());
        holder.valueTexts[3].setText(item.getYield());

        if (this.listType == 2) {
            // During auction status the share column shows the auction price and the change
            // columns show the stripped change percent and auction change percent; the change
            // container weight becomes 0.6 to fit the extra tag label.
            if (UsCoreHelper.isUsQuoteEnabled() && UsCoreHelper.isAuctionStatus()) {
                holder.shareText.setText(item.getAuctionPrice());
                holder.changeTexts[0].setText(UsCoreHelper.stripParentheses(item.getChgPercent()));
                holder.changeTexts[1].setText(UsCoreHelper.stripParentheses(item.getAuctionChangePercent()));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.changeContainer.getLayoutParams();
                params.weight = 0.6F;
                holder.changeContainer.setLayoutParams(params);
                AppStateHelper.applyTagView(holder.extraLabel, true, AppStateHelper.getString(StringRes.auctionTag));
            } else if (UsCoreHelper.isUsQuoteEnabled() && UsCoreHelper.isRegularStatus()) {
                holder.shareText.setText(item.getRegularPrice());
                holder.changeTexts[0].setText(UsCoreHelper.stripParentheses(item.getChgPercent()));
                holder.changeTexts[1].setText(UsCoreHelper.stripParentheses(item.getRegularChangePercent()));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.changeContainer.getLayoutParams();
                params.weight = 0.6F;
                holder.changeContainer.setLayoutParams(params);
                AppStateHelper.applyTagView(holder.extraLabel, true, AppStateHelper.getString(StringRes.regularTag));
            } else {
                holder.changeTexts[0].setText(item.getChg());
                holder.changeTexts[1].setText(item.getChgPercent());
                AppStateHelper.applyTagView(holder.extraLabel, false, "");
            }
        }

        // Colour slot 0 paints nominal and first change text; slots 1 and 2 give the status icon
        // drawable and visibility.
        Object[] colorData = AppStateHelper.buildChangeColors(AppStateHelper.appContext, item.getChg());
        if (colorData != null) {
            holder.nominalText.setTextColor(((Integer) colorData[0]).intValue());
            holder.changeTexts[0].setTextColor(((Integer) colorData[0]).intValue());
            if (this.listType == 2) {
                TypedArray array = AppStateHelper.hostActivity.obtainStyledAttributes(new int[]{
                        AttrRes.inactiveColor,
                        AttrRes.shareTextColor,
                });
                int grayColor = array.getColor(0, Color.WHITE);
                int shareColor = array.getColor(1, Color.WHITE);
                array.recycle();
                // For list type 2, trade status "N", "C", "P" or "R" grays out the second change
                // text and the share text; any other status uses the change colour and the theme
                // share colour.
                if (!UsCoreHelper.tradeStatus.equals("N") && !UsCoreHelper.tradeStatus.equals("C") && !UsCoreHelper.tradeStatus.equals("P") && !UsCoreHelper.tradeStatus.equals("R")) {
                    holder.changeTexts[1].setTextColor(((Integer) colorData[0]).intValue());
                    holder.shareText.setTextColor(shareColor);
                } else {
                    holder.changeTexts[1].setTextColor(grayColor);
                    holder.shareText.setTextColor(grayColor);
                }
            } else {
                holder.changeTexts[1].setTextColor(((Integer) colorData[0]).intValue());
            }
            holder.statusIcon.setImageDrawable((Drawable) colorData[1]);
            holder.statusIcon.setVisibility(((Integer) colorData[2]).intValue());
            AppStateHelper.setViewSize(holder.statusIcon, 15, 14);
        }

        // Runs after the colour icon is set, so the up/down image from the record decides what the
        // status icon finally shows.
        QuoteFieldMapper.setUpDownImage(item.getUpDown(), holder.statusIcon);
        // The updated flag is cleared before flashing, so each update flashes once however often
        // the row is rebound.
        if (item.isUpdated() && AppStateHelper.isTradeable(item.getCode())) {
            item.setUpdated(false);
            WatchlistHelper.startFlash(holder.updateBadge);
            holder.updateBadge.setVisibility(View.VISIBLE);
        }

        // The edit panel opens only on the row whose group index and flat index match the
        // long-pressed row.
        if (this.inEditMode && this.selectedSection == holder.sectionIndex && this.selectedPosition == holder.positionIndex) {
            holder.editPanel.setVisibility(View.VISIBLE);
            holder.viewPanel.setVisibility(View.GONE);
        } else {
            holder.editPanel.setVisibility(View.GONE);
            holder.viewPanel.setVisibility(View.VISIBLE);
        }

        // The cost panel needs an average cost; without one it is hidden, which also keeps
        // bindPriceInfo from parsing an empty string.
        if (!TextUtils.isEmpty(item.getAvgCost())) {
            this.bindPriceInfo(holder, item);
        } else {
            holder.extraView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a compact cell; a null record clears every text, paints the texts in emptyColor and
     * sets the empty block background.
     */
    private void bindCompactDetails(PortfolioAdapter.StockViewHolder holder, PorDataStruct item) {
        if (item != null) {
            // Block type 2 uses the portrait block with weight sum 3, any other type the landscape
            // block with weight sum 1.
            if (SettingHelper.blockType == 2) {
                holder.landscapeBlock.setVisibility(View.GONE);
                holder.portraitBlock.setVisibility(View.VISIBLE);
                holder.weightRow.setWeightSum(3.0F);
            } else {
                holder.landscapeBlock.setVisibility(View.VISIBLE);
                holder.portraitBlock.setVisibility(View.GONE);
                holder.weightRow.setWeightSum(1.0F);
            }

            holder.codeText.setText(this.listType == 2 ? DataLoadScreen.getDisplayName(item.getCode()) : MarketDataUtils.getSymbolCode(item.getCode()));
            String name = SettingHelper.checkLan(2) && !TextUtils.isEmpty(item.getNamePrefix()) ? item.getNamePrefix() + " " + item.getName() : item.getNamePrefix() + item.getName();
            String price = item.getNominal();
            // Only list type 0 falls back to the previous close when the nominal price is empty.
            if (TextUtils.isEmpty(price) && this.listType == 0) {
                price = item.getPrevClose();
            }
            holder.nameText.setText(name);
            holder.nameTextLong.setText(name);
            holder.nominalText.setText(price);
            holder.changeText.setText(item.getChg());
            holder.changePercentText.setText(item.getChgPercent());
            AppStateHelper.setViewSize(holder.iconView, 15, 14);
            // Kept in a field rather than a local; slot 3, when present, is a drawable id for the
            // block background.
            this.colorInfo = AppStateHelper.buildChangeColors(this.context, item.getChg());
            if (this.colorInfo != null) {
                holder.nominalText.setTextColor(((Integer) this.colorInfo[0]).intValue());
                holder.iconView.setImageDrawable((Drawable) this.colorInfo[1]);
                holder.iconView.setVisibility(((Integer) this.colorInfo[2]).intValue());
            }

            QuoteFieldMapper.setUpDownImage(item.getUpDown(), holder.iconView);
            // Same flash rule as full rows: clear the flag, then start the flash only for
            // tradeable codes.
            if (item.isUpdated() && AppStateHelper.isTradeable(item.getCode())) {
                item.setUpdated(false);
                WatchlistHelper.startFlash(holder.flashView);
                holder.flashView.setVisibility(View.VISIBLE);
            }

            if (this.colorInfo != null && this.colorInfo[3] != null) {
                AppStateHelper.setViewBackground(holder.backgroundBlock, AppStateHelper.getDrawableById((Integer) this.colorInfo[3]));
            }

            holder.value1Text.setText(item.getChg());
            holder.value2Text.setText(item.getChgPercent());
            int size = AppStateHelper.buildRowViewsOption(item, holder.tagLayout, false);
            AppStateHelper.applyCountText(holder.turnoverText, item.getStockStatus(), false);
            AppStateHelper.applyPromoText(item.getPromoInfo(), holder.statusText);
            AppStateHelper.applyTagText(item.getTagInfo(), holder.tradeText, false);
            AppStateHelper.applyRankTag(holder.volumeText, item.getRankInfo(), false);
            if (this.listType == 1) {
                AppStateHelper.applyStatusText(false, item.getNamePrefix(), holder.marketText, true);
            } else {
                AppStateHelper.applyStatusText(true, MarketDataUtils.resolveIpoSymbol(item.getStatusFlag(), item.getStatusDate()), holder.marketText, true);
            }

            // Only list type 2 during auction or regular status shows the extra row, with price
            // and stripped change percent for that session plus its tag; every other case hides
            // it.
            if (this.listType == 2) {
                if (UsCoreHelper.isUsQuoteEnabled() && UsCoreHelper.isAuctionStatus()) {
                    holder.value3Text.setText(item.getAuctionPrice());
                    holder.value4Text.setText(UsCoreHelper.stripParentheses(item.getAuctionChangePercent()));
                    holder.extraRow.setVisibility(View.VISIBLE);
                    AppStateHelper.applyTagView(holder.detailText, true, AppStateHelper.getString(StringRes.auctionTag));
                } else if (UsCoreHelper.isUsQuoteEnabled() && UsCoreHelper.isRegularStatus()) {
                    holder.value3Text.setText(item.getRegularPrice());
                    holder.value4Text.setText(UsCoreHelper.stripParentheses(item.getRegularChangePercent()));
                    holder.extraRow.setVisibility(View.VISIBLE);
                    AppStateHelper.applyTagView(holder.detailText, true, AppStateHelper.getString(StringRes.regularTag));
                } else {
                    holder.extraRow.setVisibility(View.GONE);
                    AppStateHelper.applyTagView(holder.detailText, false, "");
                }
            } else {
                holder.extraRow.setVisibility(View.GONE);
            }

            AppStateHelper.rearrangeViews(holder.statusText, holder.turnoverText, holder.tradeText, holder.tagLayout, holder.marketText, holder.volumeText);
        } else {
            holder.codeText.setText("");
            holder.nameText.setText("");
            holder.nameTextLong.setText("");
            holder.nominalText.setText("");
            holder.changeText.setText("");
            holder.changePercentText.setText("");
            holder.nominalText.setTextColor(this.emptyColor);
            holder.changeText.setTextColor(this.emptyColor);
            holder.changePercentText.setTextColor(this.emptyColor);
            holder.iconView.setVisibility(View.GONE);
            holder.backgroundBlock.setBackgroundResource(DrawableIds.emptyBlockBackground);
            holder.value1Text.setText("");
            holder.value2Text.setText("");
        }
    }

    /**
     * Shows or hides the price, change, tag and toggle views together; code and name views are not
     * touched, so a filtered row still shows them.
     */
    private void setDetailsVisible(boolean visible, PortfolioAdapter.ItemViewHolder holder) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        holder.nominalText.setVisibility(visibility);
        holder.shareText.setVisibility(visibility);
        holder.changeTexts[0].setVisibility(visibility);
        holder.changeTexts[1].setVisibility(visibility);
        holder.detailsToggle.setVisibility(visibility);
        holder.volumeText.setVisibility(visibility);
        holder.marketText.setVisibility(visibility);
        holder.tagLayout.setVisibility(visibility);
        holder.turnoverText.setVisibility(visibility);
    }

    /**
     * Only group indexes 0 and 1 set a colour; rows of other groups keep whatever background the
     * view already had.
     */
    private void applyRowBackground(PorDataStruct item, LinearLayout rowView) {
        if (item.getGroupIndex() == 0) {
            rowView.setBackgroundColor(this.gainColor);
        }

        if (item.getGroupIndex() == 1) {
            rowView.setBackgroundColor(this.lossColor);
        }
    }

    /**
     * Worked example with headerCount 1 and section sizes [2, 0, 3]: section 0 adds 3 rows and its
     * header sits at 1; section 1 is skipped; section 2 brings dataCount to 7 and its header sits
     * at 1 + 7 − 3 − 1 = 4. Rows are column header 0, header 1, items 2–3, header 4, items 5–7.
     * With sections disabled, dataCount is just the item total and no header positions are stored.
     */
    private void computeSections() {
        this.dataCount = 0;
        this.sectionPositions.clear();
        if (this.sectionsEnabled) {
            // each non-empty section takes one header row plus its items
            for (int i = 0; i < this.sections.size(); i++) {
                if (((List) this.sections.get(i)).size() > 0) {
                    this.dataCount += ((List) this.sections.get(i)).size() + 1;
                    if (i == 0) {
                        this.sectionPositions.put(0, this.headerCount);
                    } else {
                        this.sectionPositions.put(i, this.headerCount + this.dataCount - ((List) this.sections.get(i)).size() - 1);
                    }
                }
            }
        } else {
            for (int i = 0; i < this.sections.size(); i++) {
                if (((List) this.sections.get(i)).size() > 0) {
                    this.dataCount += ((List) this.sections.get(i)).size();
                }
            }
        }
    }

    /**
     * Clears every text, the tag row, the status icon and the cost panel texts before a record is
     * bound, so fields the new record leaves empty do not show values from the previous item.
     */
    private void resetItemViews(PortfolioAdapter.ItemViewHolder holder) {
        holder.codeText.setText("");
        holder.nameText.setText("");
        holder.nameTextLong.setText("");
        holder.nominalText.setText("");
        holder.shareText.setText("");
        holder.marketText.setText("");
        holder.volumeText.setText("");
        holder.tagLayout.removeAllViews();
        holder.statusIcon.setVisibility(View.GONE);
        holder.statusIcon.setImageDrawable(null);

        for (TransTextView changeText : holder.changeTexts) {
            changeText.setText("");
        }

        for (TransTextView valueText : holder.valueTexts) {
            valueText.setText("");
        }

        holder.statusIcon.setVisibility(View.GONE);
        holder.lastPriceText.setText("");
        holder.rateText.setText("");
        holder.turnoverRateText.setText("");
        holder.marketCapText.setText("");
    }

    /**
     * Called from the StockViewHolder constructor; it finds every cell view, chooses the long name
     * view for list type 2, and registers the cell for item clicks with the holder as its tag.
     */
    private void initCompactViews(PortfolioAdapter.StockViewHolder holder, View view) {
        holder.codeText = (TransTextView) view.findViewById(IdRes.codeText);
        holder.nameText = (TransTextView) view.findViewById(IdRes.nameText);
        holder.nameTextLong = (TextView) view.findViewById(IdRes.nameLongText);
        holder.nominalText = (TransTextView) view.findViewById(IdRes.nominalText);
        AppStateHelper.setViewSize(holder.nominalText, 0, 20);
        holder.flashView = view.findViewById(IdRes.flashView);
        holder.changeText = (TransTextView) view.findViewById(IdRes.changeText);
        holder.changePercentText = (TransTextView) view.findViewById(IdRes.changePercentText);
        holder.tagLayout = (LinearLayout) view.findViewById(IdRes.tagLayout);
        holder.marketText = (TransTextView) view.findViewById(IdRes.marketText);
        holder.statusText = (TransTextView) view.findViewById(IdRes.promoText);
        holder.tradeText = (TransTextView) view.findViewById(IdRes.tagText);
        holder.turnoverText = (TransTextView) view.findViewById(IdRes.countText);
        holder.volumeText = (TransTextView) view.findViewById(IdRes.rankText);
        holder.iconView = (ImageView) view.findViewById(IdRes.upDownIcon);
        holder.backgroundBlock = (LinearLayout) view.findViewById(IdRes.blockBackground);
        holder.portraitBlock = (LinearLayout) view.findViewById(IdRes.portraitBlock);
        holder.landscapeBlock = (LinearLayout) view.findViewById(IdRes.landscapeBlock);
        holder.value1Text = (TransTextView) view.findViewById(IdRes.blockChangeText);
        holder.value2Text = (TransTextView) view.findViewById(IdRes.blockChangePercentText);
        holder.weightRow = (LinearLayout) view.findViewById(IdRes.weightRow);
        holder.extraRow = (LinearLayout) view.findViewById(IdRes.extraRow);
        holder.value3Text = (TransTextView) view.findViewById(IdRes.extraValueText);
        holder.value4Text = (TransTextView) view.findViewById(IdRes.extraPercentText);
        holder.detailText = (TransTextView) view.findViewById(IdRes.extraTagText);

        if (this.listType == 2) {
            holder.nameText.setVisibility(View.GONE);
            holder.nameTextLong.setVisibility(View.VISIBLE);
        } else {
            holder.nameTextLong.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(this.itemClickListener);
        view.setTag(holder);
        view.setVisibility(View.VISIBLE);
        // These tag views start invisible but still take their layout space until later binding
        // changes them.
        holder.tagLayout.setVisibility(View.INVISIBLE);
        holder.marketText.setVisibility(View.INVISIBLE);
        holder.statusText.setVisibility(View.INVISIBLE);
        holder.tradeText.setVisibility(View.INVISIBLE);
    }

    private View inflateFooterView(ViewGroup parent) {
        // Demo mode inflates a different footer layout, and FooterViewHolder looks up the text
        // view id with the same demo check.
        return AppStateHelper.isDemoMode() ? this.inflater.inflate(ResIds.footerDemo, parent, false) : this.inflater.inflate(ResIds.footer, null);
    }

    private View inflateHeaderView(ViewGroup parent) {
        return this.inflater.inflate(ResIds.listHeader, parent, false);
    }

    public boolean isEditing() {
        return this.inEditMode;
    }

    /**
     * Rebinds every row so an open edit panel closes.
     */
    public void exitEditMode() {
        this.inEditMode = false;
        this.notifyDataSetChanged();
    }

    /**
     * Stores the listener and the per-column maps, then builds the header click listener. A tap on
     * a new column takes that column's stored field and order; a tap on the current column flips
     * "A" and "D" and writes the new order back, so that column keeps it next time.
     */
    public void setSortListener(PortfolioAdapter.OnSortListener listener, SparseArray fields, SparseArray orders) {
        this.sortListener = listener;
        this.sortFields = fields;
        this.sortOrders = orders;
        this.sortClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int prevId = PortfolioAdapter.this.selectedSortId;
                PortfolioAdapter.this.selectedSortId = view.getId();
                if (PortfolioAdapter.this.selectedSortId != prevId) {
                    // Both maps are read with the tapped view's id, which must be one of the
                    // header column ids.
                    PortfolioAdapter.this.sortField = (String) PortfolioAdapter.this.sortFields.get(PortfolioAdapter.this.selectedSortId);
                    PortfolioAdapter.this.sortOrder = (String) PortfolioAdapter.this.sortOrders.get(PortfolioAdapter.this.selectedSortId);
                } else {
                    PortfolioAdapter.this.sortField = (String) PortfolioAdapter.this.sortFields.get(PortfolioAdapter.this.selectedSortId);
                    PortfolioAdapter.this.sortOrder = PortfolioAdapter.this.sortOrder.equals("A") ? "D" : "A";
                    PortfolioAdapter.this.sortOrders.put(PortfolioAdapter.this.selectedSortId, PortfolioAdapter.this.sortOrder);
                }

                if (PortfolioAdapter.this.sortListener != null) {
                    PortfolioAdapter.this.sortListener.onSort(PortfolioAdapter.this.sortField, PortfolioAdapter.this.sortOrder);
                }

                // Rebinds so the header shows the new arrow and highlight; the listener is told
                // first so it can reorder the data.
                PortfolioAdapter.this.notifyDataSetChanged();
            }
        };
    }

    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
    }

    /**
     * Must run before setDisplayMode, which uses the layout manager and RecyclerView stored here.
     * Keeps up to 18 spare compact cells (type 3) and 15 spare list rows (type 4) in a dedicated
     * pool.
     */
    public void attachRecyclerView(final Context context, RecyclerView rv) {
        this.recyclerView = rv;
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(3, 18);
        pool.setMaxRecycledViews(4, 15);
        this.recyclerView.setRecycledViewPool(pool);
        // Mode 0 places blockType cells per grid row; list modes use one span.
        int spanCount = this.displayMode == 0 ? SettingHelper.blockType : 1;
        final GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        this.layoutManager = manager;
        rv.addItemDecoration(new PinnedHeaderDecoration());
        rv.setLayoutManager(this.layoutManager);
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Header, footer and section rows (types 0–2) span the whole row, item cells take
                // one span; with three spans, three compact cells share a row under a full-width
                // section header.
                return PortfolioAdapter.this.getItemViewType(position) != 0 && PortfolioAdapter.this.getItemViewType(position) != 1 && PortfolioAdapter.this.getItemViewType(position) != 2 ? 1 : manager.getSpanCount();
            }
        });
    }

    /**
     * Replaces the sections, flattens them again and recomputes positions before rebinding; this
     * is also when header and section setting changes take effect.
     */
    public void updateData(List data) {
        this.sections = new ArrayList<>(data);
        this.flatItems.clear();

        for (List section : (List<List>) data) {
            this.flatItems.addAll(section);
        }

        this.computeSections();
        this.notifyDataSetChanged();
    }

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
        // List type 2 has no mode 2, so it falls back to mode 1, while span count and background
        // still follow the requested mode; for example mode 2 gives displayMode 1, one span and
        // the empty background.
        if (this.listType == 2 && mode == 2) {
            this.displayMode = 1;
        }

        this.layoutManager.setSpanCount(mode == 0 ? SettingHelper.blockType : 1);
        this.recyclerView.setBackgroundColor(mode == 0 ? this.defaultBackground : this.emptyColor);
        this.notifyDataSetChanged();
    }

    public void setFooterShown(boolean show) {
        this.hasFooter = show;
    }

    /**
     * Hiding the header also sets headerCount to 0; sectionPositions only follow it after the next
     * updateData.
     */
    public void setHeaderShown(boolean show) {
        this.hasHeader = show;
        if (!show) {
            this.headerCount = 0;
        }
    }

    /**
     * Read only by computeSections, so it applies at the next updateData.
     */
    public void setSectionsEnabled(boolean enabled) {
        this.sectionsEnabled = enabled;
    }

    public void setShowSortArrows(boolean show) {
        this.showSortArrows = show;
    }

    /**
     * Does not rebind; the footer reads index 2, so a shown footer needs at least three titles.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    /**
     * Rebinds only when the field or the order changed; bindHeader then highlights the matching
     * column and updates selectedSortId.
     */
    public void setSortState(String field, String order) {
        if (!this.sortField.equals(field) || !this.sortOrder.equals(order)) {
            this.sortField = field;
            this.sortOrder = order;
            this.notifyDataSetChanged();
        }
    }

    public void applyTextSizeMode(PortfolioAdapter.ItemViewHolder holder, PorDataStruct item) {
        if (this.textSizeMode == 0) {
            this.applyTextSizes(holder, item, 0);
        } else if (this.textSizeMode == 1) {
            this.applyTextSizes(holder, item, 2);
        } else {
            this.applyTextSizes(holder, item, 4);
        }
    }

    /**
     * Unlike setTitles, this rebinds the list immediately.
     */
    public void setSubtitles(String[] subtitles) {
        this.subtitles = subtitles;
        this.notifyDataSetChanged();
    }

    public void setListType(int type) {
        this.listType = type;
    }

    @Override
    public boolean isPinned(int viewType) {
        return this.getItemViewType(viewType) == 2;
    }

    public void setDeleteListener(WatchlistHelper.OnDeleteListener listener) {
        this.deleteHandler = listener;
    }

    /**
     * For example, with the sections from computeSections (dataCount 7), a header and a footer,
     * the count is 9.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (this.hasHeader) {
            ++count;
        }

        if (this.hasFooter) {
            ++count;
        }

        return count + this.dataCount;
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so a row's id changes whenever rows above it are added or
        // removed.
        return (long) position;
    }

    /**
     * Checks run in order header, footer, section header, item; with the nine-row example, 0 is
     * the header, 8 the footer, 1 and 4 section headers, and the rest type 4 in list modes or type
     * 3 in mode 0.
     */
    @Override
    public int getItemViewType(int position) {
        byte HEADER = 0;
        byte FOOTER = 1;
        byte SECTION = 2;
        byte STOCK = 3;
        byte ITEM = 4;
        if (this.hasHeader) {
            if (position == 0) {
                return HEADER;
            }

            if (this.hasFooter && position == this.getItemCount() - 1) {
                return FOOTER;
            }

            // indexOfValue searches the stored header positions, so any position a non-empty
            // section's header occupies is a section row.
            if (this.sectionPositions.indexOfValue(position) != -1) {
                return SECTION;
            }

            return this.displayMode != 0 ? ITEM : STOCK;
        } else {
            if (this.hasFooter && position == this.getItemCount() - 1) {
                return FOOTER;
            }

            if (this.sectionPositions.indexOfValue(position) != -1) {
                return SECTION;
            }

            return this.displayMode != 0 ? ITEM : STOCK;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type chooses the binder, and each binder casts the holder to the class
        // onCreateViewHolder made for that type.
        int type = this.getItemViewType(position);
        switch (type) {
            case 0: // HEADER
                this.bindHeader((PortfolioAdapter.HeaderViewHolder) holder);
                break;
            case 1: // FOOTER
                ((PortfolioAdapter.FooterViewHolder) holder).footerText.setText(this.titles[2]);
                break;
            case 2: // SECTION
                this.bindSectionHeader(holder, position);
                break;
            case 3: // STOCK
                this.bindCompactItem(holder, position);
                break;
            case 4: // ITEM
                this.bindItem(holder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case 0: // HEADER
                return new PortfolioAdapter.HeaderViewHolder(this.inflateHeaderView(parent));
            case 1: // FOOTER
                return new PortfolioAdapter.FooterViewHolder(this.inflateFooterView(parent));
            case 2: // SECTION
                return new PortfolioAdapter.SectionViewHolder(this.inflater.inflate(ResIds.sectionHeader, parent, false));
            case 3: // STOCK
                // Each new compact holder clears the cached colour result, and the cell is
                // inflated from the context instead of the inflater passed to the constructor.
                this.colorInfo = null;
                return new PortfolioAdapter.StockViewHolder(LayoutInflater.from(this.context).inflate(ResIds.blockItem, parent, false));
            case 4: // ITEM
                return new PortfolioAdapter.ItemViewHolder(this.inflater.inflate(ResIds.listItem, parent, false));
            default:
                return null;
        }
    }

    /**
     * Subtracts headerCount and one for each section header strictly above the position. With
     * headers at 1 and 4, position 6 gives 6 − 1 − 2 = 3, the second item of the last section;
     * position 0 gives −1, which callers treat as out of range.
     */
    public int toDataPosition(int position) {
        int dataIndex = position - this.headerCount;

        for (int i = 0; i < this.sectionPositions.size(); i++) {
            if (position > this.sectionPositions.valueAt(i)) {
                --dataIndex;
            }
        }

        return dataIndex;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public interface OnSortListener {
        void onSort(String field, String order);
    }

    /**
     * Holds the views of a compact cell; code keeps the key last bound so a rebind to another key
     * can hide the flash view.
     */
    class StockViewHolder extends RecyclerView.ViewHolder {
        TransTextView detailText;
        TransTextView tradeText;
        TransTextView value1Text;
        TransTextView value3Text;
        TransTextView marketText;
        TransTextView statusText;
        TransTextView value4Text;
        View flashView;
        LinearLayout tagLayout;
        TransTextView turnoverText;
        TransTextView changeText;
        TransTextView nominalText;
        TransTextView nameText;
        TransTextView codeText;
        TextView nameTextLong;
        LinearLayout backgroundBlock;
        LinearLayout weightRow;
        TransTextView changePercentText;
        TransTextView volumeText;
        TransTextView value2Text;
        String code;
        ImageView iconView;
        LinearLayout portraitBlock;
        LinearLayout extraRow;
        LinearLayout landscapeBlock;

        /**
         * View lookup, name-view choice and click wiring happen in initCompactViews, using
         * listType as it is when the holder is created.
         */
        public StockViewHolder(View view) {
            super(view);
            PortfolioAdapter.this.initCompactViews(this, view);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView rightText;
        TransTextView leftText;

        public SectionViewHolder(View view) {
            super(view);
            // Both texts use scaled size 15, set once when the holder is created.
            this.rightText = (TextView) view.findViewById(IdRes.sectionTitleText);
            this.leftText = (TransTextView) view.findViewById(IdRes.sectionSubtitleText);
            AppStateHelper.setTextSizeScaled(this.rightText, 15);
            AppStateHelper.setTextSizeScaled(this.leftText, 15);
        }
    }

    /**
     * columnIds fixes column indexes 0–4 used by the sort map in bindHeader. firstLabel,
     * thirdLabel and lastLabel use the same ids as columns 2, 3 and 4, while priceLabel is not a
     * column, so it never gets the sort listener or a sort arrow.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        int[] columnIds;
        TextView[] columnViews;
        TextView firstLabel;
        TextView priceLabel;
        TextView thirdLabel;
        TextView lastLabel;

        public HeaderViewHolder(View view) {
            super(view);
            this.columnIds = new int[]{
                    IdRes.codeText,
                    IdRes.nameText,
                    IdRes.nominalText,
                    IdRes.changeText,
                    IdRes.lastColumnText
            };
            this.columnViews = new TextView[this.columnIds.length];
            this.firstLabel = (TextView) view.findViewById(IdRes.nominalText);
            this.priceLabel = (TextView) view.findViewById(IdRes.shareText);
            this.thirdLabel = (TextView) view.findViewById(IdRes.changeText);
            this.lastLabel = (TextView) view.findViewById(IdRes.lastColumnText);

            for (int i = 0; i < this.columnIds.length; i++) {
                this.columnViews[i] = (TextView) view.findViewById(this.columnIds[i]);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        TransTextView footerText;

        /**
         * Looks up the footer text id that matches the layout inflateFooterView picked with the
         * same demo-mode check.
         */
        public FooterViewHolder(View view) {
            super(view);
            if (AppStateHelper.isDemoMode()) {
                this.footerText = (TransTextView) view.findViewById(IdRes.demoFooterText);
            } else {
                this.footerText = (TransTextView) view.findViewById(IdRes.footerText);
            }
            AppStateHelper.setTextSizeScaled(footerText, 13);
        }
    }

    /**
     * Holds the views of a full list row; sectionIndex and positionIndex record where the row sits
     * so the long-click and edit-panel logic can find it again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TransTextView codeText;
        TransTextView nameText;
        TextView nameTextLong;
        TransTextView nominalText;
        TransTextView shareText;
        LinearLayout rowLayout;
        TransTextView marketText;
        TransTextView turnoverText;
        TransTextView volumeText;
        TransTextView marketCapText;
        View updateBadge;
        TransTextView[] sortLabels;
        TransTextView turnoverRateText;
        View clickableRow;
        ImageView editIcon;
        View detailsToggle;
        LinearLayout editPanel;
        Button deleteButton;
        LinearLayout viewPanel;
        TransTextView valueText;
        TransTextView[] changeTexts;
        TransTextView[] valueTexts;
        LinearLayout changeContainer;
        TransTextView extraLabel;
        TransTextView extraText;
        String code;
        ProgressBar progressBar;
        LinearLayout tagLayout;
        ImageView statusIcon;
        View extraView;
        TransTextView rateText;
        private int sectionIndex;
        private int positionIndex;
        TransTextView lastPriceText;

        public ItemViewHolder(View view) {
            super(view);
            this.rowLayout = (LinearLayout) view.findViewById(IdRes.rowLayout);
            this.detailsToggle = view.findViewById(IdRes.detailsToggle);
            this.progressBar = (ProgressBar) view.findViewById(IdRes.progressBar);
            this.codeText = (TransTextView) view.findViewById(IdRes.codeText);
            this.nameText = (TransTextView) view.findViewById(IdRes.nameText);
            this.nameTextLong = (TextView) view.findViewById(IdRes.nameLongText);
            this.nominalText = (TransTextView) view.findViewById(IdRes.nominalText);
            this.updateBadge = view.findViewById(IdRes.updateBadge);
            this.changeTexts = new TransTextView[]{(TransTextView) view.findViewById(IdRes.changeText), (TransTextView) view.findViewById(IdRes.changePercentText)};
            this.tagLayout = (LinearLayout) view.findViewById(IdRes.tagLayout);
            this.marketText = (TransTextView) view.findViewById(IdRes.marketText);
            this.turnoverText = (TransTextView) view.findViewById(IdRes.promoText);
            this.volumeText = (TransTextView) view.findViewById(IdRes.tagText);
            this.shareText = (TransTextView) view.findViewById(IdRes.shareText);
            this.valueText = (TransTextView) view.findViewById(IdRes.countText);
            this.extraText = (TransTextView) view.findViewById(IdRes.rankText);
            this.statusIcon = (ImageView) view.findViewById(IdRes.upDownIcon);
            this.clickableRow = view.findViewById(IdRes.clickableRow);
            this.editIcon = (ImageView) view.findViewById(IdRes.chartIcon);
            this.changeContainer = (LinearLayout) view.findViewById(IdRes.changeContainer);
            this.extraLabel = (TransTextView) view.findViewById(IdRes.extraTagText);
            // Exactly four labels and four values, filled by index from the outer sortLabels
            // array.
            this.sortLabels = new TransTextView[]{
                    (TransTextView) view.findViewById(IdRes.turnoverLabel),
                    (TransTextView) view.findViewById(IdRes.volumeLabel),
                    (TransTextView) view.findViewById(IdRes.extraInfoLabel),
                    (TransTextView) view.findViewById(IdRes.additionalInfoLabel)
            };
            this.valueTexts = new TransTextView[]{
                    (TransTextView) view.findViewById(IdRes.turnoverValue),
                    (TransTextView) view.findViewById(IdRes.volumeValue),
                    (TransTextView) view.findViewById(IdRes.extraInfoValue),
                    (TransTextView) view.findViewById(IdRes.additionalInfoValue)
            };
            int labelCount = this.sortLabels.length;

            for (int i = 0; i < labelCount; i++) {
                this.sortLabels[i].setText(PortfolioAdapter.this.sortLabels[i]);
            }

            this.editPanel = (LinearLayout) view.findViewById(IdRes.editPanel);
            this.deleteButton = (Button) view.findViewById(IdRes.deleteButton);
            this.viewPanel = (LinearLayout) view.findViewById(IdRes.viewPanel);
            // The chart icon is wired here, but its tag is set only later in bindItem, where it
            // becomes the item code.
            this.editIcon.setOnClickListener(PortfolioAdapter.this.quoteClickListener);
            this.clickableRow.setOnClickListener(PortfolioAdapter.this.itemClickListener);
            this.detailsToggle.setOnClickListener(PortfolioAdapter.this.itemClickListener);
            this.deleteButton.setOnClickListener(PortfolioAdapter.this.deleteClickListener);
            // The holder is stored as the tag of each view that has a listener, so the shared
            // listeners can get back to it.
            this.clickableRow.setTag(this);
            this.detailsToggle.setTag(this);
            this.deleteButton.setTag(this);
            view.setTag(this);
            // Picks the name view from listType at creation time; bindItem fills both views.
            if (PortfolioAdapter.this.listType == 2) {
                this.nameTextLong.setVisibility(View.VISIBLE);
                this.nameText.setVisibility(View.GONE);
            } else {
                this.nameText.setVisibility(View.VISIBLE);
                this.nameTextLong.setVisibility(View.GONE);
            }

            // The cost panel views that bindPriceInfo fills and resetItemViews clears.
            this.extraView = view.findViewById(IdRes.costPanel);
            this.lastPriceText = (TransTextView) view.findViewById(IdRes.lastPriceText);
            this.rateText = (TransTextView) view.findViewById(IdRes.rateText);
            this.turnoverRateText = (TransTextView) view.findViewById(IdRes.turnoverRateText);
            this.marketCapText = (TransTextView) view.findViewById(IdRes.marketCapText);
        }
    }
}
