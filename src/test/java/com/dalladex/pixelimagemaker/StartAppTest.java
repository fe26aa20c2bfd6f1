/*
 * Resolves the MAIN/LAUNCHER intent for the app's own package and builds whichever activity the
 * manifest names, checking two of its views. It then draws the laid-out decor view into an ARGB
 * bitmap and saves it as a PNG under target.
 */
package com.dalladex.pixelimagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does and writes a picture of its first screen: this is the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherStartsEntryScreen() throws Exception {
        // Robolectric creates the application class named in the manifest, so this checks that the
        // manifest declares it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplicationClass);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Gives null when no activity in the package takes MAIN/LAUNCHER, and the next line then
        // throws NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(ChooseeOptionss22.class.getName(), launcher.activityInfo.name);

        // Loading the resolved name by reflection starts exactly what the manifest declares;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)).setup().get();
        View window = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pixlab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.streak).getVisibility());

        // createBitmap throws IllegalArgumentException if the decor view has zero width or height,
        // that is, if it was never laid out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        File file = new File("target/launcher-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Entry screen written to " + file);
    }
}
