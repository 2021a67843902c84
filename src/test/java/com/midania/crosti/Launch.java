/*
 * A single Robolectric test lets a build drive the app from the command line. The activity starts
 * with a launcher intent, or a VIEW intent when a picture is given. Each named view is clicked,
 * with the main looper drained after every click, and the final window is rendered into a bitmap.
 * Output paths are relative to the working directory, so its target folder must exist.
 */
package com.midania.crosti;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device would (see README): -Dpicture=FILE opens a picture with a VIEW
 * intent, -Dclick=id1,id2 presses those views in order. Writes the window to target/screen.png
 * and copies the PNGs that the app saved into target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Background work runs to its end before the next step
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An empty default means no picture and a plain launcher start.
        String picture = System.getProperty("picture", "");
        if (!picture.isEmpty()) {
            // The type is set because MainActivityTest shows that a VIEW intent without one starts
            // with no picture.
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(picture)), "image/*");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // "".split(",") yields one empty string, which the check below skips, so no property means
        // no clicks.
        for (String id : System.getProperty("click", "").split(",")) {
            if (!id.isEmpty()) {
                // Views are found by resource name. Example: -Dclick=buttonOpen,buttonConvert
                // presses open, then convert.
                activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        // The widgets' state animations end at once, as they would on the screen
        View decor = activity.getWindow().getDecorView();
        decor.jumpDrawablesToCurrentState();
        // The decor view already has its size, because setup has laid the window out.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printed so the caller sees the title and the last toast without opening the PNG.
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // The device's Pictures folder is a temporary one: its files are copied to target/
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getString(R.string.app_name));
        for (File file : pictures.listFiles()) {
            // REPLACE_EXISTING lets repeated runs overwrite the earlier copies.
            Files.copy(file.toPath(), new File("target", file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Written: target/" + file.getName());
        }
    }
}
