/*
 * Backs a news list whose items are maps, choosing each row's view by the item's "AD" value. Rows
 * marked "AD1" or "AD2" each get a newly inflated container holding one of two ad views. Each ad
 * view is created on first use and then moved from container to container. Any other row is a
 * headline and date row, recycled through a ViewHolder stored as the view's tag. setItems swaps or
 * empties the backing list and asks the list to redraw.
 */
package app.news;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.AdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.IdRes;
import app.res.ResIds;

class NewsAdapter extends BaseAdapter {
    /**
     * Keeps the caller's list object itself, so the adapter and the caller share it.
     */
    private List items;
    /**
     * Built on the first AD1 row and reused for every later AD1 row, so it sits in at most one
     * container at a time.
     */
    private AdManagerAdView firstAd;
    private AdManagerAdView secondAd;

    public NewsAdapter(List items) {
        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = items;
        }
    }

    /**
     * A null argument empties the current list in place, which also empties the caller's list when
     * the two are shared.
     */
    public void setItems(List items) {
        if (items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the position, so NewsFragment's click listener can test fixed row positions
     * through it.
     */
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView topicView;
        TextView dateView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Every item must be a HashMap. Adding "" turns a missing AD key into the text "null", and
        // that text falls through to the news-row branch.
        String adType = "" + ((HashMap) items.get(position)).get("AD");
        if ("AD1".equals(adType)) {
            // Ad rows ignore convertView and inflate a fresh container every time.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.adLayout, null);

            if (firstAd == null) {
                firstAd = AdHelper.createFirstAdView(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Hides whichever container holds the ad when loading fails, which may not
                        // be the first container it was added to.
                        View currentParent = (View) firstAd.getParent();
                        if (currentParent != null) {
                            currentParent.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // Detach the reused ad view from its previous container
                ViewGroup oldParent = (ViewGroup) firstAd.getParent();
                if (oldParent != null) {
                    // Without detaching, the addView below would throw, because an Android view
                    // can have only one parent; note this empties the whole old container.
                    oldParent.removeAllViews();
                }
            }
            layout.addView(firstAd);
            return layout;
        } else if ("AD2".equals(adType)) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.adLayout, null);

            if (secondAd == null) {
                secondAd = AdHelper.createSecondAdView(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        View currentParent = (View) secondAd.getParent();
                        if (currentParent != null) {
                            currentParent.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                ViewGroup oldParent = (ViewGroup) secondAd.getParent();
                if (oldParent != null) {
                    oldParent.removeAllViews();
                }
            }
            layout.addView(secondAd);
            return layout;
        } else {
            // Ad containers get no tag here, so a recycled ad container fails this test and a news
            // row is inflated instead of casting a missing tag.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AppStateHelper.hostActivity).inflate(ResIds.newsRowLayout, null);
                holder.topicView = (TextView) convertView.findViewById(IdRes.newsHeadline);
                holder.dateView = (TextView) convertView.findViewById(IdRes.newsDate);
                // The headline and date sizes are set once per inflated row and kept when the row
                // is recycled.
                AppStateHelper.setTextSizeScaled(holder.topicView, 18f);
                AppStateHelper.setTextSizeScaled(holder.dateView, 14f);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map item = (Map) items.get(position);
            // A missing topic adds nothing, but a missing headline shows "null". Topic
            // "<b>Tech</b>" with headline " Rates" renders a bold Tech followed by Rates, because
            // the joined text is parsed as HTML.
            holder.topicView.setText(Html.fromHtml(((item.get("topic") == null ? "" : item.get("topic")) + "" + item.get("headline") + "")));
            // A missing date shows as "null".
            holder.dateView.setText(item.get("newsdate") + "");
            return convertView;
        }
    }
}
