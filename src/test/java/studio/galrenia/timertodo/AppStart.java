/*
 * Builds the real launch path (create, start, resume, visible) under native graphics so the decor
 * view has a real size, draws it into a bitmap and writes that as PNG. The view tree is then
 * walked depth first, two spaces deeper per level, and its visible text is printed.
 */
package studio.galrenia.timertodo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=AppStart): launches MainActivity as the launcher
 * does, saves the first screen to target/start-screen.png and prints what it shows. Its name keeps
 * it out of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // setup() runs the activity through its whole start sequence, so the window is laid out
        // before it is measured below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the background thread that loads the lists time to post its results; idle() then
        // runs those posts on the main looper so the capture shows the loaded lists.
        Thread.sleep(200);
        idle();
        View root = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + root.getWidth() + "x" + root.getHeight() + " saved to target/start-screen.png");
        // Starts from the decor view with no indent.
        print(root, "");
    }

    private static void print(View view, String indent) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views that are not TextViews, such as image buttons, report their content description
        // instead.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && text.length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
