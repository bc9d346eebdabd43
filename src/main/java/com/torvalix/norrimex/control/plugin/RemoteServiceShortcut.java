/*
 * Runs a shortcut for a remote request: the model's message builds a ShortcutAction, which goes
 * into a ShortcutRunnable with the application context and the source tag "remote_service" and is
 * handed to AppContext.scheduler.
 */
package com.torvalix.norrimex.control.plugin;

import com.norrimex.plugincore.models.GenericModel;
import com.torvalix.common.manager.AppContext;
import com.torvalix.norrimex.application.NorriMexApplication;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutRunnable;

public class RemoteServiceShortcut {

    public static void launchShortcut(GenericModel data) {
        ShortcutAction action = new ShortcutAction(data.message);
        AppContext.scheduler.execute(new ShortcutRunnable(action, NorriMexApplication.getAppContext(),
                "remote_service"));
    }
}
