/*
 * Boots the app under Robolectric and follows its launcher activity to the screen it hands off to,
 * printing the visible text of each. launch() finds the launcher through the package manager
 * instead of naming a class. It builds that activity and prints its views. It then runs the main
 * looper until the activity finishes or 15 seconds pass. If the activity started another one, that
 * one is built from the recorded intent and printed the same way. print() is the recursive walk
 * both screens share.
 */
package network.amy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Does the host's part: the Application comes from the manifest, the launcher activity is
 * launched, and what its screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

    @Test
    public void launch() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("c0ffee")};
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match; an empty list throws IndexOutOfBoundsException here rather than
        // failing with a message.
        String name = launchers.get(0).activityInfo.name;
        System.out.println("Launcher: " + name);
        // setClassName pins the intent to the resolved component, and setup() drives the activity
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                main.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        System.out.println("The screen shows:");
        print(activity.getWindow().getDecorView());
        // the version check runs in the background; then the host starts the screen it asks for
        long end = System.currentTimeMillis() + 15000;
        // Each pass runs queued main-looper work, then sleeps 20 ms so background threads can post
        // their results.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Robolectric only records starts, so this is null when nothing was started before the
        // deadline.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Then: " + next.getComponent().getClassName());
            Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("The screen shows:");
            print(shown.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
