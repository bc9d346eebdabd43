package com.torvalix.norrimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalix.norrimex.activities.LauncherActivity;
import com.torvalix.norrimex.activities.MainActivity;
import com.torvalix.norrimex.control.connection.PushlinkFragment;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.bridge.BridgeDevice;

/** The host's part for tests and the start example: runs the app from its launcher against the stand-in bridge. */
public final class AppHost {

    public static Activity current;

    private AppHost() {
    }

    /** Starts LauncherActivity, presses the link button when the pushlink screen shows, and returns on MainActivity. */
    public static MainActivity startToMain(boolean print) {
        try { // as in a new process, Light's static handle is taken from this process's bridge manager
            java.lang.reflect.Field handle = com.torvalix.hue.scene.Light.class.getDeclaredField("lightBridge");
            handle.setAccessible(true);
            handle.set(null, com.torvalix.bridge2.BridgeConnectionManager.getInstance().getLightInteraction());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        String shown = "";
        for (int i = 0; i < 600 && !(current instanceof MainActivity); i++) {
            run(100);
            String now = screen(current);
            if (print && !now.equals(shown)) {
                System.out.println(current.getClass().getSimpleName() + ": " + now);
                shown = now;
            }
            if (fragment(PushlinkFragment.class) != null) BridgeDevice.pressLinkButton();
        }
        run(2000);
        if (!(current instanceof MainActivity)) throw new AssertionError("not on the main screen: " + screen(current));
        return (MainActivity) current;
    }

    /** Lets the SDK's thread work and the main looper run for the given time; follows any activity started. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) current = start(next);
        }
    }

    /** Starts the activity of an intent as Android would (created, started, resumed, visible). */
    public static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the app's process as far as one JVM allows, so the next start (next test method, or onCreate run again)
     * begins like a new process: disconnects every bridge the SDK holds, lets the SDK's thread settle and drops the singletons that
     * hold the old application (bridge manager, preference managers, local broadcast bus).
     */
    public static void endProcess() throws Exception {
        com.torvalix.bridge2.BridgeConnectionManager manager = com.torvalix.bridge2.BridgeConnectionManager.getInstance();
        if (manager != null) manager.resetAndDisconnect();
        for (long session = 1; com.philips.lighting.hue.sdk.wrapper.internal.Sdk.bridge(session) != null; session++) {
            com.philips.lighting.hue.sdk.wrapper.internal.Sdk.bridge(session).disconnect();
        }
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the old activities started as the process ended is not started
        }
        for (Class<?> type : new Class<?>[]{com.torvalix.bridge2.BridgeConnectionManager.class, com.torvalix.bridge2.SharedPrefManager.class,
                com.torvalix.norrimex.factory.SharedPrefManager.class, android.support.v4.content.LocalBroadcastManager.class}) {
            java.lang.reflect.Field field = type.getDeclaredField(type.getSimpleName().equals("LocalBroadcastManager") ? "mInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The visible fragment of that type in the current activity, or null. */
    public static <T extends Fragment> T fragment(Class<T> type) {
        if (!(current instanceof AppCompatActivity)) return null;
        for (Fragment f : ((AppCompatActivity) current).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        }
        return null;
    }

    /** The texts the activity shows, in view order. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString().trim();
    }

    /** The first visible view under root whose text is the given one, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
