/*
 * Runs the app through its three main screens in one test and saves a picture of each one, or
 * prints its visible text when drawing fails. run calls start from the base class and then
 * alternates between open and show. show draws the window's decor view into a bitmap of the same
 * size and writes it as a PNG. On any Throwable, show walks the same view tree with collectTexts.
 */
package digital.dispatch.mobilebooker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): Robolectric hosts MobileBookerApp and MainActivity, the booking, tracking
 * and settings screens are opened in turn, and each is written to target/screen-NAME.png. Where the
 * machine can't draw, each screen's visible texts are printed instead.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        start();
        show("booking");
        open(R.id.btn_track);
        show("tracking");
        open(R.id.btn_settings);
        show("settings");
    }

    private void show(String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        try {
            // The bitmap takes the root's current laid-out size. If the width or height is zero,
            // createBitmap throws, and the catch path prints the screen's texts instead.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screen-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + file.getAbsolutePath());
        } catch (Throwable e) {
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("Screen " + name + " (can't draw: " + e + "):" + texts);
        }
    }

    /**
     * Walks the tree depth first, parent before children. A view that is not VISIBLE cuts off its
     * whole subtree, and empty texts are skipped. Each text goes on its own line, indented by two
     * spaces.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
