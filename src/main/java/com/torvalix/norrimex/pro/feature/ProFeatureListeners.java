/*
 * Static holder whose only member is attach, which takes a ProFeatureListener.
 */
package com.torvalix.norrimex.pro.feature;

public abstract class ProFeatureListeners
{
    public static void attach(ProFeatureListener mListener)
    {
    }
}
