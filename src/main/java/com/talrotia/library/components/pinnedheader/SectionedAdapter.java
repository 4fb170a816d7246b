package com.talrotia.library.components.pinnedheader;

/**
 * The sectioned list adapter under the name its callers use; see {@link SectionedBaseAdapter}.
 */
public abstract class SectionedAdapter extends SectionedBaseAdapter {
}
