package se.zalrenex.bilweb.cardealer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.zalrenex.bilweb.api.BWBilwebAPI;
import se.zalrenex.bilweb.stub.BWStubApiServer;

/**
 * Starts the app as a person would, from its launcher BWPresentationActivity, against the
 * stand-in API serving the sample data in stubs/data, and prints what each screen it reaches
 * shows. It asserts nothing and is not part of the test run: mvn -q test -Dtest=BWAppStart
 */
@RunWith(RobolectricTestRunner.class)
public class BWAppStart {

    @Test
    public void start() throws Exception {
        BWStubApiServer server = BWStubApiServer.start(new File("stubs/data/dealers.json"),
                URI.create(BWBilwebAPI.URL_LIVE).getPort());
        try {
            Activity screen = Robolectric.buildActivity(BWPresentationActivity.class).setup().get();
            while (screen != null) {
                // Runs the main looper until the screen opens another, or is quiet for three seconds.
                long quiet = System.currentTimeMillis() + 3000;
                while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < quiet) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    Thread.sleep(10);
                }
                System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
                print(screen.getWindow().getDecorView());
                Intent next = shadowOf(screen).getNextStartedActivity();
                screen = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
