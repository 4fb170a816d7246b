package app.chart.option.states;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Settings of one technical indicator: whether it is shown, and its own values. Only fields
 * marked @Expose are stored (TiOptionStorage).
 */
public abstract class SettingState {
    @Expose
    private boolean active;

    protected SettingState(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The values that make two states of one kind equal. */
    protected abstract List<Object> values();

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && ((SettingState) other).active == active
                && ((SettingState) other).values().equals(values());
    }

    @Override
    public int hashCode() {
        return 31 * Boolean.hashCode(active) + values().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(active=" + active + ", " + values() + ")";
    }
}
