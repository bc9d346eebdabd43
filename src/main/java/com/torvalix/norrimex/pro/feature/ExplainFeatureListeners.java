/*
 * Static holder whose only member is attach, which takes an ExplainFeatureListener.
 */
package com.torvalix.norrimex.pro.feature;

public abstract class ExplainFeatureListeners
{
    public static void attach(ExplainFeatureListener mListener)
    {
    }
}
