/*
 * Binds the views of the modify-order confirmation layout to typed final fields so callers can
 * fill and wire them without doing their own lookups. Control runs from inflate to
 * inflateWithParent to bind: the layout is inflated, optionally attached to a parent, and then
 * bind looks up each required child by ID in a fixed order. Only when every lookup succeeds does
 * bind call the private constructor, which copies each view into its field. The first lookup that
 * returns null ends the chain, and bind throws a NullPointerException naming that view's resource.
 * Instances share no state, and their fields are never reassigned after construction.
 */
package app.trade.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talrotia.library.components.TransTextView;
import com.ettrade.ssplus.android.ffgwm.R;

/**
 * Generated Binding class for trade modify order confirm
 *
 */
public final class ModifyOrderConfirmBinding implements ViewBinding {

    /**
     * Value views for the order details. Each is found by ID in bind and assigned once by the
     * constructor, and bind rejects a null for every one of them, so they are non-null on any
     * binding it returns.
     */
    @NonNull
    public final TransTextView accNoVal;
    @NonNull
    public final TransTextView actionVal;
    @NonNull
    public final TransTextView amountVal;
    @NonNull
    public final TransTextView bidAskVal;
    /**
     * Holds the same object as the root, because bind fills it by casting the root view itself
     * rather than by a child lookup.
     */
    @NonNull
    public final TableLayout contentTable;
    /**
     * Filled from the view with ID Goodtilldate. goodTillDateValue below is a different view,
     * filled from goodTillDate_Val, so swapping the two would show values in the wrong place.
     */
    @NonNull
    public final TransTextView goodTillDateVal;
    @NonNull
    public final TransTextView priceVal;
    @NonNull
    public final TransTextView qtyVal;
    @NonNull
    public final TransTextView refNoVal;
    @NonNull
    public final TransTextView settleCcyVal;
    @NonNull
    public final TransTextView stockCodeVal;
    /**
     * A plain TextView, unlike its neighbours, because bind looks this ID up as a TextView. The
     * layout view with this ID must therefore be a TextView or a subclass, or the assignment in
     * bind throws ClassCastException.
     */
    @NonNull
    public final TextView stockNameVal;
    @NonNull
    public final TransTextView tradingSessionVal;

    /**
     * Row containers are bound the same way as the value views and are likewise required by bind.
     */
    @NonNull
    public final TableRow amountRow;
    public final TransTextView cancelButton;
    public final TransTextView confirmButton;
    public final TransTextView exchangeCodeVal;
    /**
     * Filled from goodTillDate_Val, not from Goodtilldate, which feeds goodTillDateVal instead.
     */
    public final TransTextView goodTillDateValue;
    /**
     * Kept private and exposed only through getRoot, as the ViewBinding interface requires.
     */
    private final TableLayout root;

    /**
     * Layout containers around the table; bind requires each to exist before it builds a binding.
     */
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TableRow settleCcyRow;
    @NonNull
    public final TableLayout detailTable;
    @NonNull
    public final TransTextView titleView;
    @NonNull
    public final TableRow goodTillDateRow;
    @NonNull
    public final TableRow tradingSessionRow;
    @NonNull
    public final TransTextView settleCcyLabel;
    @NonNull
    public final TransTextView totalAmtLabel;

    /**
     * Only bind calls this constructor, and only after every lookup has succeeded. Most parameters
     * share the TransTextView type, so the argument order in bind must match this list exactly: a
     * swapped pair would still compile but would tie each field to the wrong view.
     */
    private ModifyOrderConfirmBinding(@NonNull TableLayout root, @NonNull TransTextView AccNo_Val, @NonNull TransTextView Action_Val, @NonNull TransTextView Amount_Val, @NonNull TransTextView BidAsk_Val, @NonNull TableLayout contentTable, @NonNull TransTextView Goodtilldate, @NonNull TransTextView Price_Val, @NonNull TransTextView Qty_Val, @NonNull TransTextView RefNo_Val, @NonNull TransTextView SettleCcy_Val, @NonNull TransTextView StockCode_Val, @NonNull TextView StockName_Val, @NonNull TransTextView TradingSession_Val, @NonNull TableRow amount_row, TransTextView cancel, TransTextView confirm, TransTextView exchange_code, TransTextView goodTillDate_Val, @NonNull LinearLayout linearLayout1, @NonNull ScrollView scrollView1, @NonNull TableRow settleCcy_row, @NonNull TableLayout tableLayout1, @NonNull TransTextView title, @NonNull TableRow tr_goodTillDate, @NonNull TableRow tr_tradingSession, @NonNull TransTextView tv_settleCcy_label, @NonNull TransTextView tv_totalAmt_label) {
        this.root = root;
        this.accNoVal = AccNo_Val;
        this.actionVal = Action_Val;
        this.amountVal = Amount_Val;
        this.bidAskVal = BidAsk_Val;
        this.contentTable = contentTable;
        // The Goodtilldate view goes to goodTillDateVal here, while goodTillDate_Val goes to
        // goodTillDateValue further down.
        this.goodTillDateVal = Goodtilldate;
        this.priceVal = Price_Val;
        this.qtyVal = Qty_Val;
        this.refNoVal = RefNo_Val;
        this.settleCcyVal = SettleCcy_Val;
        this.stockCodeVal = StockCode_Val;
        this.stockNameVal = StockName_Val;
        this.tradingSessionVal = TradingSession_Val;
        this.amountRow = amount_row;
        this.cancelButton = cancel;
        this.confirmButton = confirm;
        this.exchangeCodeVal = exchange_code;
        this.goodTillDateValue = goodTillDate_Val;
        this.contentLayout = linearLayout1;
        this.scrollView = scrollView1;
        this.settleCcyRow = settleCcy_row;
        this.detailTable = tableLayout1;
        this.titleView = title;
        this.goodTillDateRow = tr_goodTillDate;
        this.tradingSessionRow = tr_tradingSession;
        this.settleCcyLabel = tv_settleCcy_label;
        this.totalAmtLabel = tv_totalAmt_label;
    }

    /**
     * Returns the top-level view handed to bind, which bind has already required to be a
     * TableLayout.
     */
    @Override
    public @NonNull
    TableLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the root gets no parent layout params and is not attached; the
     * caller must add it to a view hierarchy itself.
     */
    public static ModifyOrderConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null, because it is dereferenced to add the
     * view. With false, a non-null parent only supplies layout params during inflation and the
     * view is left unattached.
     */
    public static ModifyOrderConfirmBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, so this call returns the layout's own
        // root rather than the parent, and bind receives the view it expects.
        View root = inflater.inflate(R.layout.com_talrotia_trade_modify_order_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so if a required view is missing, the exception comes
        // after the root has already been added to the parent.
        return bind(root);
    }

    /**
     * Looks up every required view beneath rootView, each lookup nested inside the previous one's
     * success. Because the order is fixed, when several views are missing only the first in this
     * order is reported. bind never returns null; it either returns a complete binding or throws.
     */
    public static ModifyOrderConfirmBinding bind(@NonNull View rootView) {
        // Declared outside the nested block so that, when a lookup fails, it still holds the ID
        // that failed for the error message at the end.
        int id;
        {
            id = R.id.AccNo_Val;
            // findChildViewById searches the descendants of rootView and returns null when none
            // carries the ID; each null check below depends on that result.
            TransTextView AccNo_Val = ViewBindings.findChildViewById(rootView, id);
            if (AccNo_Val != null) {
                id = R.id.Action_Val;
                TransTextView Action_Val = ViewBindings.findChildViewById(rootView, id);
                if (Action_Val != null) {
                    id = R.id.Amount_Val;
                    TransTextView Amount_Val = ViewBindings.findChildViewById(rootView, id);
                    if (Amount_Val != null) {
                        id = R.id.BidAsk_Val;
                        TransTextView BidAsk_Val = ViewBindings.findChildViewById(rootView, id);
                        if (BidAsk_Val != null) {
                            // rootView itself must be a TableLayout, or this cast throws
                            // ClassCastException. The cast only runs once the first four lookups
                            // have succeeded, so a layout that also lacks AccNo_Val reports that
                            // missing view instead.
                            TableLayout contentTable = (TableLayout) rootView;
                            // This ID is distinct from goodTillDate_Val, which is looked up later;
                            // both must exist in the layout.
                            id = R.id.Goodtilldate;
                            TransTextView Goodtilldate = ViewBindings.findChildViewById(rootView, id);
                            if (Goodtilldate != null) {
                                id = R.id.Price_Val;
                                TransTextView Price_Val = ViewBindings.findChildViewById(rootView, id);
                                if (Price_Val != null) {
                                    id = R.id.Qty_Val;
                                    TransTextView Qty_Val = ViewBindings.findChildViewById(rootView, id);
                                    if (Qty_Val != null) {
                                        id = R.id.RefNo_Val;
                                        TransTextView RefNo_Val = ViewBindings.findChildViewById(rootView, id);
                                        if (RefNo_Val != null) {
                                            id = R.id.SettleCcy_Val;
                                            TransTextView SettleCcy_Val = ViewBindings.findChildViewById(rootView, id);
                                            if (SettleCcy_Val != null) {
                                                id = R.id.StockCode_Val;
                                                TransTextView StockCode_Val = ViewBindings.findChildViewById(rootView, id);
                                                if (StockCode_Val != null) {
                                                    id = R.id.StockName_Val;
                                                    // Looked up as a TextView to match the field's
                                                    // declared type.
                                                    TextView StockName_Val = ViewBindings.findChildViewById(rootView, id);
                                                    if (StockName_Val != null) {
                                                        id = R.id.TradingSession_Val;
                                                        TransTextView TradingSession_Val = ViewBindings.findChildViewById(rootView, id);
                                                        if (TradingSession_Val != null) {
                                                            id = R.id.amount_row;
                                                            TableRow amount_row = ViewBindings.findChildViewById(rootView, id);
                                                            if (amount_row != null) {
                                                                // Required here even though its field has no
                                                                // @NonNull annotation; the same holds for confirm,
                                                                // exchange_code and goodTillDate_Val below.
                                                                id = R.id.cancel;
                                                                TransTextView cancel = ViewBindings.findChildViewById(rootView, id);
                                                                if (cancel != null) {
                                                                    id = R.id.confirm;
                                                                    TransTextView confirm = ViewBindings.findChildViewById(rootView, id);
                                                                    if (confirm != null) {
                                                                        id = R.id.exchange_code;
                                                                        TransTextView exchange_code = ViewBindings.findChildViewById(rootView, id);
                                                                        if (exchange_code != null) {
                                                                            id = R.id.goodTillDate_Val;
                                                                            TransTextView goodTillDate_Val = ViewBindings.findChildViewById(rootView, id);
                                                                            if (goodTillDate_Val != null) {
                                                                                id = R.id.linearLayout1;
                                                                                LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
                                                                                if (linearLayout1 != null) {
                                                                                    id = R.id.scrollView1;
                                                                                    ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (scrollView1 != null) {
                                                                                        id = R.id.settleCcy_row;
                                                                                        TableRow settleCcy_row = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (settleCcy_row != null) {
                                                                                            id = R.id.tableLayout1;
                                                                                            TableLayout tableLayout1 = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (tableLayout1 != null) {
                                                                                                // Unlike every other lookup, this ID is taken from
                                                                                                // androidx.media rather than from the app package,
                                                                                                // so the layout's title view must carry that same ID
                                                                                                // for the lookup to find it.
                                                                                                id = androidx.media.R.id.title;
                                                                                                TransTextView title = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (title != null) {
                                                                                                    id = R.id.tr_goodTillDate;
                                                                                                    TableRow tr_goodTillDate = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (tr_goodTillDate != null) {
                                                                                                        id = R.id.tr_tradingSession;
                                                                                                        TableRow tr_tradingSession = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (tr_tradingSession != null) {
                                                                                                            id = R.id.tv_settleCcy_label;
                                                                                                            TransTextView tv_settleCcy_label = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (tv_settleCcy_label != null) {
                                                                                                                id = R.id.tv_totalAmt_label;
                                                                                                                TransTextView tv_totalAmt_label = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (tv_totalAmt_label != null) {
                                                                                                                    // Reached only after all 26 lookups have returned a
                                                                                                                    // view. The root is cast again here and also passed
                                                                                                                    // as contentTable, so both fields refer to one
                                                                                                                    // object.
                                                                                                                    return new ModifyOrderConfirmBinding((TableLayout) rootView, AccNo_Val, Action_Val, Amount_Val, BidAsk_Val,
                                                                                                                            contentTable, Goodtilldate, Price_Val, Qty_Val, RefNo_Val, SettleCcy_Val, StockCode_Val, StockName_Val,
                                                                                                                            TradingSession_Val, amount_row, cancel, confirm, exchange_code, goodTillDate_Val, linearLayout1, scrollView1,
                                                                                                                            settleCcy_row, tableLayout1, title, tr_goodTillDate, tr_tradingSession, tv_settleCcy_label,
                                                                                                                            tv_totalAmt_label);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Falling out of any nested if lands here with id still set to the failed lookup. For
        // example, if the first eleven views exist but TradingSession_Val does not, id holds that
        // view's ID, and getResourceName turns it into its full package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as a NullPointerException rather than returned as null, so callers need no null
        // check but see this exception whenever the layout lacks a view that bind requires.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
