/*
 * Comparison helpers for sorting. Each returns a signed int, in the style of Comparator.compare,
 * for one pair of values and optional tie-breakers. setDescending sets sortDirection to -1 or 1,
 * and most helpers multiply their raw difference by -sortDirection, so with descending false the
 * larger value sorts first. In every helper except the two localized ones, a missing operand
 * (null, and for compareNonEmptyStrings and compareStringsThenSecond also "") is handled before
 * the direction is applied. A present value returns -1 against a missing one, so missing values
 * land last in either sort order.
 */
package app.login;

import android.text.TextUtils;

import com.talrotia.library.external.utils.SettingHelper;

public abstract class BaseComparator {
    /**
     * Multiplier applied to results: -1 after setDescending(true) and 1 after
     * setDescending(false). It is 0 until setDescending is first called, and until then every
     * comparison of two present values returns 0.
     */
    public int sortDirection;
    /**
     * Only recorded here; the comparison methods read sortDirection, not this flag.
     */
    boolean descending = false;

    /**
     * Parses both strings as int and multiplies the difference by -sortDirection. For example,
     * "12" vs "5" with sortDirection 1 gives 7 * -1 = -7, so "12" comes first. If either string
     * fails to parse, the pair is compared with String.compareTo instead.
     */
    public int compareNumericStrings(String first, String second) {
        int result;
        if (first != null && second != null) {
            int difference;
            int direction;
            try {
                difference = Integer.parseInt(first) - Integer.parseInt(second);
                direction = this.sortDirection;
            } catch (NumberFormatException e) {
                return first.compareTo(second) * -this.sortDirection;
            }
            return difference * -direction;
        } else if (first != null) {
            result = -1;
        } else if (second == null) {
            result = 0;
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Works like compareNumericStrings, but equal numbers are ordered by comparing firstTie to
     * secondTie as strings, also scaled by -sortDirection. firstTie must be non-null whenever the
     * numbers match.
     */
    public int compareNumericThenStrings(String first, String second, String firstTie, String secondTie) {
        int result;
        if (first != null && second != null) {
            try {
                int firstNumber = Integer.parseInt(first);
                int secondNumber = Integer.parseInt(second);
                if (firstNumber != secondNumber) {
                    return (firstNumber - secondNumber) * -this.sortDirection;
                } else {
                    int compared = firstTie.compareTo(secondTie);
                    result = -this.sortDirection;
                    return compared * result;
                }
            } catch (NumberFormatException e) {
                return first.compareTo(second) * -this.sortDirection;
            }
        } else if (first != null) {
            result = -1;
        } else if (second == null) {
            result = 0;
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Only the sign of the double difference is used, so the result is plus or minus
     * sortDirection. An exact tie returns the int tie difference scaled by -sortDirection. For
     * example, 2.5 vs 1.0 with sortDirection 1 returns -1. A NaN difference fails both tests and
     * falls to the tie branch.
     */
    public int compareDoubleThenInt(Double first, Double second, int firstTie, int secondTie) {
        if (first == null || second == null) {
            if (first != null) {
                return -1;
            } else {
                return second == null ? 0 : 1;
            }
        } else {
            double difference = first.doubleValue() - second.doubleValue();

            if (difference > 0.000000) {
                return -this.sortDirection;
            } else if (difference < 0.000000) {
                return this.sortDirection;
            } else {
                return (firstTie - secondTie) * -this.sortDirection;
            }
        }
    }

    /**
     * Same ordering as compareDoubleThenInt, with the tie decided by String.compareTo on the tie
     * strings.
     */
    public int compareDoubleThenString(Double first, Double second, String firstTie, String secondTie) {
        if (first == null || second == null) {
            if (first != null) {
                return -1;
            } else {
                return second == null ? 0 : 1;
            }
        } else {
            double difference = first.doubleValue() - second.doubleValue();

            if (difference > 0.000000) {
                return -this.sortDirection;
            } else if (difference < 0.000000) {
                return this.sortDirection;
            } else {
                return firstTie.compareTo(secondTie) * -this.sortDirection;
            }
        }
    }

    /**
     * Unlike the double helpers, a larger first value returns +sortDirection. With sortDirection
     * 1, 7 vs 3 returns 1, so the smaller value sorts first. The int tie-breaker still uses
     * -sortDirection.
     */
    public int compareIntegerThenInt(Integer first, Integer second, int firstTie, int secondTie) {
        if (first == null || second == null) {
            if (first != null) {
                return -1;
            } else {
                return second == null ? 0 : 1;
            }
        } else {
            int difference = first.intValue() - second.intValue();

            if (difference > 0) {
                return this.sortDirection;
            } else if (difference < 0) {
                return -this.sortDirection;
            } else {
                return (firstTie - secondTie) * -this.sortDirection;
            }
        }
    }

    /**
     * Compares by the sign of the difference only; equal values return 0, with no tie-breaker.
     */
    public int compareLong(Long first, Long second) {
        if (first == null || second == null) {
            if (first != null) {
                return -1;
            } else {
                return second == null ? 0 : 1;
            }
        } else {
            long difference = first.longValue() - second.longValue();

            if (difference > 0) {
                return -this.sortDirection;
            } else if (difference < 0) {
                return this.sortDirection;
            } else {
                return 0;
            }
        }
    }

    /**
     * The primary order matches compareLong, but the String tie-breaker is multiplied by
     * +sortDirection, which is the opposite sign from the tie scaling in the other helpers.
     */
    public int compareLongThenString(Long first, Long second, String firstTie, String secondTie) {
        if (first == null || second == null) {
            if (first != null) {
                return -1;
            } else {
                return second == null ? 0 : 1;
            }
        } else {
            long difference = first.longValue() - second.longValue();

            if (difference > 0) {
                return -this.sortDirection;
            } else if (difference < 0) {
                return this.sortDirection;
            } else {
                return firstTie.compareTo(secondTie) * this.sortDirection;
            }
        }
    }

    /**
     * Treats null and "" alike as missing. Two present strings compare with String.compareTo
     * scaled by -sortDirection, and a present string returns -1 against a missing one whatever the
     * direction.
     */
    public int compareNonEmptyStrings(String first, String second) {
        if (first != null && !first.equals("") && second != null && !second.equals("")) {
            return first.compareTo(second) * -this.sortDirection;
        } else if (first != null && !first.equals("")) {
            return -1;
        } else {
            return second != null && !second.equals("") ? 1 : 0;
        }
    }

    /**
     * Falls back to the tie strings only when first equals second exactly; firstTie must then be
     * non-null. Missing values are handled as in compareNonEmptyStrings.
     */
    public int compareStringsThenSecond(String first, String second, String firstTie, String secondTie) {
        if (first != null && !first.equals("") && second != null && !second.equals("")) {
            int compared = !first.equals(second) ? first.compareTo(second) : firstTie.compareTo(secondTie);
            return compared * -this.sortDirection;
        } else if (first != null && !first.equals("")) {
            return -1;
        } else {
            return second != null && !second.equals("") ? 1 : 0;
        }
    }

    /**
     * If first is empty, the result is -1 before the direction is applied, or 0 when second is
     * also empty. So empty values move with the direction, unlike the null handling in the other
     * helpers.
     */
    public int compareLocalized(String first, String second) {
        int result = TextUtils.isEmpty(first) && TextUtils.isEmpty(second) ? 0 : -1;
        if (!TextUtils.isEmpty(first)) {
            if (!TextUtils.isEmpty(second)) {
                if (!TextUtils.isEmpty(first) || !TextUtils.isEmpty(second)) {
                    // checkLan(2) selects the case-insensitive comparison; otherwise the loop
                    // below compares code points.
                    if (SettingHelper.checkLan(2)) {
                        result = first.compareToIgnoreCase(second);
                    } else {
                        // compare by code points, then by length
                        int firstLength = first.length();
                        int secondLength = second.length();
                        int minLength = Math.min(firstLength, secondLength);
                        int difference = 0;
                        for (int index = 0; index < minLength; index++) {
                            difference = first.codePointAt(index) - second.codePointAt(index);
                            if (difference != 0) {
                                break;
                            }
                        }
                        // For example, "abc" vs "abd" differ at index 2 by 'c' - 'd' = -1, so with
                        // sortDirection 1 the method returns 1. For "ab" vs "abc" no code point
                        // differs and first is shorter, so none of these branches runs and result
                        // keeps its starting -1.
                        if (difference != 0) {
                            result = difference;
                        } else if (firstLength > secondLength) {
                            result = 1;
                        } else if (firstLength >= secondLength) {
                            result = 0;
                        }
                    }
                } else {
                    result = 0;
                }
            } else {
                result = 1;
            }
        }
        return result * -this.sortDirection;
    }

    /**
     * Same primary ordering as compareLocalized. When that gives 0, which includes the case where
     * both values are empty, the tie strings decide, compared with String.compareTo and scaled by
     * -sortDirection.
     */
    public int compareLocalizedThenSecond(String first, String second, String firstTie, String secondTie) {
        int result = TextUtils.isEmpty(first) && TextUtils.isEmpty(second) ? 0 : -1;
        if (!TextUtils.isEmpty(first)) {
            if (!TextUtils.isEmpty(second)) {
                if (!TextUtils.isEmpty(first) || !TextUtils.isEmpty(second)) {
                    if (SettingHelper.checkLan(2)) {
                        result = first.compareToIgnoreCase(second);
                    } else {
                        // compare by code points, then by length
                        int firstLength = first.length();
                        int secondLength = second.length();
                        int minLength = Math.min(firstLength, secondLength);
                        int difference = 0;
                        for (int index = 0; index < minLength; index++) {
                            difference = first.codePointAt(index) - second.codePointAt(index);
                            if (difference != 0) {
                                break;
                            }
                        }
                        if (difference != 0) {
                            result = difference;
                        } else if (firstLength > secondLength) {
                            result = 1;
                        } else if (firstLength >= secondLength) {
                            result = 0;
                        }
                    }
                } else {
                    result = 0;
                }
            } else {
                result = 1;
            }
        }

        if (result == 0) {
            return firstTie.compareTo(secondTie) * -this.sortDirection;
        } else {
            return result * -this.sortDirection;
        }
    }

    /**
     * Sets the multiplier every helper reads: true gives -1 and false gives 1.
     */
    public void setDescending(boolean descending) {
        this.descending = descending;
        if (descending) {
            this.sortDirection = -1;
        } else {
            this.sortDirection = 1;
        }
    }
}
