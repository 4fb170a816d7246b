/*
 * Shows one instrument's price, change, percent, high, low, turnover and volume in a panel whose
 * content and visibility depend on a mode letter. setMode stores the mode, picks the label text,
 * subscribes through requestData and shows the container; mode O or an unknown letter hides the
 * container and clears the mode. convertFields turns raw incoming values into display strings
 * under fixed keys. updateData sends such a map to one of two fill methods: mode R reads keys 467,
 * 474, 475, 477, 478, 479 and 485, and every other active mode reads 468, 491, 492, 494, 495, 496
 * and 502.
 */
package app.quote;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.core.UsCoreHelper;
import app.res.IdRes;
import app.res.StringRes;
import com.talrotia.library.android.util.AccountState;
import com.talrotia.library.android.util.AppStateHelper;
import com.talrotia.library.android.util.MarketDataUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;

import config.Listener;

import java.util.HashMap;
import java.util.Map;

/**
 * Info panel showing price details for an instrument
 */
class InfoPanel {
    /**
     * Root view used for every findViewById lookup and as the anchor passed to the info popup.
     */
    private View view;

    public View container;
    private ImageView arrowImage;
    private ImageView infoButton;

    /**
     * Holds whatever showPopupSafe returned on the last click and is passed back to it on the next
     * one; null before the first click.
     */
    private PopupWindow popup;

    private TransTextView modeLabel;
    private TransTextView priceText;
    private TransTextView changeText;
    private TransTextView percentText;
    private TransTextView highText;
    private TransTextView lowText;
    private TransTextView turnoverText;
    private TransTextView volumeText;

    private Listener listener;
    private RefreshContentFragment fragment;
    private boolean compact;
    /**
     * Null means no subscription is made and updateData ignores incoming maps. After setMode it is
     * only ever P, C, R or N, because any other letter is reset to null there.
     */
    private String mode = null;

    /**
     * The compact flag is read once here, so a later change in AccountState does not affect this
     * instance.
     */
    public InfoPanel(View rootView, RefreshContentFragment fragment, Listener listener) {
        view = rootView;
        this.fragment = fragment;
        this.compact = AccountState.isCompact();
        this.listener = listener;

        initViews();
    }

    /**
     * The casts require each id in the layout to be an ImageView or TransTextView of the matching
     * kind, or a ClassCastException is thrown. The price text is scaled to 20, the mode, change
     * and percent texts to 13, and the four detail texts to 15.
     */
    private void initViews() {
        container = view.findViewById(IdRes.info_container);
        AppStateHelper.setViewSize(container, -1, 50);
        arrowImage = (ImageView) view.findViewById(IdRes.info_arrow);
        AppStateHelper.setViewSize(arrowImage, -2, 10);
        infoButton = (ImageView) view.findViewById(IdRes.info_button);
        modeLabel = (TransTextView) view.findViewById(IdRes.info_mode);
        priceText = (TransTextView) view.findViewById(IdRes.info_price);
        changeText = (TransTextView) view.findViewById(IdRes.info_change);
        percentText = (TransTextView) view.findViewById(IdRes.info_percent);
        highText = (TransTextView) view.findViewById(IdRes.info_high);
        lowText = (TransTextView) view.findViewById(IdRes.info_low);
        turnoverText = (TransTextView) view.findViewById(IdRes.info_turnover);
        volumeText = (TransTextView) view.findViewById(IdRes.info_volume);

        AppStateHelper.setTextSizeScaled(priceText, 20f);
        AppStateHelper.setTextSizeScaled(modeLabel, 13f);
        AppStateHelper.setTextSizeScaled(changeText, 13f);
        AppStateHelper.setTextSizeScaled(percentText, 13f);
        AppStateHelper.setTextSizeScaled(highText, 15f);
        AppStateHelper.setTextSizeScaled(lowText, 15f);
        AppStateHelper.setTextSizeScaled(turnoverText, 15f);
        AppStateHelper.setTextSizeScaled(volumeText, 15f);

        AppStateHelper.setViewSize(infoButton, 16, 16);
        // Each click passes the previous popup in and keeps the returned one, so repeated clicks
        // work through the same field.
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup = MarketDataUtils.showPopupSafe(view, popup);
            }
        });

        // The constructor never sets mode, so it is always null at this point and the panel starts
        // hidden until setMode receives a recognised letter.
        int visibility = mode == null ? View.GONE : View.VISIBLE;
        container.setVisibility(visibility);
    }

    /**
     * Each key is optional, and a missing key leaves the earlier text in place, so partial maps
     * merge with what is already shown. For example, a map holding only 494 changes the price
     * text, and change, percent, high, low, turnover and volume keep their previous values.
     */
    private void fillPriceFields(HashMap map) {
        if (map.containsKey("494")) {
            String price = MarketDataUtils.getMapString(map, "494");
            priceText.setText(price);
        }

        if (map.containsKey("495")) {
            String change = MarketDataUtils.getMapString(map, "495");
            changeText.setText(change);
            // The colour array is built from the change string. Index 0 is an int colour applied
            // to the price, change and percent texts, index 1 is the arrow drawable, and index 2
            // is the arrow visibility. The percent text is recoloured here even when key 496 is
            // absent.
            Object[] colors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, change);
            priceText.setTextColor((Integer) colors[0]);
            changeText.setTextColor((Integer) colors[0]);
            percentText.setTextColor((Integer) colors[0]);

            // The arrow is resized before each new drawable is set, in the same way as in
            // initViews.
            AppStateHelper.setViewSize(arrowImage, -2, 10);
            arrowImage.setImageDrawable((Drawable) colors[1]);
            arrowImage.setVisibility((Integer) colors[2]);
        }

        if (map.containsKey("496")) {
            String percent = MarketDataUtils.getMapString(map, "496");
            percentText.setText(percent);
        }

        if (map.containsKey("491")) {
            String sValue = MarketDataUtils.getMapString(map, "491");
            highText.setText(sValue);
        }

        if (map.containsKey("492")) {
            String sValue = MarketDataUtils.getMapString(map, "492");
            lowText.setText(sValue);
        }

        if (map.containsKey("502")) {
            turnoverText.setText(MarketDataUtils.getMapString(map, "502"));
        }

        if (map.containsKey("468")) {
            String sValue = MarketDataUtils.getMapString(map, "468");
            volumeText.setText(sValue);
        }
    }

    /**
     * Mirrors fillPriceFields with the alternate key set: 477 goes to price, 478 to change and
     * colours, 479 to percent, 474 to high, 475 to low, 485 to turnover and 467 to volume. Absent
     * keys again leave the old text.
     */
    private void fillAltPriceFields(HashMap map) {
        if (map.containsKey("477")) {
            String price = MarketDataUtils.getMapString(map, "477");
            priceText.setText(price);
        }

        if (map.containsKey("478")) {
            String change = MarketDataUtils.getMapString(map, "478");
            changeText.setText(change);
            Object[] colors = AppStateHelper.buildChangeColors(AppStateHelper.appContext, change);
            priceText.setTextColor((Integer) colors[0]);
            changeText.setTextColor((Integer) colors[0]);
            percentText.setTextColor((Integer) colors[0]);

            AppStateHelper.setViewSize(arrowImage, -2, 10);
            arrowImage.setImageDrawable((Drawable) colors[1]);
            arrowImage.setVisibility((Integer) colors[2]);
        }

        if (map.containsKey("479")) {
            String percent = MarketDataUtils.getMapString(map, "479");
            percentText.setText(percent);
        }

        if (map.containsKey("474")) {
            String sValue = MarketDataUtils.getMapString(map, "474");
            highText.setText(sValue);
        }

        if (map.containsKey("475")) {
            String sValue = MarketDataUtils.getMapString(map, "475");
            lowText.setText(sValue);
        }

        if (map.containsKey("485")) {
            turnoverText.setText(MarketDataUtils.getMapString(map, "485"));
        }

        if (map.containsKey("467")) {
            String sValue = MarketDataUtils.getMapString(map, "467");
            volumeText.setText(sValue);
        }
    }

    /**
     * Blanks all eight texts, skipping any view that was not found, and hides the arrow. Clearing
     * mode makes later updateData and requestData calls do nothing until setMode runs again. The
     * container's visibility is left as it is.
     */
    public void clearFields() {
        TransTextView[] fields = {modeLabel, priceText, changeText, percentText, highText,
                lowText, turnoverText, volumeText};
        for (int i = 0; i < fields.length; i++) {
            TransTextView field = fields[i];
            if (field != null) {
                field.setText("");
            }
        }

        mode = null;
        arrowImage.setVisibility(View.GONE);
    }

    /**
     * Subscribes with the current mode and the active code from AppStateHelper. It does nothing
     * while mode is null.
     */
    public void requestData() {
        if (mode != null) {
            UsCoreHelper.subscribeStatusQuote(listener, mode, AppStateHelper.getActiveCode());
        }
    }

    /**
     * Each source key is looked up under toFieldId(key, isRawMode), with the raw flag read once
     * per call. Results are written under the plain key, so target uses the same keys the fill
     * methods read. Prices, highs and lows go through trimTrailingZeros, changes through
     * formatSignedValue, and percents through formatPercent with 2 digits. Turnover and volume are
     * cast to Double and formatted with 2 digits. Keys absent from source are not written, so
     * target keeps any older entry for them.
     */
    public void convertFields(Map source, Map target) {
        boolean isRawMode = UsCoreHelper.isRawFieldMode();

        try {
            if (source.containsKey(UsCoreHelper.toFieldId("477", isRawMode))) {
                target.put("477", MarketDataUtils.trimTrailingZeros(source.get(UsCoreHelper.toFieldId("477", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("478", isRawMode))) {
                target.put("478", MarketDataUtils.formatSignedValue(source.get(UsCoreHelper.toFieldId("478", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("479", isRawMode))) {
                String percentStr = StringUtil.formatPercent(source.get(UsCoreHelper.toFieldId("479", isRawMode)), 2, true);
                target.put("479", percentStr);
            }
            if (source.containsKey(UsCoreHelper.toFieldId("474", isRawMode))) {
                target.put("474", MarketDataUtils.trimTrailingZeros(source.get(UsCoreHelper.toFieldId("474", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("475", isRawMode))) {
                target.put("475", MarketDataUtils.trimTrailingZeros(source.get(UsCoreHelper.toFieldId("475", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("485", isRawMode))) {
                String sValue;
                Double turnoverValue;
                // A present but null turnover becomes an empty string, so the Double cast and the
                // formatting are skipped.
                if (source.get(UsCoreHelper.toFieldId("485", isRawMode)) == null) {
                    sValue = "";
                } else {
                    turnoverValue = (Double) source.get(UsCoreHelper.toFieldId("485", isRawMode));
                    sValue = StringUtil.formatTurnover(turnoverValue, 2);
                }
                target.put("485", sValue);
            }

            if (source.containsKey(UsCoreHelper.toFieldId("467", isRawMode))) {
                Double d = (Double) source.get(UsCoreHelper.toFieldId("467", isRawMode));
                String volumeStr = StringUtil.formatVolume(d, 2);
                target.put("467", volumeStr);
            }

            if (source.containsKey(UsCoreHelper.toFieldId("494", isRawMode))) {
                target.put("494", MarketDataUtils.trimTrailingZeros(source.get(UsCoreHelper.toFieldId("494", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("495", isRawMode))) {
                target.put("495", MarketDataUtils.formatSignedValue(source.get(UsCoreHelper.toFieldId("495", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("496", isRawMode))) {
                String percentStr = StringUtil.formatPercent(source.get(UsCoreHelper.toFieldId("496", isRawMode)), 2, true);
                target.put("496", percentStr);
            }
            if (source.containsKey(UsCoreHelper.toFieldId("491", isRawMode))) {
                target.put("491", MarketDataUtils.trimTrailingZeros(source.get(UsCoreHelper.toFieldId("491", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("492", isRawMode))) {
                target.put("492", MarketDataUtils.trimTrailingZeros(source.get(UsCoreHelper.toFieldId("492", isRawMode))));
            }
            if (source.containsKey(UsCoreHelper.toFieldId("502", isRawMode))) {
                // Same null handling as key 485: a null value becomes an empty string instead of
                // being formatted.
                target.put("502", source.get(UsCoreHelper.toFieldId("502", isRawMode)) != null ? StringUtil.formatTurnover((Double) source.get(UsCoreHelper.toFieldId("502", isRawMode)), 2) : "");
            }

            if (source.containsKey(UsCoreHelper.toFieldId("468", isRawMode))) {
                Double d = (Double) source.get(UsCoreHelper.toFieldId("468", isRawMode));
                String volumeStr = StringUtil.formatVolume(d, 2);
                target.put("468", volumeStr);
            }
        } catch (Exception ex) {
            // One failing entry, such as a value that is not a Double, ends the whole conversion.
            // Keys already put stay in target, and all later keys are skipped for this call.
            ex.printStackTrace();
        }
    }

    /**
     * Updates are ignored while mode is null or O. Mode R uses the alternate key set, and every
     * other non-null mode uses the primary set. Exceptions from the views are caught and printed,
     * so a bad map does not reach the caller.
     */
    public void updateData(HashMap map) {
        try {
            if (mode == null) {
                return;
            }
            if ("O".equals(mode)) {
                return;
            }
            if ("R".equals(mode)) {
                fillAltPriceFields(map);
            } else {
                fillPriceFields(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * P, C and N share one title and R has its own. O and any other letter produce no title.
     * newMode must not be null, because equals is called on it.
     */
    public void setMode(String newMode) {
        mode = newMode;
        String modeText = null;

        if (newMode.equals("P")) {
            modeText = AppStateHelper.getString(StringRes.info_mode_title);
        } else if (newMode.equals("O")) {
            modeText = null;
        } else if (newMode.equals("C")) {
            modeText = AppStateHelper.getString(StringRes.info_mode_title);
        } else if (newMode.equals("R")) {
            modeText = AppStateHelper.getString(StringRes.info_mode_title_r);
        } else if (newMode.equals("N")) {
            modeText = AppStateHelper.getString(StringRes.info_mode_title);
        } else {
            modeText = null;
        }

        // Without a title, mode is reset to null, so neither requestData nor updateData acts on
        // it, and the panel is hidden.
        if (modeText == null) {
            mode = null;
            container.setVisibility(View.GONE);
        } else {
            // mode was already assigned above, so the subscription is made with the new mode
            // before the panel becomes visible.
            requestData();
            container.setVisibility(View.VISIBLE);
            modeLabel.setText(modeText);
        }
    }
}
