package com.torvalix.hue.scene;

public class ValueItem {
    private final String name;
    private int level;
    private final String text;
    private int count;

    public ValueItem(String name, String text, int count, int level) {
        this.name = name;
        this.count = count;
        this.text = text;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns only the text, so anything that prints the item shows the text, not name, count or
     * level.
     */
    @Override
    public String toString() {
        return text;
    }
}
