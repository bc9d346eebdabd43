/*
 * Factory for the five explore cards. Each method returns a new ExploreCard whose strings are
 * resolved through StringFormatter at call time. Each card gets an id that
 * ExploreListingFragment.onItemClick matches to open the feature, so changing an id here means
 * changing that switch too.
 */
package com.torvalix.norrimex.pro.explore;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;

public class ExploreCards
{
    public static ExploreCard smartNotificationCard()
    {
        ExploreCard card = new ExploreCard();
        card.smallIconRes = R.drawable.ic_settings_small;
        card.iconRes = R.drawable.ic_notif_med;
        // The empty argument arrays mean the resource text is used without substitutions.
        card.title = StringFormatter.getString(R.string.permanent_notification, new Object[0]);
        card.description = StringFormatter.getString(R.string.smart_notif_description, new Object[0]);
        card.ctaText = StringFormatter.getString(R.string.try_it, new Object[0]);
        // Tapping a card with this id opens the permanent notification settings.
        card.id = R.id.smart_notification;

        return card;
    }

    public static ExploreCard crossfaderCard()
    {
        ExploreCard card = new ExploreCard();
        card.smallIconRes = R.drawable.ic_fader_small;
        card.iconRes = R.drawable.ic_scene_small;
        card.title = StringFormatter.getString(R.string.scene_crossfader, new Object[0]);
        card.description = StringFormatter.getString(R.string.scene_crossfader_description, new Object[0]);
        card.ctaText = StringFormatter.getString(R.string.try_it, new Object[0]);
        // Tapping a card with this id opens the scene crossfader.
        card.id = R.id.scene_crossfader;

        return card;
    }

    public static ExploreCard configCard()
    {
        ExploreCard card = new ExploreCard();
        card.smallIconRes = R.drawable.ic_plugin;
        card.iconRes = R.drawable.ic_stroked_config_norrimex;
        card.title = StringFormatter.getString(R.string.config_norrimex, new Object[0]);
        card.description = StringFormatter.getString(R.string.config_norrimex_description, new Object[0]);
        // Unlike the other cards, this card's call-to-action label is the free string rather than
        // try_it.
        card.ctaText = StringFormatter.getString(R.string.free, new Object[0]);
        card.id = R.id.config_norrimex;

        return card;
    }

    public static ExploreCard buyMoreCard()
    {
        ExploreCard card = new ExploreCard();
        card.smallIconRes = R.drawable.ic_shopping_cart;
        card.iconRes = R.drawable.a19_big_white;
        card.title = StringFormatter.getString(R.string.make_home_smarter, new Object[0]);
        card.description = StringFormatter.getString(R.string.buy_more_hue_from_amazon, new Object[0]);
        card.ctaText = StringFormatter.getString(R.string.try_it, new Object[0]);
        // Tapping a card with this id leads to NavigationManager.openBuyLink.
        card.id = R.id.buy_more_stuff;

        return card;
    }

    public static ExploreCard proBenefitsCard()
    {
        ExploreCard card = new ExploreCard();
        card.smallIconRes = R.drawable.ic_star;
        card.iconRes = R.drawable.ic_pro_white_small;
        card.title = StringFormatter.getString(R.string.pro_benefits, new Object[0]);
        card.description = StringFormatter.getString(R.string.pro_benefits_description, new Object[0]);
        // This is the only card whose call-to-action is show_me; its id pro_benefits opens the pro
        // benefits screen.
        card.ctaText = StringFormatter.getString(R.string.show_me, new Object[0]);
        card.id = R.id.pro_benefits;

        return card;
    }
}
