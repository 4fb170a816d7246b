package app.sorting;

import com.talrotia.library.external.struct.PorDataStruct;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Sorts a list of codes in place by one value of each code's PorDataStruct, read through the
 * getter of that name (getNominal, getChgPercent, ...). Values that read as numbers compare as
 * numbers, others as text; a code without a value goes last either way.
 */
public class SortManager {
    private static final SortManager instance = new SortManager();

    public static SortManager getInstance() {
        return instance;
    }

    /**
     * direction 1 sorts ascending, any other descending. An empty or unknown getter leaves the
     * order as it is.
     */
    public void sort(final Map resultMap, List codes, String getter, final int direction) {
        final Method method;
        try {
            method = PorDataStruct.class.getMethod(getter);
        } catch (NoSuchMethodException e) {
            return;
        }
        Collections.sort(codes, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                String first = valueOf(resultMap.get(a), method);
                String second = valueOf(resultMap.get(b), method);
                if (first == null || second == null) {
                    return first == null ? (second == null ? 0 : 1) : -1;
                }
                int result;
                try {
                    result = Double.compare(Double.parseDouble(first.replace(",", "").replace("%", "")),
                            Double.parseDouble(second.replace(",", "").replace("%", "")));
                } catch (NumberFormatException e) {
                    result = first.compareTo(second);
                }
                return direction == 1 ? result : -result;
            }
        });
    }

    private static String valueOf(Object struct, Method method) {
        if (!(struct instanceof PorDataStruct)) return null;
        try {
            Object value = method.invoke(struct);
            return value == null || "".equals(value) || "--".equals(value) ? null : value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
