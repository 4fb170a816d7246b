/*
 * Shows fragments from a caller-supplied list as pager pages. instantiateItem and destroyItem
 * queue adds and removes on one FragmentTransaction that is opened lazily, and finishUpdate
 * commits and executes it. getItemPosition returns POSITION_NONE for every page, so after
 * notifyDataSetChanged the pager removes and re-adds each page. setPrimaryItem keeps menu
 * visibility and the user-visible hint true only on the current page.
 */
package com.talrotia.library.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppStateHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存 fragment实例的PagerAdapter.
 */
@SuppressWarnings("deprecation")
public class MyFragmentPageAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * This pending transaction is shared by instantiateItem, destroyItem and finishUpdate. Null
     * means nothing is queued, and the next add or remove opens a new one.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment host;
    private Fragment primaryFragment = null;

    private List fragments;

    @Keep
    public MyFragmentPageAdapter(Fragment host, FragmentManager fragmentManager, List<Fragment> fragments) {
        new ArrayList<>();
        this.fragmentManager = fragmentManager;
        // The list is kept by reference, so the caller and this adapter see the same entries.
        this.fragments = fragments;
        this.host = host;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The fragment is removed, not detached, so its view is torn down and a later
        // instantiateItem adds it again.
        currentTransaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            if (host.getActivity() == null) {
                AppStateHelper.setFragmentActivity(host, AppStateHelper.hostActivity);
            }
            try {
                // commitAllowingStateLoss lets the commit go through even after the host state is
                // saved. executePendingTransactions then runs it at once, so page views exist
                // before the pager matches them in isViewFromObject.
                currentTransaction.commitAllowingStateLoss();
                currentTransaction = null;
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                ModuleManager.changeMainMenu(ModuleManager.QUOTE);
            }
        }
    }

    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }
 
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view belongs to a fragment only if it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);

        while (fragments.size() <= position)
            fragments.add(null);
        // New pages start hidden; setPrimaryItem later marks whichever one becomes current.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);

        currentTransaction.add(container.getId(), fragment);
        return fragment;
    }
 
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Flags change only when the primary page changes: the old page is hidden and the new one
        // shown, while a null object only clears the old one.
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                primaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primaryFragment = fragment;
        }
    }
}
