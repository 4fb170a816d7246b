package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages a list of views. With a count larger than the list, the views are reused in turn
 * (position modulo the list size) and the listener hears each position a view is put up for.
 */
public class ItemPagerAdapter extends PagerAdapter {
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private final List<View> views;
    private final int count;
    private OnItemSelectedListener listener;

    public ItemPagerAdapter(List<View> views) {
        this(views, views.size());
    }

    public ItemPagerAdapter(List<View> views, int count) {
        this.views = views;
        this.count = count;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return views.isEmpty() ? 0 : count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        if (listener != null) listener.onItemSelected(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A reused view may already stand for a newer position.
        if (((View) object).getParent() == container && views.size() >= count) container.removeView((View) object);
    }
}
