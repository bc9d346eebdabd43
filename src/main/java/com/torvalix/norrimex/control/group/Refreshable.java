/*
 * Single-method contract for anything that can be asked to refresh.
 */
package com.torvalix.norrimex.control.group;

public interface Refreshable {
    void refresh();
}
