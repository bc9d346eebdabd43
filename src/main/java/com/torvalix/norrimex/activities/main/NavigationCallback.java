/*
 * Lets the drawer's child controllers close the shared navigation drawer.
 */
package com.torvalix.norrimex.activities.main;

public interface NavigationCallback
{
    void closeDrawer();
}
