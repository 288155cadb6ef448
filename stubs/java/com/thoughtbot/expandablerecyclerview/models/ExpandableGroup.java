// Stand-in for the expandable group of thoughtbot's expandable RecyclerView (not served here).
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/** A titled group of items; the list is kept as given, so callers may replace its items. */
public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
