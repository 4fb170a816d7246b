package r1

import android.content.res.ColorStateList
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Colours of a setting panel in the configuration popup. buttonDrawableRes (check box button) and
 * strokeDrawableRes are drawable resources; with no button drawable the check boxes are tinted
 * with buttonTintList.
 */
data class ThemeColors(
    @ColorInt val titleTextColor: Int,
    @ColorInt val textColor: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt val highlightColor: Int,
    @DrawableRes val buttonDrawableRes: Int?,
    val buttonTintList: ColorStateList?,
    @DrawableRes val strokeDrawableRes: Int?,
)

/** Colours of the option items in the main menu of the popup. */
typealias ItemDividerDecoration = style.StateColorsTriple

/** Colours of the option list in the setting screen of the popup. */
typealias SettingMenuItemStyle = style.StateColorsPair

/** Colours and drawables of the number keypad of the popup. */
typealias KeypadStyle = style.ButtonStyle
