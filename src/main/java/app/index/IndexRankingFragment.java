package app.index;

import android.os.Bundle;

import app.core.ConstituentFragment;

/**
 * The US market menu's index ranking: ConstituentFragment's sorted, streamed list, asked for with
 * another sort request type over the whole US market (category "US").
 */
public class IndexRankingFragment extends ConstituentFragment {

    public static IndexRankingFragment create(int requestType) {
        IndexRankingFragment fragment = new IndexRankingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", "US");
        fragment.setArguments(bundle);
        fragment.sortRequestType = requestType;
        return fragment;
    }
}
