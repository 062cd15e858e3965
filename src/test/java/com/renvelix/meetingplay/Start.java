/*
 * Starts the app the way the device launcher would. The activity is not named here: it is taken
 * from the package manager's launch intent, so whichever activity the manifest marks as the
 * launcher is the one built. The server started here is not stopped, and printing walks the
 * content view for its text fields.
 */
package com.renvelix.meetingplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import events.EventsServer;

/**
 * The app's start, with Robolectric as its host: the events stand-in serves, LoginActivity is launched
 * as Android's launcher does, and what the screen shows is printed. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        EventsServer.serve(new EventsServer());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component names the class, which is loaded by name and checked to be
        // an Activity before it is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start and resume, so its view tree exists before
        // it is printed.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(launcher.getSimpleName() + ": " + activity.getTitle());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // The tree is walked depth first, and only TextView leaves are printed, which covers
        // EditText and CheckBox as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint instead, and a CheckBox also gets [x] or [ ] to show
            // whether it is ticked.
            String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "(hint: " + text.getHint() + ")";
            String checked = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? " [x]" : " [ ]") : "";
            // getResourceEntryName needs each printed view to carry an id defined in the app's
            // resources.
            System.out.println("  " + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + checked + ": " + shown);
        }
    }
}
