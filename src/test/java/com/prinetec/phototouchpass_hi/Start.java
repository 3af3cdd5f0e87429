/*
 * Prints rather than asserts. After each step that can post work, the main looper is drained, so
 * the printout shows the screen as it settled. The view walk prints one line per visible leaf or
 * identified layout, all at one indent, first for the window and then for a showing dialog.
 */
package com.prinetec.phototouchpass_hi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinetec.phototouchpass_hi.activity.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not part of the test run: launches GalleryActivity in Robolectric as Android would,
 * follows into the activity that it starts while finishing itself, starts the service that it
 * asks for, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed; if the second activity forwards again, its target is not
        // opened.
        if (activity.isFinishing() && next != null) {
            // The component's class must be on the test classpath; the cast is unchecked, hence
            // the suppression.
            activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        // Only the first queued service is started; startCommand(0, 1) passes flags 0 and start id
        // 1.
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService((Class<Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
            System.out.println("service running: " + service.getComponent().getClassName());
        }
        // Idled again so work posted by the second activity or the service has run before anything
        // is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The id is printed by its resource entry name, not its number; views without an id print
        // none.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Leaves always print, but layouts only with an id, so unnamed wrappers add no lines.
        // Children keep the same indent, so the output is flat.
        if (!(view instanceof ViewGroup) || !id.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
