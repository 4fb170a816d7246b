package com.talrotia.library.external;

/**
 * The index bar under the name its screen uses; see {@link IndexBarFragment}.
 */
public class IndexBar extends IndexBarFragment {
}
