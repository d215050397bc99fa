package com.welretix.texttospeech;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welretix.texttospeech.ui.tts.TTSActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would (MyApplication, then the launcher TTSActivity) beside the
 * backend stand-in, and prints what the screen shows. Not a test: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void start() {
        TTSActivity activity = Robolectric.buildActivity(TTSActivity.class).setup().get();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() > 0) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id with no resource name
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
