package app.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class ListDataAdapterTest {
    /** Replacing the rows with no list empties the adapter instead of failing. */
    @Test
    public void replaceItemsWithNullEmptiesTheList() {
        ListDataAdapter adapter = new ListDataAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView;
            }
        };
        adapter.replaceItems(Arrays.asList("0005", "0700"));
        assertEquals(2, adapter.getCount());
        adapter.replaceItems(null);
        assertEquals(0, adapter.getCount());
    }
}
