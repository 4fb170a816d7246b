/*
 * Holds mutable view state with plain getters and setters. It starts unpaused, visible, inactive
 * and not dirty, with level 1, and no setter checks or links the values.
 */
package app.model2;

public class ViewFlags {

    boolean paused = false;
    boolean visible = true;
    /**
     * Any int is stored as given, with no range check.
     */
    int level = 1;
    boolean active = false;
    boolean dirty = false;

    public int getLevel() {
        return level;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
