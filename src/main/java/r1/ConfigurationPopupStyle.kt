/*
 * Groups the popup's colours together with its nested menu-item, content and keypad styles. As a
 * data class it gets value equality and copy(). Each @ColorInt value is a packed ARGB int, and
 * only backButtonColor may be null.
 */
package r1

import androidx.annotation.ColorInt

data class ConfigurationPopupStyle(
    @ColorInt val textColor: Int,
    @ColorInt val buttonTextColor: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt val dividerColor: Int,
    @ColorInt val backButtonColor: Int?,
    val mainMenuItemStyle: ItemDividerDecoration,
    val settingMenuItemStyle: SettingMenuItemStyle,
    val settingContentStyle: ThemeColors,
    val keypadStyle: KeypadStyle,
) {
    /**
     * Replaces the generated toString and lists every property under the TiConfigurationPopupStyle
     * label.
     */
    override fun toString(): String =
        "TiConfigurationPopupStyle(textColor=$textColor, buttonTextColor=$buttonTextColor, " +
            "backgroundColor=$backgroundColor, dividerColor=$dividerColor, backButtonColor=$backButtonColor, " +
            "mainMenuItemStyle=$mainMenuItemStyle, settingMenuItemStyle=$settingMenuItemStyle, " +
            "settingContentStyle=$settingContentStyle, keypadStyle=$keypadStyle)"
}
