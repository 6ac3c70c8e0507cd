/*
 * Boots the app under Robolectric outside a test run and reports what its first screen shows. main
 * drives JUnitCore over this class so that the Robolectric runner sets up the environment. start
 * then resolves the launcher activity from the manifest and runs it through setup. It prints any
 * activity that was started next, walks the view tree for visible text and renders the decor view
 * to a PNG.
 */
package br.com.lanbevio.mypush;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import br.com.lanbevio.mypush.v2.application.MyPushApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on the Robolectric host (not a test: `bash start.sh` runs its main): the
 * application named by the manifest is created, then the launcher activity; the text on its screen
 * is printed and a screenshot is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyPushApplication.class) // the manifest's, not the tests' own
public class AppStart {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status reports the run: 0 when start passed, 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(launcher, 0);
        // The first matching launcher entry is used; if there is none, get(0) throws and the run
        // fails.
        String name = found.get(0).activityInfo.name;
        System.out.println("Launcher activity: " + name);
        // setup takes the activity through create, start, resume and visible, with the launcher
        // intent as its own intent.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher)
                .setup().get();
        // Runs the main-looper tasks that are due, so work posted during start-up has happened
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        // If the activity started another screen, that screen is only reported; the text and the
        // screenshot still come from this activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("It went on to: " + next.getComponent().getClassName());
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Text on the screen:");
        printText(screen);

        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        // A decor view that has not been laid out has zero size, and createBitmap would reject a
        // zero width, so the view is first measured and laid out to the display's pixel size.
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printText(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses are printed too, while empty text is skipped;
        // children are visited in order, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }
}
