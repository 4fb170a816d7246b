/*
 * Popup holding a seek bar that adjusts the news font size. When the user drags, the new progress
 * is stored in NewsHelper, the font sizes are reapplied, the index is saved through SettingHelper,
 * and the index and level are reported to an optional listener. The bar starts at the current
 * fontSizeIndex. The popup is two thirds of the screen width, focusable and outside-touchable,
 * over a toast-frame background.
 */
package app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.external.utils.SettingHelper;

import app.res.IdRes;
import app.res.ResIds;

/**
 * Font Size Adjustment PopupWindow
 * Contains a seek bar for the news font size
 */
public class FontSizePopup extends PopupWindow {

    private View contentView;
    private SeekBar seekBar;
    private OnSizeChangedListener listener;

    public interface OnSizeChangedListener {
        void onSizeChanged(int zoomValue, int lineSpacingValue);
    }

    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user drags are handled. The setProgress calls here and in the constructor
            // therefore do not save the value or notify the listener.
            if (fromUser) {
                seekBar.setProgress(progress);
                // This popup's own seek bar sets fontSizeIndex. Any other seek bar given this
                // listener sets fontSizeLevel instead. Only the index is persisted.
                if (seekBar == FontSizePopup.this.seekBar) {
                    NewsHelper.fontSizeIndex = progress;
                } else {
                    NewsHelper.fontSizeLevel = progress;
                }

                NewsHelper.applyFontSizes();
                SettingHelper.saveNewsFontSize(NewsHelper.fontSizeIndex);
                // The listener stays null until setListener is called, so size changes before then
                // are only applied and saved.
                if (listener != null) {
                    listener.onSizeChanged(NewsHelper.fontSizeIndex, NewsHelper.fontSizeLevel);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public FontSizePopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(ResIds.fontSizePopupLayout, null);
        bindViews();

        // Initialize seekbar position
        seekBar.setProgress(NewsHelper.fontSizeIndex);

        setContentView(contentView);
        // The popup takes two thirds of AppStateHelper.screenWidth, e.g. 900 -> 600.
        setWidth(AppStateHelper.screenWidth * 2 / 3);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(AppStateHelper.appResources.getDrawable(android.R.drawable.toast_frame));
    }

    private void bindViews() {

        // Called before the constructor sets the initial progress. Because that call is not from
        // the user, it triggers no save.
        seekBar = (SeekBar) contentView.findViewById(IdRes.seekBarId);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    public void setListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }
}
