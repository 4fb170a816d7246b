/*
 * Feeds a pinned-header list with MessageItem rows grouped by header text. headers gives the
 * section order and itemsByHeader maps each header to its row list. Section counts, item lookup
 * and flat ids all go through that pair, and setData replaces both references at once.
 * formatMessage builds each row's title by picking a localized string from the item's type and
 * action and filling it with the item's fields, while the subtitle shows the item's date and time.
 * Views are reused through holder objects stored in each view's tag.
 */
package app.messages;

import app.res.IdRes;
import app.res.ResIds;
import app.res.StringRes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedAdapter;
import com.talrotia.library.external.utils.SettingHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static app.ui.AppBridge.getFormattedString;

public class MessageListAdapter extends SectionedAdapter {


    /**
     * Two decimals with grouping for refund amounts: 250.5 prints as 250.50, and 1234.5 as
     * 1,234.50.
     */
    private static final NumberFormat amountFormat = new DecimalFormat("#,##0.00");
    /**
     * Whole numbers with grouping for share counts: 1000.0 prints as 1,000.
     */
    private static final NumberFormat qtyFormat = new DecimalFormat("#,###");
    public List headers;
    public Map itemsByHeader;
    public ArrayList extras;

    public MessageListAdapter() {
        this.headers = new ArrayList();
        this.itemsByHeader = new HashMap();
        this.extras = new ArrayList();
    }


    /**
     * Returns an empty string for any type it doesn't handle, and for an IPO item whose action is
     * not one of the four known ones. Parse failures are thrown on to getItemView.
     */
    private String formatMessage(MessageItem item) throws ParseException {
        String type = item.getType();
        String action = item.getAction();
        String message = "";
        // Login and password-change messages only assign message and fall through to the final
        // return, while the IPO and CorpAction branches return directly.
        if (type.equals("Login"))
            message = getFormattedString(StringRes.login_message, item.getFormattedTimestamp(), item.getCategoryText());
        if (type.equals("PWChange"))
            message = getFormattedString(StringRes.password_change_message, item.getFormattedTimestamp(), item.getCategoryText());
        if (type.equals("IPO")) {
            if (action.equals("IpoReqAccepted"))
                return getFormattedString(StringRes.ipo_accepted_message, item.getCode(), item.getName());
            if (action.equals("IpoReqRejected"))
                return getFormattedString(StringRes.ipo_rejected_message, item.getCode(), item.getName());
            if (action.equals("IpoReqCancelled"))
                return getFormattedString(StringRes.ipo_cancelled_message, item.getCode(), item.getName());
            // Commas are stripped before parsing, so grouped text such as 1,000 reads as 1000; a
            // non-numeric or null field throws here.
            if (action.equals("IpoReqAllotted")) {
                double allottedQty = Double.parseDouble(item.getAllottedShares().replace(",", ""));
                double refundAmnt = Double.parseDouble(item.getRefundAmount().replace(",", ""));
                double quantity = Double.parseDouble(item.getQuantity().replace(",", ""));
                // A positive allotment wins even when a refund is also present. The refund text is
                // used only when nothing was allotted, and the no-allotment text when both are
                // zero or less.
                if (allottedQty > 0) {
                    return getFormattedString(StringRes.ipo_allotted_message, item.getCode(), item.getName(),
                            qtyFormat.format(quantity), item.getPrice(), qtyFormat.format(allottedQty));
                } else if (refundAmnt > 0) {
                    return getFormattedString(StringRes.ipo_refund_message, item.getCode(), item.getName(),
                            qtyFormat.format(quantity), item.getPrice(), amountFormat.format(refundAmnt));
                } else {
                    // This branch passes the quantity text unformatted, as received.
                    return getFormattedString(StringRes.ipo_no_allotment_message, item.getCode(), item.getName(),
                            item.getQuantity());
                }
            }
        }
        if (type.equals("CorpAction")) {
            String timestamp = item.getTimestamp();

            DateFormat formatter ;
            formatter  = new SimpleDateFormat("yyyyMMddHHmmss");
            // Throws ParseException when the timestamp is not in the 14-digit form, and
            // getItemView catches it.
            Date date = formatter.parse(timestamp);

            DateFormat englishDateFormat  = new SimpleDateFormat("MMM dd, yyyy",SettingHelper.getLocale());
            // Takes the first three characters of the locale's month name; with an English locale,
            // a date in March gives Mar.
            String month =  englishDateFormat.format(date).substring(0,3);

            Calendar  calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar months start at 0, so adding one gives 1 for January through 12 for
            // December.
            int m = calendar.get(Calendar.MONTH)+1;
            int dd = calendar.get(Calendar.DATE);

            // English shows the month abbreviation, other languages the month number
            Object monthValue = "eng".equals(SettingHelper.getLanTopicCode()) ? month : Integer.valueOf(m);
            return  getFormattedString(StringRes.corp_action_message, item.getCode(), monthValue, dd);
        }

        return message;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        MessageGroupHolder holder;
        if (convertView == null) {
            holder = new MessageGroupHolder();
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.section_header, null);
            holder.title = (TransTextView) convertView.findViewById(IdRes.title);
            convertView.setTag(holder);
        } else {
            holder = (MessageGroupHolder) convertView.getTag();
        }

        // A position past the end of the header list leaves the view's earlier text in place.
        if (groupPosition < headers.size()) {
            String header = (String) headers.get(groupPosition);
            holder.title.setText(header);
        }

        return convertView;
    }

    @Override
    public int getCountForSection(int groupPosition) {
        List childItems = (List) itemsByHeader.get(headers.get(groupPosition));
        // A header with no map entry is shown as an empty section.
        if (childItems == null)
            return 0;
        return childItems.size();
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        List childItems = (List) itemsByHeader.get(headers.get(groupPosition));
        return childItems.get(childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        long retVal = 0;
        // Flat id across sections. With section sizes 3 and 2, group 1 child 0 gives 3. An
        // earlier header with no map entry counts as an empty section.
        for (int counter = 0; counter < groupPosition; counter++) {
            retVal = retVal + getCountForSection(counter);
        }
        retVal = retVal + childPosition;
        return retVal;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

        MessageChildHolder holder;
        // A view without a holder tag can't be rebound, so it is inflated afresh, just as when
        // none is given.
        if (convertView == null || (convertView != null && convertView.getTag() == null)) {
            holder = new MessageChildHolder();
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.message_item, null);
            holder.title = (TextView) convertView.findViewById(IdRes.title);
            holder.subtitle = (TextView) convertView.findViewById(IdRes.date);
            // Title and date text sizes are scaled from 14 and 12 once, when the row is created.
            AppStateHelper.setTextSizeScaled(holder.title, 14);
            AppStateHelper.setTextSizeScaled(holder.subtitle, 12);
            convertView.setTag(holder);
        } else {
            holder = (MessageChildHolder) convertView.getTag();
        }
        // Any exception while formatting is only printed, so the row keeps whatever text it held
        // before, which on a reused view is an earlier row's.
        try {
            List<MessageItem> childList = ((List) itemsByHeader.get(headers.get(groupPosition)));
            MessageItem message = childList.get(childPosition);
            if (message != null) {
                String data = formatMessage(message);
                holder.title.setText(data);
                holder.subtitle.setText(message.getFormattedDateTime());
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return convertView;
    }

    @Override
    public int getSectionCount() {
        return headers.size();
    }

    public Map getItemsByHeader() {
        return itemsByHeader;
    }

    public List getHeaders() {
        return headers;
    }

    /**
     * Keeps the caller's list and map rather than copying them, and leaves extras untouched.
     */
    public void setData(List headers, Map itemsByHeader) {
        this.headers = headers;
        this.itemsByHeader = itemsByHeader;

    }

    private class MessageGroupHolder {
        TransTextView title;
    }

    private class MessageChildHolder {
        TextView title;
        TextView subtitle;
    }

}
