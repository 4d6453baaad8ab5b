/*
 * Launches MainActivity under Robolectric from the package's own launcher intent, the same way a
 * home screen would. It then lets the paused main looper run three seconds of queued work. After
 * that it walks the decor view tree and renders that same tree into a bitmap. NATIVE graphics mode
 * is what makes draw produce real pixels instead of a blank image.
 */
package com.jalmeno.virtuallottery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Starts the app as Android would: `mvn test -Dtest=Launch`. Not a test: it prints the main
// screen's texts and saves target/pantalla.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The launcher intent comes from the manifest's launcher entry, so this also shows which
        // activity the app really opens with.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalmeno.virtuallottery");
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric's main looper is paused, so delayed posts, such as a repeating countdown,
        // run only when its clock is advanced like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        print(root);
        // The size comes from the decor view's layout done during setup(); createBitmap throws if
        // either dimension is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Captura: target/pantalla.png");
    }

    /**
     * Depth-first walk in child order; Button extends TextView, so button labels are printed too.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
