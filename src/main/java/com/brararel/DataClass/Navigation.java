package com.brararel.DataClass;

/**
 * One drawer item: its text and whether it is the current screen.
 */
public class Navigation {
    private String name;
    private boolean selected;
    private boolean badge;

    public Navigation(String name, boolean selected, boolean badge) {
        this.name = name;
        this.selected = selected;
        this.badge = badge;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selecting one item does not clear the others; the caller has to do that.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
