/*
 * Starts each package's HomeActivity and walks its view tree depth first from the content root. It
 * prints every view that has an id, with its class and resource name, plus the text of text views
 * and the item count of lists.
 */
package com.midato;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The start: `mvn -q test -Dtest=Start` launches each package's HomeActivity and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        for (Class<? extends Activity> home : Arrays.asList(com.midato.HomeActivity.class, com.peltato.HomeActivity.class)) {
            System.out.println(home.getName() + ":");
            print(Robolectric.buildActivity(home).setup().get().findViewById(android.R.id.content), "  ");
        }
    }

    private static void print(View view, String indent) {
        // Views with no id, and the content root itself, are not printed, but their children still
        // are, all at the same indent.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    : view instanceof AdapterView ? " (" + ((AdapterView<?>) view).getCount() + " items)" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " "
                    + view.getResources().getResourceEntryName(view.getId()) + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
