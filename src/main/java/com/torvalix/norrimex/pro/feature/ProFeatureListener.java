/*
 * Marker subtype of FeatureActionListener that adds no methods.
 */
package com.torvalix.norrimex.pro.feature;

public interface ProFeatureListener extends FeatureActionListener
{

}
