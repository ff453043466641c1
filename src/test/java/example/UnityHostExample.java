package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixnovik.assetlocator.AssetLocator;
import com.ixnovik.assetlocator.InputStreamWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/**
 * Does Unity's part: builds the game's Activity, creates each plug-in on it as the game's scripts
 * would, calls it and prints what comes back. Where Robolectric needs it, it also does the device's
 * part. Run it with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity game;

    private static void idle(long millis) {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(millis, 10)));
            millis -= 10;
        } while (millis > 0);
    }

    @Test
    public void run() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        assetLocator();
    }

    private void assetLocator() throws Exception {
        AssetLocator locator = new AssetLocator(game, game.getPackageName());
        System.out.println("[assets] data/: " + Arrays.toString(locator.ListAssets("data")));
        InputStreamWrapper reader = locator.GetReaderWrapper("data/digits.bin");
        int read = reader.Read(4);
        System.out.println("[assets] read " + read + " bytes: " + new String(reader.GetBytes(), 0, read)
                + ", length " + reader.GetLength());
        System.out.println("[assets] seek 3 from the end -> " + reader.Seek(3, 2) + ", read "
                + (reader.Read(3) > 0 ? new String(reader.GetBytes()) : ""));
        System.out.println("[assets] seek back to 2 -> " + reader.Seek(2, 0) + ", position " + reader.GetPosition());
        reader.Close();
    }
}
