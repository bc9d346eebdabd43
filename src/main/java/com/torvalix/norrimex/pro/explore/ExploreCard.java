/*
 * Plain mutable holder for one explore card's text, icons and click id.
 */
package com.torvalix.norrimex.pro.explore;

public class ExploreCard
{
    public int id;
    public int smallIconRes;
    public int iconRes;
    public String title;
    public String description;
    public String ctaText;
}
