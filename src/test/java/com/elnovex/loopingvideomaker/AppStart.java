/*
 * Runs the launcher activity under Robolectric. It registers the media store through TestHost,
 * then creates, starts, resumes and shows ActivityMainMenu. It lays out the decor view at a fixed
 * pixel size by hand and prints the title and every visible text. Finally it draws the same view
 * into a bitmap and saves it as a PNG.
 */
package com.elnovex.loopingvideomaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovex.loopingvideomaker.activity_list.ActivityMainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the launcher activity under Robolectric, the app's host here, prints
 * the texts of the main menu and writes its picture to target/main-menu.png. Run only by name:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestHost.registerMediaStore();
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().visible().get();
        View root = menu.getWindow().getDecorView();
        // 720 by 1280 pixels is 360 by 640 dp at xhdpi's factor of 2, matching the @Config
        // qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("=== " + menu.getTitle() + " ===");
        printTexts(root);
        // Same size as the layout, so the whole screen fits in the picture.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; if the target folder does not
        // exist, FileOutputStream throws and the test fails.
        File picture = new File("target/main-menu.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + picture.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown skips a text that is hidden itself or sits inside a hidden parent; groups are
        // still walked, but their hidden texts print nothing.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
