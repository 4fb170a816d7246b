package com.talrotia.library.components.pinnedheader;

/**
 * A sectioned list adapter whose subclasses name the item lookups getItemInSection and
 * getItemIdInSection; see {@link SectionedBaseAdapter}.
 */
public abstract class SectionedListAdapter extends SectionedBaseAdapter {

    public abstract Object getItemInSection(int section, int position);

    public abstract long getItemIdInSection(int section, int position);

    @Override
    public Object getItem(int section, int position) {
        return getItemInSection(section, position);
    }

    @Override
    public long getItemId(int section, int position) {
        return getItemIdInSection(section, position);
    }
}
