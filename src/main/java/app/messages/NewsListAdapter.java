/*
 * Feeds a pinned-header list with NewsItem rows grouped under header strings: headers sets the
 * section order and itemsByHeader maps each header to its entries. Section counts, item lookup and
 * flat ids are all resolved through that pair, and setData swaps both at once. Row and header
 * views are reused through holders kept in each view's tag, and each row shows its entry's
 * headline and date.
 */
package app.messages;

import app.res.IdRes;
import app.res.ResIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.SectionedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends SectionedAdapter {

    /**
     * Starts empty so getSectionCount reports zero sections before any data arrives.
     */
    public List headers = new ArrayList();
    public Map<String, List<NewsItem>> itemsByHeader;

    public NewsListAdapter() {
        itemsByHeader = new HashMap<String, List<NewsItem>>();
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        NewsGroupHolder holder;
        if (convertView == null) {
            holder = new NewsGroupHolder();
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.section_header, null);
            holder.title = (TransTextView) convertView.findViewById(IdRes.title);
            convertView.setTag(holder);
        } else {
            holder = (NewsGroupHolder) convertView.getTag();
        }

        // With no headers yet, the header view is returned without setting its title.
        if (headers.size() != 0) {
            holder.title.setText((String) headers.get(groupPosition));
        }

        return convertView;
    }

    @Override
    public int getCountForSection(int groupPosition) {
        // A header without a list in the map counts as an empty section.
        List childItems = (List) itemsByHeader.get(headers.get(groupPosition));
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
        for (int counter = 0; counter < groupPosition; counter++) {
            // Flat id across sections; with sizes 4 and 2, group 1 child 1 gives 5. A header with
            // no list counts as an empty section.
            retVal = retVal + getCountForSection(counter);
        }
        retVal = retVal + childPosition;
        return retVal;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

        NewsChildHolder holder;
        if (convertView == null) {
            holder = new NewsChildHolder();
            convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.news_item, null);
            holder.headline = (TextView) convertView.findViewById(IdRes.title);
            holder.date = (TransTextView) convertView.findViewById(IdRes.date);
            // Only the headline size is scaled; the date keeps its layout size.
            AppStateHelper.setTextSizeScaled(holder.headline, 18);
            convertView.setTag(holder);
        } else {
            // A reused row is cleared first, so an entry that isn't bound below does not show the
            // previous row's text.
            holder = (NewsChildHolder) convertView.getTag();
            holder.headline.setText("");
            holder.date.setText("");
        }

        // Skips binding while the map is empty, leaving the row blank.
        if (itemsByHeader.size() != 0) {
            List<NewsItem> childList = itemsByHeader.get(headers.get(groupPosition));
            NewsItem news = childList.get(childPosition);
            if (news != null) {
                holder.headline.setText(news.getHeadline());
                holder.date.setText(news.getDate());

            }
        }
        return convertView;
    }

    @Override
    public int getSectionCount() {
        return headers.size();
    }


    /**
     * Keeps the given references without copying. MessageFragment parses on a worker thread, then
     * calls this and notifies on the main thread.
     */
    public void setData(List headers, Map itemsByHeader) {
        this.headers = headers;
        this.itemsByHeader = itemsByHeader;
    }

    private class NewsGroupHolder {
        TransTextView title;
    }


    private class NewsChildHolder {
        TextView headline;
        TransTextView date;
    }
}
