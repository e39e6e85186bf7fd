/*
 * Drives the app through its first screens in one Robolectric test and records each one. show
 * idles the main looper, draws the decor view into a bitmap, saves it under the step counter and
 * prints the visible texts through texts. next builds the activity the current screen started.
 * Sign-in waits through TestServer.waitUntil for the screen to finish or show a toast, then for
 * the dashboard's list to have rows or its empty view to show.
 */
package com.valdatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.valdatra.activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app at Splash against the stand-in web service on 127.0.0.1 and walks it as a user
 * would on a first launch: each screen's texts are printed and a picture of it is saved under
 * target/start/. With -Dsignin=email:password (an account of stubs/server/accounts.json) it
 * signs in and shows the dashboard. Run by the README's start command; its name keeps it out of
 * the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    static {
        TestServer.start();
    }

    /**
     * Number of screens shown so far; show raises it before naming the file, so the first picture
     * gets the prefix 01.
     */
    private int step;

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        System.out.println("Stand-in web service: " + com.valdatra.utilities.Constant.baseUrl);

        Activity screen = show(Robolectric.buildActivity(Splash.class).setup().get());
        screen = next(screen);
        // When that screen has get_started, tapping it leads through two started screens and only
        // the second is kept; otherwise the screen after Splash is the one shown below.
        if (screen.findViewById(R.id.get_started) != null) {
            show(screen);
            screen.findViewById(R.id.get_started).performClick();
            screen = next(next(screen));
        }
        show(screen);

        String signin = System.getProperty("signin", "");
        // An empty value, one still starting with "${", or a screen without a sign_in button ends
        // the walk after the hint.
        if (signin.isEmpty() || signin.startsWith("${") || screen.findViewById(R.id.sign_in) == null) {
            System.out.println("(Pass -Dsignin=email:password to sign in, e.g. -Dsignin=demo@example.com:demo1234)");
            return;
        }
        int colon = signin.indexOf(':');
        ((EditText) screen.findViewById(R.id.email)).setText(signin.substring(0, colon));
        ((EditText) screen.findViewById(R.id.password)).setText(signin.substring(colon + 1));
        System.out.println("-- Tapping \"Sign in\" as " + signin.substring(0, colon));
        // Clears earlier toasts, so the wait below and the check after it see only a message
        // raised by this sign-in.
        ShadowToast.reset();
        screen.findViewById(R.id.sign_in).performClick();
        final Activity first = screen;
        TestServer.waitUntil(() -> first.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (!first.isFinishing()) {
            show(first);
            return;
        }
        final Activity dashboard = next(first);
        final ListView forms = dashboard.findViewById(R.id.form_list);
        TestServer.waitUntil(() -> forms.getAdapter().getCount() > 0
                || dashboard.findViewById(R.id.empty_forms).getVisibility() == View.VISIBLE);
        show(dashboard);
    }

    /** Starts the screen the current one started, after Splash's delay when it has one. */
    private Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Nothing started yet: one simulated second on the main looper lets a delayed start, such
        // as Splash's, run. If there is still no intent, getComponent below throws.
        if (intent == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = shadowOf(from).getNextStartedActivity();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Prints the screen's texts and saves its picture. */
    private Activity show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // Two-digit step, then the class's simple name: step 3 gives a file name starting with
        // "03-".
        File png = new File(dir, String.format("%02d-%s.png", ++step, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println();
        System.out.println("== Screen " + step + ": " + activity.getClass().getSimpleName() + "  (picture: " + png.getAbsolutePath() + ")");
        texts(decor, "   ");
        // The latest toast stays until ShadowToast.reset, so a message from an earlier screen is
        // printed again here.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   message: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    private static void texts(View view, String indent) {
        // Skips invisible and gone views together with all their children. EditText and Button are
        // tested before TextView because both are TextViews; a TextView with no text prints
        // nothing and has no children to walk.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // A set password-variation bit masks the text with one star per character: "abc1"
            // prints as "****".
            boolean secret = (field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            System.out.println(indent + "[field " + field.getHint() + ": " + (secret ? field.getText().toString().replaceAll(".", "*") : field.getText()) + "]");
        } else if (view instanceof Button) {
            System.out.println(indent + "[ " + ((Button) view).getText() + " ]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
        // A Toolbar's children are walked by the ViewGroup branch above; its menu titles follow on
        // one line, items A and B giving "menu: A | B".
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().size() > 0) {
            Menu menu = ((Toolbar) view).getMenu();
            StringBuilder entries = new StringBuilder(indent + "menu:");
            for (int i = 0; i < menu.size(); i++) {
                entries.append(i == 0 ? " " : " | ").append(menu.getItem(i).getTitle());
            }
            System.out.println(entries);
        }
    }
}
