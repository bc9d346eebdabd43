package com.torvalix.hue.scene;

public class ValueItem {
    private final String name;
    private int offIconRes;
    private final String text;
    private int onIconRes;

    public ValueItem(String name, String text, int onIconRes, int offIconRes) {
        this.name = name;
        this.onIconRes = onIconRes;
        this.text = text;
        this.offIconRes = offIconRes;
    }

    public String getName() {
        return name;
    }

    public int getOnIconRes() {
        return onIconRes;
    }

    public int getOffIconRes() {
        return offIconRes;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns only the text, so anything that prints the item shows the text, not the name or the
     * icons.
     */
    @Override
    public String toString() {
        return text;
    }
}
