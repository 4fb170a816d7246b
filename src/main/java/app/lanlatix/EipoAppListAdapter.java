/*
 * Binds a list of IPO application records to rows of a ListView. The constructor takes the main
 * activity from AppBridge to inflate rows and read resources. setItems swaps the backing list and
 * triggers a redraw. getView fills a recycled or newly inflated row through a ViewHolder, takes
 * status text and colour from EipoStatusStyle, and formats numbers with TradeUtils. The row's
 * detail button opens ApplicationDetailsFragment through TradeMainFragment.instance, passing the
 * item's request id.
 */
package app.lanlatix;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.external.utils.MainHelper;
import app.trade.TradeMainFragment;
import com.ettrade.ssplus.android.ffgwm.R;

import app.trade.TradeUtils;
import app.ui.AppBridge;

import java.util.ArrayList;

public class EipoAppListAdapter extends BaseAdapter
{
    /**
     * Backing list. getView casts each element to AppListItem, so the list must hold only those,
     * and getCount reads its size, so it must not be null while the adapter is attached.
     */
    ArrayList items;
    private LayoutInflater inflater;
    Activity activity;
    private Resources resources;

    /**
     * The inflater and resources come from AppBridge's main activity rather than from a fragment,
     * so that activity must already exist when the adapter is built.
     */
    public EipoAppListAdapter(Fragment client, ArrayList items)
    {
        activity = AppBridge.getMainActivity();
        this.items = items;
        inflater = LayoutInflater.from(activity);
        resources = activity.getResources();
    }

    /**
     * Keeps the passed list reference itself, then asks the attached ListView to rebuild its rows
     * from it.
     */
    public void setItems(ArrayList items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position, so an id refers to a different item after setItems
        // changes the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;
        final AppListItem item = (AppListItem) items.get(position);

        // Only a freshly inflated row does the findViewById lookups. The holder is stored as the
        // view's tag, so a recycled convertView reuses those lookups.
        if (convertView == null)
        {
            view = inflater.inflate(R.layout.eipo_applist_item, null);
            holder = new ViewHolder();
            holder.allottedShare = (TextView) view.findViewById(R.id.eipo_allotted_share);
            holder.status = (TextView) view.findViewById(R.id.eipo_status);
            holder.creationDate = (TextView) view.findViewById(R.id.eipo_creation_date);
            holder.quantity = (TextView) view.findViewById(R.id.eipo_quantity);
            holder.stockCcy = (TextView) view.findViewById(R.id.eipo_stock_ccy);
            holder.appAmount = (TextView) view.findViewById(R.id.eipo_app_amt);
            holder.stockName = (TextView) view.findViewById(R.id.eipo_stock);
            holder.handlingFeeCcy = (TextView) view.findViewById(R.id.eipo_handling_fee_ccy);
            holder.refundAmount = (TextView) view.findViewById(R.id.eipo_refund_amt);
            holder.allottedShareLayout = (LinearLayout) view.findViewById(R.id.eipo_allotted_share_lin);
            holder.detailButton = (Button) view.findViewById(R.id.eipo_detail_btn);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Styles are cached per status string by EipoStatusStyle, so a repeated status costs one
        // map lookup. getColor returns a colour resource id, which is resolved to a colour here
        // through Resources.
        EipoStatusStyle style = EipoStatusStyle.forStatus(activity, item.getStatus());
        holder.status.setText(style.getTextRes());
        holder.status.setTextColor(resources.getColor(style.getColor()));
        holder.creationDate.setText(TradeUtils.formatDateOnly(item.getCreationDate()));

        // Quantity arrives as numeric text. Parsing it as a float and casting drops any fraction,
        // so "1000.0" becomes 1000 and "99.9" becomes 99. Null or non-numeric text throws here.
        int _quantity = (int) Float.valueOf(item.getQuantity()).floatValue();
        holder.quantity.setText(TradeUtils.formatInt(_quantity));
        holder.stockCcy.setText(item.getStockCcy());
        holder.appAmount.setText(TradeUtils.formatAmount(Double.valueOf(item.getAppAmount()).doubleValue()));
        // The Chinese and English names share one line, separated by two tab characters.
        holder.stockName.setText(item.getStockNameCn() + "\t\t" + item.getStockNameEn());
        holder.handlingFeeCcy.setText(item.getHandlingFeeCcy());
        holder.stockCcy.setText(item.getStockCcy());

        // Allotment and refund values are shown only when the status equals "L". Every other
        // status sets the row to GONE, which also hides it on a recycled row that showed it for an
        // earlier item.
        if (item.getStatus().equals("L"))
        {
            holder.allottedShareLayout.setVisibility(View.VISIBLE);

            int _allottedShare = (int) Float.valueOf(item.getAllottedShare()).floatValue();
            holder.allottedShare.setText(TradeUtils.formatInt(_allottedShare));
            holder.refundAmount.setText(TradeUtils.formatAmount(Double.valueOf(item.getRefundAmount()).doubleValue()));
        }
        else
        {
            holder.allottedShareLayout.setVisibility(View.GONE);
        }

        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row opens the details of the item it now shows.
        holder.detailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("appDetailsReqId",item.getRequestId());
                ApplicationDetailsFragment appDetailsScreen = new ApplicationDetailsFragment();

                appDetailsScreen.setArguments(bundle);
                // Navigation goes through the static TradeMainFragment.instance, so that instance
                // must be set when the button is tapped.
                TradeMainFragment.instance.showDetailFragment(appDetailsScreen);
            }
        });

        return view;
    }

    class ViewHolder
    {
        TextView stockName;
        TextView status;
        TextView creationDate;
        TextView quantity;
        TextView stockCcy;
        TextView appAmount;
        TextView allottedShare;
        TextView handlingFeeCcy;
        TextView refundAmount;
        LinearLayout allottedShareLayout;
        Button detailButton;
    }
}
