/*
 * FeatureExplainDialog calls onMainAction for its main button and onTryAction for its try button.
 */
package com.torvalix.norrimex.pro.feature;

public interface FeatureActionListener
{
    void onMainAction();

    void onTryAction();
}
