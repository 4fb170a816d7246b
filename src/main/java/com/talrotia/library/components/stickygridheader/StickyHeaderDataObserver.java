/*
 * Declares an empty package-private abstract base over DataSetObserver that adds no members.
 */
package com.talrotia.library.components.stickygridheader;

import android.database.DataSetObserver;

abstract class StickyHeaderDataObserver extends DataSetObserver {
}
