/*
 * Renders the signed-in home screen into a bitmap once the course row has loaded, and writes it as
 * a PNG. Native graphics mode makes drawing produce real pixels.
 */
package com.norvivia.newlms;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvivia.newlms.DashBoard.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The README's run: starts HomeActivity signed in and saves target/screenshots/home.png.
 *  With -Dserver.url=http://localhost:8765 it runs against the stand-in started by the README. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenshotTest extends AppTest {

    @Test
    public void drawsTheHomeScreen() throws Exception {
        signInAsOwner();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the course row", () -> HomeActivityTest.count(home, R.id.recycler2) > 1);
        View decor = home.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on setup having laid out the
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        // Creates target/screenshots if it is missing. The mkdirs result is ignored; a failure
        // surfaces when the stream opens.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect. compress returns false if
            // encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
