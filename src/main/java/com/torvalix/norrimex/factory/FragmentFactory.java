/*
 * Turns a numeric screen id into a TorvalixFragment for the app's bridge connection, control, pro,
 * schedule and accessory-settings screens. The single create override is the whole path: a caller
 * passes an id, a PickListener and a Bundle, and the switch picks one fragment class and builds
 * it. Any id not matched goes to DefaultFragmentFactory.create with the same three arguments. The
 * class keeps no fields, so calls share no state and need no particular order.
 */
package com.torvalix.norrimex.factory;

import android.os.Bundle;

import com.torvalix.common.fragment.DefaultFragmentFactory;
import com.torvalix.common.fragment.EmptyFragment;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.activities.callforresult.CallForResultHelperFragment;
import com.torvalix.norrimex.control.FunFragment;
import com.torvalix.norrimex.control.SettingsFragment;
import com.torvalix.norrimex.control.connection.BridgeNotFoundFragment;
import com.torvalix.norrimex.control.connection.DiscoverBridgeFragment;
import com.torvalix.norrimex.control.connection.MultiBridgeListingFragment;
import com.torvalix.norrimex.control.connection.PushlinkFragment;
import com.torvalix.norrimex.control.group.HomeFragment;
import com.torvalix.norrimex.control.group.setting.GroupsManageFragment;
import com.torvalix.norrimex.control.lights.LightsFragment;
import com.torvalix.norrimex.control.pro.ProFragment;
import com.torvalix.norrimex.control.pro.SceneProFragment;
import com.torvalix.norrimex.control.pro.pro_benefits.ProBenefitsFragment;
import com.torvalix.norrimex.fragments.TestFragment;
import com.torvalix.norrimex.pro.explore.ExploreListingFragment;
import com.torvalix.norrimex.pro.quickTiles.QuickTileActionBinderFragment;
import com.torvalix.norrimex.pro.quickTiles.ui.QuickTileManageFragment;
import com.torvalix.norrimex.pro.schedule.ScheduleFragment;
import com.torvalix.norrimex.pro.schedule.ScheduleListFragment;
import com.torvalix.norrimex.pro.schedule.ScheduleTermsnConditionsFragment;
import com.torvalix.norrimex.pro.shortcut.card_feature_ui.ShortcutFragment;
import com.torvalix.norrimex.pro.widget.WidgetActionBinderFragment;
import com.torvalix.norrimex.settings.accessory.DimmerSearchFragment;
import com.torvalix.norrimex.settings.accessory.DimmerSwitchConfigureFragment;
import com.torvalix.norrimex.settings.accessory.DimmerSwitchListingFragment;
import com.torvalix.norrimex.settings.accessory.motionsensor.MotionSensitivityFragment;
import com.torvalix.norrimex.settings.accessory.motionsensor.MotionSensorLightSensitivityFragment;
import com.torvalix.norrimex.settings.accessory.motionsensor.MotionSensorListingFragment;
import com.torvalix.norrimex.settings.accessory.motionsensor.MotionSensorSearchFragment;
import com.torvalix.norrimex.settings.accessory.motionsensor.MotionSensorSetupFragment;
import com.torvalix.norrimex.settings.bridge_details.BridgeDetailsFragment;
import com.torvalix.norrimex.settings.lights.LightsSettingFragment;
import com.torvalix.norrimex.settings.lights.SearchLightFragment;
import com.torvalix.norrimex.settings.other.PermanentNotificationSettingFragment;
import com.torvalix.norrimex.settings.other.RateUsFragment;

/**
 * Subclassing DefaultFragmentFactory lets the app add its own ids on top of the shared ones. An id
 * handled in this switch never reaches the base factory, so reusing a base id here replaces that
 * base screen.
 */
public class FragmentFactory extends DefaultFragmentFactory {

    // Maps numeric fragment ids to app fragments; unknown ids fall back to the base factory.
    @Override
    public TorvalixFragment create(int fragmentId, PickListener connectionButtonListener, Bundle args) {
        // Left unassigned here because every case and the default branch assign it before
        // breaking. The compiler checks this definite assignment, so a new case that forgets to
        // assign will not build.
        TorvalixFragment fragment;
        // The ids are bare int literals with no named constants in this file, so callers must pass
        // exactly these numbers. Renumbering a case silently sends existing callers to a different
        // screen. Ids 0 through 35 are all taken, with no gaps.
        switch (fragmentId) {
            // Id 0 is the only case built with a plain constructor, so the listener and args given
            // to create never reach TestFragment.
            case 0:
                fragment = new TestFragment();
                break;
            case 1:
                // From here on every case calls the target class's static newInstance with the
                // listener and bundle unchanged. This factory does not check either for null and
                // leaves that to each newInstance.
                fragment = DiscoverBridgeFragment.newInstance(connectionButtonListener, args);
                break;
            case 2:
                fragment = BridgeNotFoundFragment.newInstance(connectionButtonListener, args);
                break;
            case 3:
                fragment = PushlinkFragment.newInstance(connectionButtonListener, args);
                break;
            case 4:
                // Ids 1 to 3 are the bridge connection steps and 4 to 7 the main control screens.
                // This grouping exists only in the numbering; the switch enforces no flow from one
                // screen to the next.
                fragment = HomeFragment.newInstance(connectionButtonListener, args);
                break;
            case 5:
                fragment = LightsFragment.newInstance(connectionButtonListener, args);
                break;
            case 6:
                fragment = FunFragment.newInstance(connectionButtonListener, args);
                break;
            case 7:
                fragment = SettingsFragment.newInstance(connectionButtonListener, args);
                break;
            case 8:
                fragment = BridgeDetailsFragment.newInstance(connectionButtonListener, args);
                break;
            case 9:
                fragment = LightsSettingFragment.newInstance(connectionButtonListener, args);
                break;
            case 10:
                // EmptyFragment comes from the common fragment package rather than this app, yet
                // it is still created here. Id 10 therefore does not depend on the base factory.
                fragment = EmptyFragment.newInstance(connectionButtonListener, args);
                break;
            case 11:
                fragment = MultiBridgeListingFragment.newInstance(connectionButtonListener, args);
                break;
            case 12:
                fragment = QuickTileActionBinderFragment.newInstance(connectionButtonListener, args);
                break;
            case 13:
                fragment = QuickTileManageFragment.newInstance(connectionButtonListener, args);
                break;
            case 14:
                fragment = ProFragment.newInstance(connectionButtonListener, args);
                break;
            case 15:
                fragment = RateUsFragment.newInstance(connectionButtonListener, args);
                break;
            case 16:
                fragment = ShortcutFragment.newInstance(connectionButtonListener, args);
                break;
            case 17:
                fragment = SceneProFragment.newInstance(connectionButtonListener, args);
                break;
            case 18:
                fragment = WidgetActionBinderFragment.newInstance(connectionButtonListener, args);
                break;
            case 19:
                fragment = SearchLightFragment.newInstance(connectionButtonListener, args);
                break;
            case 20:
                fragment = ScheduleFragment.newInstance(connectionButtonListener, args);
                break;
            case 21:
                fragment = ScheduleListFragment.newInstance(connectionButtonListener, args);
                break;
            case 22:
                fragment = ScheduleTermsnConditionsFragment.newInstance(connectionButtonListener, args);
                break;
            case 23:
                fragment = PermanentNotificationSettingFragment.newInstance(connectionButtonListener, args);
                break;
            case 24:
                fragment = DimmerSwitchListingFragment.newInstance(connectionButtonListener, args);
                break;
            case 25:
                fragment = DimmerSwitchConfigureFragment.newInstance(connectionButtonListener, args);
                break;
            case 26:
                fragment = DimmerSearchFragment.newInstance(connectionButtonListener, args);
                break;

            // Ids 27 to 35 cover pro benefits, group management, the call-for-result helper,
            // explore listing and the five motion sensor screens. Java rejects duplicate case
            // labels, so a new screen needs an unused number. A number the base factory also
            // handles would hide that base screen.
            case 27:
                fragment = ProBenefitsFragment.newInstance(connectionButtonListener, args);
                break;
            case 28:
                fragment = GroupsManageFragment.newInstance(connectionButtonListener, args);
                break;
            case 29:
                fragment = CallForResultHelperFragment.newInstance(connectionButtonListener, args);
                break;
            case 30:
                fragment = ExploreListingFragment.newInstance(connectionButtonListener, args);
                break;
            case 31:
                fragment = MotionSensorListingFragment.newInstance(connectionButtonListener, args);
                break;
            case 32:
                fragment = MotionSensorSearchFragment.newInstance(connectionButtonListener, args);
                break;
            case 33:
                fragment = MotionSensorSetupFragment.newInstance(connectionButtonListener, args);
                break;
            case 34:
                fragment = MotionSensitivityFragment.newInstance(connectionButtonListener, args);
                break;
            case 35:
                fragment = MotionSensorLightSensitivityFragment.newInstance(connectionButtonListener, args);
                break;
            default:
                // Any other id, for example 36 or a negative number, goes to the base factory with
                // the same listener and bundle. Whatever the base factory does for ids it does not
                // know is what callers get here too.
                fragment = super.create(fragmentId, connectionButtonListener, args);
                break;
        }
        // Returns whatever the chosen branch produced. For the default branch that is the base
        // factory's result as it is, with no null check added here.
        return fragment;
    }
}
