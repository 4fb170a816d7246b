/*
 * Binds the views of the new-order confirmation layout to typed final fields, following the same
 * path as ModifyOrderConfirmBinding: inflate calls inflateWithParent, which calls bind, which
 * calls the private constructor. bind looks up thirty views by ID in a fixed, nested order and
 * builds the binding only when every one is found; the first null ends the chain, and the method
 * throws a NullPointerException naming that view. Compared with the modify screen, this layout
 * also binds a button container, a condition row and value, a reference row and value, and a view
 * stored as testVal. It has no reference-number value and no second good-till-date value. Fields
 * are set once and never reassigned.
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
 * Generated Binding class for trade order confirm
 *
 */
public final class OrderConfirmBinding implements ViewBinding {

    /**
     * Value views for the order details, each found by ID in bind and assigned once in the
     * constructor. bind rejects a null for each of them, so none is null on a returned binding.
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
     * The same object as the root: bind fills it by casting rootView rather than by searching for
     * a child.
     */
    @NonNull
    public final TableLayout contentTable;
    /**
     * Filled from the view with ID Goodtilldate. Unlike the modify screen, this binding has no
     * separate goodTillDate_Val view.
     */
    @NonNull
    public final TransTextView goodTillDateVal;
    @NonNull
    public final TransTextView priceVal;
    @NonNull
    public final TransTextView qtyVal;
    @NonNull
    public final TransTextView settleCcyVal;
    @NonNull
    public final TransTextView stockCodeVal;
    /**
     * Declared as a plain TextView because bind looks this ID up as a TextView. A layout view of
     * another type under this ID would make the assignment in bind throw ClassCastException.
     */
    @NonNull
    public final TextView stockNameVal;
    @NonNull
    public final TransTextView tradingSessionVal;

    /**
     * Row container around the amount line, required by bind like every other view.
     */
    @NonNull
    public final TableRow amountRow;
    public final LinearLayout buttonContainer;
    public final TransTextView cancelButton;
    public final TextView conditionVal;
    public final TransTextView confirmButton;
    /**
     * Private, and reachable only through getRoot.
     */
    private final TableLayout root;

    @NonNull
    public final TransTextView exchangeCodeVal;
    @NonNull
    public final LinearLayout contentLayout;
    /**
     * Like the unannotated fields above, refVal is still required by bind before a binding exists.
     */
    public final TransTextView refVal;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TableRow settleCcyRow;
    @NonNull
    public final TableLayout detailTable;
    /**
     * Filled from the view with ID test_2s; bind requires it like every other view.
     */
    public final TransTextView testVal;
    @NonNull
    public final TransTextView titleView;
    public final TableRow conditionRow;
    public final TableRow goodTillDateRow;
    public final TableRow refValRow;
    @NonNull
    public final TableRow tradingSessionRow;
    @NonNull
    public final TransTextView settleCcyLabel;
    @NonNull
    public final TransTextView totalAmtLabel;

    /**
     * Only bind calls this constructor, after all thirty lookups have succeeded. Many parameters
     * share a type, so the argument order in bind must match this list exactly; a swapped pair
     * would compile but would wire fields to the wrong views. The parameter test2s receives the
     * view found under test_2s.
     */
    private OrderConfirmBinding(@NonNull TableLayout root, @NonNull TransTextView AccNo_Val, @NonNull TransTextView Action_Val, @NonNull TransTextView Amount_Val, @NonNull TransTextView BidAsk_Val, @NonNull TableLayout contentTable, @NonNull TransTextView Goodtilldate, @NonNull TransTextView Price_Val, @NonNull TransTextView Qty_Val, @NonNull TransTextView SettleCcy_Val, @NonNull TransTextView StockCode_Val, @NonNull TextView StockName_Val, @NonNull TransTextView TradingSession_Val, @NonNull TableRow amount_row, LinearLayout button_ll, TransTextView cancel, TextView condition, TransTextView confirm, @NonNull TransTextView exchange_code, @NonNull LinearLayout linearLayout1, TransTextView ref_Val, @NonNull ScrollView scrollView1, @NonNull TableRow settleCcy_row, @NonNull TableLayout tableLayout1, TransTextView test2s, @NonNull TransTextView title, TableRow tr_condition, TableRow tr_goodTillDate, TableRow tr_refval, @NonNull TableRow tr_tradingSession, @NonNull TransTextView tv_settleCcy_label, @NonNull TransTextView tv_totalAmt_label) {
        this.root = root;
        this.accNoVal = AccNo_Val;
        this.actionVal = Action_Val;
        this.amountVal = Amount_Val;
        this.bidAskVal = BidAsk_Val;
        // Receives the root again, cast by bind, so contentTable and root are the same
        // TableLayout.
        this.contentTable = contentTable;
        this.goodTillDateVal = Goodtilldate;
        this.priceVal = Price_Val;
        this.qtyVal = Qty_Val;
        this.settleCcyVal = SettleCcy_Val;
        this.stockCodeVal = StockCode_Val;
        this.stockNameVal = StockName_Val;
        this.tradingSessionVal = TradingSession_Val;
        this.amountRow = amount_row;
        this.buttonContainer = button_ll;
        this.cancelButton = cancel;
        this.conditionVal = condition;
        this.confirmButton = confirm;
        this.exchangeCodeVal = exchange_code;
        this.contentLayout = linearLayout1;
        this.refVal = ref_Val;
        this.scrollView = scrollView1;
        this.settleCcyRow = settleCcy_row;
        this.detailTable = tableLayout1;
        this.testVal = test2s;
        this.titleView = title;
        this.conditionRow = tr_condition;
        this.goodTillDateRow = tr_goodTillDate;
        this.refValRow = tr_refval;
        this.tradingSessionRow = tr_tradingSession;
        this.settleCcyLabel = tv_settleCcy_label;
        this.totalAmtLabel = tv_totalAmt_label;
    }

    /**
     * Returns the view passed to bind, already required there to be a TableLayout.
     */
    @Override
    public @NonNull
    TableLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent: the root is not attached and gets no parent layout params, so the
     * caller must place it in a hierarchy.
     */
    public static OrderConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since it is dereferenced to add the
     * view. When it is false, a non-null parent only supplies layout params during inflation.
     */
    public static OrderConfirmBinding inflateWithParent(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that this call returns the layout's own root rather than the
        // parent, which is the view bind needs.
        View root = inflater.inflate(R.layout.com_talrotia_trade_order_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view is reported only after the root has
        // already been added to the parent.
        return bind(root);
    }

    /**
     * Finds each required view beneath rootView in a fixed nested order and returns a binding only
     * when all are found. When several are missing, the one earliest in this order is reported. It
     * never returns null.
     */
    public static OrderConfirmBinding bind(@NonNull View rootView) {
        // Kept outside the nested block so that, after any failed lookup, it still holds that
        // lookup's ID for the error message.
        int id;
        {
            id = R.id.AccNo_Val;
            // findChildViewById returns null when no descendant of rootView carries the ID, and
            // that null is what each check below tests.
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
                            // rootView must be a TableLayout or this cast throws
                            // ClassCastException. The cast runs only after the first four lookups
                            // succeed, so a missing AccNo_Val, Action_Val, Amount_Val or
                            // BidAsk_Val is reported first.
                            TableLayout contentTable = (TableLayout) rootView;
                            id = R.id.Goodtilldate;
                            TransTextView Goodtilldate = ViewBindings.findChildViewById(rootView, id);
                            if (Goodtilldate != null) {
                                id = R.id.Price_Val;
                                TransTextView Price_Val = ViewBindings.findChildViewById(rootView, id);
                                if (Price_Val != null) {
                                    id = R.id.Qty_Val;
                                    TransTextView Qty_Val = ViewBindings.findChildViewById(rootView, id);
                                    if (Qty_Val != null) {
                                        id = R.id.SettleCcy_Val;
                                        TransTextView SettleCcy_Val = ViewBindings.findChildViewById(rootView, id);
                                        if (SettleCcy_Val != null) {
                                            id = R.id.StockCode_Val;
                                            TransTextView StockCode_Val = ViewBindings.findChildViewById(rootView, id);
                                            if (StockCode_Val != null) {
                                                id = R.id.StockName_Val;
                                                // Looked up as a TextView, matching the field's
                                                // type.
                                                TextView StockName_Val = ViewBindings.findChildViewById(rootView, id);
                                                if (StockName_Val != null) {
                                                    id = R.id.TradingSession_Val;
                                                    TransTextView TradingSession_Val = ViewBindings.findChildViewById(rootView, id);
                                                    if (TradingSession_Val != null) {
                                                        id = R.id.amount_row;
                                                        TableRow amount_row = ViewBindings.findChildViewById(rootView, id);
                                                        if (amount_row != null) {
                                                            id = R.id.button_ll;
                                                            // The button container is required, although its
                                                            // field carries no @NonNull annotation.
                                                            LinearLayout button_ll = ViewBindings.findChildViewById(rootView, id);
                                                            if (button_ll != null) {
                                                                id = R.id.cancel;
                                                                TransTextView cancel = ViewBindings.findChildViewById(rootView, id);
                                                                if (cancel != null) {
                                                                    id = R.id.condition;
                                                                    // Looked up as a TextView, so the condition view in
                                                                    // the layout must be a TextView or a subclass.
                                                                    TextView condition = ViewBindings.findChildViewById(rootView, id);
                                                                    if (condition != null) {
                                                                        id = R.id.confirm;
                                                                        TransTextView confirm = ViewBindings.findChildViewById(rootView, id);
                                                                        if (confirm != null) {
                                                                            id = R.id.exchange_code;
                                                                            TransTextView exchange_code = ViewBindings.findChildViewById(rootView, id);
                                                                            if (exchange_code != null) {
                                                                                id = R.id.linearLayout1;
                                                                                LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
                                                                                if (linearLayout1 != null) {
                                                                                    id = R.id.ref_Val;
                                                                                    TransTextView ref_Val = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (ref_Val != null) {
                                                                                        id = R.id.scrollView1;
                                                                                        ScrollView scrollView1 = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (scrollView1 != null) {
                                                                                            id = R.id.settleCcy_row;
                                                                                            TableRow settleCcy_row = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (settleCcy_row != null) {
                                                                                                id = R.id.tableLayout1;
                                                                                                TableLayout tableLayout1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (tableLayout1 != null) {
                                                                                                    // Required like every other view; the view found
                                                                                                    // here becomes testVal.
                                                                                                    id = R.id.test_2s;
                                                                                                    TransTextView test_2s = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (test_2s != null) {
                                                                                                        // This ID alone is read from androidx.media instead
                                                                                                        // of the app package, so the layout's title view
                                                                                                        // must resolve to that same ID for this lookup to
                                                                                                        // succeed.
                                                                                                        id = androidx.media.R.id.title;
                                                                                                        TransTextView title = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (title != null) {
                                                                                                            id = R.id.tr_condition;
                                                                                                            TableRow tr_condition = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (tr_condition != null) {
                                                                                                                id = R.id.tr_goodTillDate;
                                                                                                                TableRow tr_goodTillDate = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (tr_goodTillDate != null) {
                                                                                                                    // The reference row is required, as is ref_Val
                                                                                                                    // above, even though neither field is annotated
                                                                                                                    // @NonNull.
                                                                                                                    id = R.id.tr_refval;
                                                                                                                    TableRow tr_refval = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (tr_refval != null) {
                                                                                                                        id = R.id.tr_tradingSession;
                                                                                                                        TableRow tr_tradingSession = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (tr_tradingSession != null) {
                                                                                                                            id = R.id.tv_settleCcy_label;
                                                                                                                            TransTextView tv_settleCcy_label = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (tv_settleCcy_label != null) {
                                                                                                                                id = R.id.tv_totalAmt_label;
                                                                                                                                TransTextView tv_totalAmt_label = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (tv_totalAmt_label != null) {
                                                                                                                                    // Reached only once all thirty lookups have returned
                                                                                                                                    // a view. The root is cast a second time and also
                                                                                                                                    // passed as contentTable.
                                                                                                                                    return new OrderConfirmBinding((TableLayout) rootView, AccNo_Val, Action_Val, Amount_Val, BidAsk_Val,
                                                                                                                                            contentTable, Goodtilldate, Price_Val, Qty_Val, SettleCcy_Val, StockCode_Val, StockName_Val,
                                                                                                                                            TradingSession_Val, amount_row, button_ll, cancel, condition, confirm, exchange_code,
                                                                                                                                            linearLayout1, ref_Val, scrollView1, settleCcy_row, tableLayout1, test_2s, title, tr_condition,
                                                                                                                                            tr_goodTillDate, tr_refval, tr_tradingSession, tv_settleCcy_label, tv_totalAmt_label);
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
                    }
                }
            }
        }
        // Control arrives here from whichever nested check failed first, with id left at that
        // lookup. For example, if the twelve views before button_ll exist but button_ll does not,
        // id holds button_ll's ID, and getResourceName expands it to its package:type/name form
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure surfaces as a NullPointerException rather than a null result, so callers of
        // bind, inflate or inflateWithParent see this exception whenever the layout lacks a
        // required view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
