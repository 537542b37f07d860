package com.cmcm.library.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cmcm.cmcar.R;
import com.cmcm.library.network.OkHttpClientMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest {

    /**
     * A Glide target that only keeps the delivered bitmap, so the test can read its size.
     */
    static class Capture extends SimpleTarget<Bitmap> {
        /**
         * Volatile because until() polls it while the load completes.
         */
        volatile Bitmap bitmap;

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            bitmap = resource;
        }
    }

    /**
     * Tries up to 200 times, each time idling the main looper (where results are delivered) and
     * sleeping 25 ms, about five seconds in all. It then asserts, so a condition that never held
     * fails the test.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void loadsAUrlThroughTheSharedClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer(new File("stubs/server/plugin_data_private_key.pem"),
                new File("src/main/assets/kctrl.dat")).start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView view = new ImageView(activity);
            activity.setContentView(view, new android.view.ViewGroup.LayoutParams(64, 64));
            ImageBuilder.builder().with(activity).load("http://images.example/car.png")
                    .placeholder(R.mipmap.ic_launcher).error(R.drawable.push_icon).into(view);
            shadowOf(Looper.getMainLooper()).idle();
            // Right after into(), while the load is still running, the view shows the 48 px
            // placeholder.
            assertEquals(48, view.getDrawable().getIntrinsicWidth());
            // The image crossfades in over the placeholder, fitted to the 64 px view.
            until(() -> view.getDrawable() instanceof TransitionDrawable);
            // Layer 1 of the transition is the loaded image, scaled to the 64 px view.
            assertEquals(64, ((TransitionDrawable) view.getDrawable()).getDrawable(1).getIntrinsicWidth());
            assertTrue(server.getRequests().contains("GET images.example/car.png"));
            // A pooled connection in the client given for 2 shows the image went through that
            // client.
            assertTrue(OkHttpClientMgr.getIns().getClient(2).connectionPool().connectionCount() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void loadsAFileAndAUriAndNothingWithoutASource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = new File(app.getFilesDir(), "car.png");
        // Width and height differ (8 × 4), so the file load checks the width and the URI load
        // checks the height.
        Bitmap source = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF1565C0);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Capture fromFile = new Capture();
        ImageBuilder.builder().with(app).fileType().load(png.getPath()).into(fromFile);
        until(() -> fromFile.bitmap != null);
        assertEquals(8, fromFile.bitmap.getWidth());

        Capture fromUri = new Capture();
        ImageBuilder.builder().with(app).uriType().load("file://" + png.getPath()).into(fromUri);
        until(() -> fromUri.bitmap != null);
        assertEquals(4, fromUri.bitmap.getHeight());

        // No request is built for an empty source, a file that does not exist, a missing with()
        // context, or a finishing activity.
        assertNull(ImageBuilder.builder().with(app).load("").getRequest());
        assertNull(ImageBuilder.builder().with(app).fileType().load(png.getPath() + ".missing").getRequest());
        assertNull(ImageBuilder.builder().load("http://images.example/car.png").getRequest());
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        assertNull(ImageBuilder.builder().with(finishing).load("http://images.example/car.png").getRequest());
    }
}
