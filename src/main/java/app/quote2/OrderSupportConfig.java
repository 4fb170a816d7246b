package app.quote2;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of one quote attribute as the screens read it from a NamedStore: the streamed fields
 * mapped to it (one, or several that build it up). Its text form is the value: a single field's
 * value, or the values of several joined by "|".
 */
public class OrderSupportConfig {
    private final List<IpoStock> fields = new ArrayList<>();

    public void addField(IpoStock field) {
        fields.add(field);
    }

    public List<IpoStock> getFields() {
        return fields;
    }

    /** Whether any of its fields is delayed. */
    public boolean isDelayed() {
        for (IpoStock f : fields) {
            if (f.isDelayed()) return true;
        }
        return false;
    }

    /** Releases the fields. */
    public void close() {
        fields.clear();
    }

    @Override
    public String toString() {
        if (fields.size() == 1) {
            return fields.get(0).toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) sb.append('|');
            sb.append(fields.get(i).toString());
        }
        return sb.toString();
    }
}
