/*
 * Robolectric tests of VideoPlayer, SkipOnTouchView and SubtitleParser. setUp puts an empty
 * FrameLayout on screen as the container and has every video last 3000 ms, prepare in 100 ms and
 * measure 1920x1080. play() writes a video file, starts full-screen playback with a listener that
 * logs start and finish to events, then creates the surface. Each test moves the clock with idle()
 * in frame steps and checks views, the private mediaPlayer field and the logged events as time
 * passes.
 */
package com.ixnovik.unityvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends its name, so events.toString() shows both the order and the number of
     * calls; a second finish would show up as a third entry.
     */
    private final Listener listener = new Listener() {
        public void onStart() {
            events.add("start");
        }

        public void onFinish() {
            events.add("finish");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Must come before any VideoPlayer is built, since the shadow's create listener applies
        // only to players created after it.
        VideoDevice.decodes(3000, 100, 1920, 1080);
    }

    private String file(String name, byte[] bytes) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getPath();
    }

    private static void idle(long millis) {
        VideoDevice.idle(millis);
    }

    private VideoPlayer play(PlayParams params, AssetDescriptor subtitles, String skipImage) throws IOException {
        // The bytes are never decoded, because the shadow supplies duration and size; the file
        // only has to exist and open.
        return play(new VideoPlayer(activity, container), file("intro.mp4", new byte[64]), params, subtitles, skipImage);
    }

    private VideoPlayer play(VideoPlayer player, String video, PlayParams params, AssetDescriptor subtitles,
            String skipImage) {
        player.playFullScreenVideo(new AssetDescriptor(video), subtitles,
                skipImage == null ? null : new AssetDescriptor(skipImage), listener, params);
        VideoDevice.createSurface(player);
        return player;
    }

    private static MediaPlayer mediaPlayer(VideoPlayer player) {
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    @Test
    public void playsOverTheContainerAndFinishesOnce() throws IOException {
        // A view already in the container, which must leave while the video plays and come back
        // after it.
        SurfaceView gameView = new SurfaceView(activity);
        container.addView(gameView);

        VideoPlayer player = play(new PlayParams(), null, null);
        assertEquals("[start]", events.toString());
        assertSame(container, player.getParent());
        assertNull(gameView.getParent());
        // Nothing plays until the 100 ms preparation has passed.
        assertFalse(mediaPlayer(player).isPlaying());

        idle(100);
        assertTrue(mediaPlayer(player).isPlaying());

        // By 3100 ms the 3000 ms video has ended. The second idle(3000) checks that finish is not
        // reported twice.
        idle(3000);
        assertEquals("[start, finish]", events.toString());
        assertNull(player.getParent());
        assertSame(container, gameView.getParent());
        idle(3000);
        assertEquals("[start, finish]", events.toString());
    }

    @Test
    public void withoutAContainerOnFinishStillComes() {
        // No surface is created here, and the listener still hears both callbacks after one
        // idle(0).
        new VideoPlayer(activity, null).playFullScreenVideo(new AssetDescriptor("intro.mp4"), null, null, listener,
                new PlayParams());
        idle(0);
        assertEquals("[start, finish]", events.toString());
    }

    @Test
    public void aVideoThatCannotBeOpenedFinishesAtOnce() {
        // A path that does not exist finishes during play() itself, whose only clock step is
        // createSurface's idle(0).
        VideoPlayer player = play(new VideoPlayer(activity, container), "missing.mp4", new PlayParams(), null, null);
        assertEquals("[start, finish]", events.toString());
        assertNull(player.getParent());
    }

    @Test
    public void aSecondVideoOnTheSamePlayerHasOnlyItsOwnViews() throws IOException {
        VideoPlayer player = new VideoPlayer(activity, container);
        String video = file("intro.mp4", new byte[64]);
        // The same player plays twice, and both times it has exactly two children, so the views
        // from the first run were removed. In the default control mode the first stopIfPlaying
        // only shows the skip button and the second ends playback, as the gamepad test shows.
        for (int i = 0; i < 2; i++) {
            play(player, video, new PlayParams(), null, null);
            idle(200);
            // The surface and the skip button.
            assertEquals(2, player.getChildCount());
            assertTrue(mediaPlayer(player).isPlaying());
            player.stopIfPlaying();
            player.stopIfPlaying();
            idle(0);
        }
        assertEquals("[start, finish, start, finish]", events.toString());
    }

    @Test
    public void fadesFromAndBackToTheTransitionColourOverTheBackground() throws IOException {
        PlayParams params = new PlayParams();
        params.bgColor = Color.BLUE;
        params.transitionOn = true;
        params.transitionColor = Color.RED;
        // Half a second. Playback begins between 100 ms and 700 ms on the clock. With 3000 ms of
        // video and a 0.5 s fade back, finish comes between 3200 ms and 4400 ms.
        params.transitionTime = 0.5f;
        VideoPlayer player = play(params, null, null);
        // The last child is the transition overlay, drawn over everything else.
        View transition = player.getChildAt(player.getChildCount() - 1);
        assertEquals(Color.BLUE, ((ColorDrawable) player.getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) transition.getBackground()).getColor());

        idle(100);
        assertFalse(mediaPlayer(player).isPlaying());
        idle(600);
        assertTrue(mediaPlayer(player).isPlaying());
        assertEquals(0, Color.alpha(((ColorDrawable) transition.getBackground()).getColor()));

        idle(2500);
        assertEquals("[start]", events.toString());
        idle(1200);
        assertEquals("[start, finish]", events.toString());
        // After finish the overlay is back to opaque red, so the fade back has completed before
        // onFinish.
        assertEquals(Color.RED, ((ColorDrawable) transition.getBackground()).getColor());
    }

    @Test
    public void scalingModesSizeTheSurfaceToFitFillOrStretch() throws IOException {
        int[][] sizes = new int[4][];
        // Modes 1, 2 and 3 are fit, fill and stretch. For a 400x600 container, fit gives 400x225,
        // fill gives 1066x600 and stretch gives 400x600. A delta of 1 allows for rounding.
        for (int mode = 1; mode <= 3; mode++) {
            PlayParams params = new PlayParams();
            params.scalingMode = mode;
            VideoPlayer player = play(params, null, null);
            idle(100);
            float width = player.getWidth();
            float height = player.getHeight();
            // The container must be narrower than 16:9, or fit and fill would give the same size.
            assertTrue(width > 0 && width / height < 1920f / 1080);
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) VideoDevice.surfaceView(player).getLayoutParams();
            sizes[mode] = new int[] {layout.width, layout.height};
            int[] expected = mode == 1 ? new int[] {(int) width, (int) (width * 1080 / 1920)}
                    : mode == 2 ? new int[] {(int) (height * 1920 / 1080), (int) height}
                    : new int[] {(int) width, (int) height};
            assertEquals(expected[0], sizes[mode][0], 1);
            assertEquals(expected[1], sizes[mode][1], 1);
            // Two calls, since the first only shows the skip button; idle(0) lets the stop finish
            // before the next mode creates a new player.
            player.stopIfPlaying();
            player.stopIfPlaying();
            idle(0);
        }
    }

    @Test
    public void showsEachSubtitleAtItsTime() throws IOException {
        // Cues at 500-1000 ms and 1500-2000 ms. Checking at 300, 800, 1400 and 1900 ms on the
        // clock falls before, inside, between and inside them.
        String srt = file("intro.srt", ("1\n00:00:00,500 --> 00:00:01,000\nHello\n\n"
                + "2\n00:00:01,500 --> 00:00:02,000\nWorld\n").getBytes());
        VideoPlayer player = play(new PlayParams(), new AssetDescriptor(srt), null);
        TextView subtitle = player.findViewById(R.id.subtitleText);
        idle(300);
        assertEquals(View.GONE, subtitle.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Hello", subtitle.getText().toString());
        idle(600);
        assertEquals(View.GONE, subtitle.getVisibility());
        idle(500);
        assertEquals("World", subtitle.getText().toString());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
    }

    @Test
    public void readsSubtitlesFromTheirRegionOfAFile() throws IOException {
        byte[] srt = "1\n00:00:00,500 --> 00:00:01,000\nHello\n".getBytes();
        // The SRT text sits at offset 100 with 'x' padding on both sides, so reading outside the
        // given offset and length would break the parse.
        byte[] pack = new byte[100 + srt.length + 50];
        java.util.Arrays.fill(pack, (byte) 'x');
        System.arraycopy(srt, 0, pack, 100, srt.length);
        VideoPlayer player = play(new PlayParams(), new AssetDescriptor(file("pack.bin", pack), 100, srt.length), null);
        TextView subtitle = player.findViewById(R.id.subtitleText);
        idle(800);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Hello", subtitle.getText().toString());
    }

    @Test
    public void aTapShowsTheSkipButtonAndATapOnItEndsPlayback() throws IOException {
        String image = file("skip.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        VideoPlayer player = play(new PlayParams(), null, image);
        idle(200);
        SkipOnTouchView skip = player.findViewById(R.id.skipView);
        assertNotNull(skip.getDrawable());
        assertEquals(View.GONE, skip.getVisibility());

        // A tap on the player only shows the button; the tap on the button is what ends playback
        // and hides it.
        player.performClick();
        assertTrue(skip.isShowing());
        assertEquals("[start]", events.toString());
        skip.performClick();
        assertEquals("[start, finish]", events.toString());
        assertEquals(View.GONE, skip.getVisibility());
    }

    @Test
    public void gamepadAOrSelectAndStopIfPlayingFirstShowThenSkip() throws IOException {
        VideoPlayer player = play(new PlayParams(), null, null);
        idle(200);
        SkipOnTouchView skip = player.findViewById(R.id.skipView);
        // With no skip image the view still exists, but it has no drawable.
        assertNull(skip.getDrawable());
        KeyEvent pressA = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
        // Returning true means the key was consumed. A shows the button, and Select, with the
        // button showing, ends playback.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, pressA));
        assertTrue(skip.isShowing());
        KeyEvent pressSelect = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT, 0, 0, 0, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BUTTON_SELECT, pressSelect));
        assertEquals("[start, finish]", events.toString());

        // The same rule holds for stopIfPlaying: the first call only shows the button and the
        // second ends playback.
        player = play(new PlayParams(), null, null);
        idle(200);
        player.stopIfPlaying();
        idle(0);
        assertEquals("[start, finish, start]", events.toString());
        player.stopIfPlaying();
        idle(0);
        assertEquals("[start, finish, start, finish]", events.toString());
    }

    @Test
    public void withAnotherControlModeThereIsNoButtonAndStopEndsAtOnce() throws IOException {
        PlayParams params = new PlayParams();
        // With control mode 3 there is no skip view, and the first stopIfPlaying ends playback at
        // once.
        params.controlMode = 3;
        VideoPlayer player = play(params, null, null);
        idle(200);
        assertNull(player.findViewById(R.id.skipView));
        player.stopIfPlaying();
        idle(0);
        assertEquals("[start, finish]", events.toString());
    }

    @Test
    public void theSkipButtonFadesInHoldsAndFadesOut() {
        // Inflated by itself, outside any player. Alpha is about 0.5 at 125 ms and 1 at 2125 ms,
        // then about 0.5 again at 5375 ms while still showing; by 5575 ms the button is hidden
        // with alpha 0.
        SkipOnTouchView skip = (SkipOnTouchView) View.inflate(activity, R.layout.skip, null);
        skip.show();
        idle(125);
        assertEquals(0.5f, skip.getAlpha(), 0.1f);
        idle(2000);
        assertEquals(1f, skip.getAlpha(), 0f);
        idle(3250);
        assertEquals(0.5f, skip.getAlpha(), 0.1f);
        assertTrue(skip.isShowing());
        idle(200);
        assertFalse(skip.isShowing());
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(0f, skip.getAlpha(), 0f);
    }

    private static SubtitleParser parse(String srt) {
        return new SubtitleParser(new ByteArrayInputStream(srt.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    @Test
    public void subtitleParserSkipsAByteOrderMarkAndJoinsLines() {
        // The byte order mark is skipped. 00:01:02,500 is 62500 ms; the cue covers 62500 up to but
        // not including 64000, and its two lines are joined with CRLF.
        SubtitleParser parser = parse("\uFEFF1\n00:01:02,500 --> 00:01:04,000\nfirst line\nsecond line\n");
        assertNull(parser.getTextAt(62499));
        assertEquals("first line\r\nsecond line", parser.getTextAt(62500));
        assertEquals("first line\r\nsecond line", parser.getTextAt(63999));
        assertNull(parser.getTextAt(64000));
    }

    @Test
    public void subtitleParserStopsAtAGapInTheNumberingOrABadTimingLine() {
        // Cue 3 follows cue 1 with no cue 2, so parsing stops and 3500 ms finds nothing, though
        // the cue itself is well formed.
        SubtitleParser parser = parse("1\n00:00:01,000 --> 00:00:02,000\none\n\n"
                + "3\n00:00:03,000 --> 00:00:04,000\nthree\n");
        assertEquals("one", parser.getTextAt(1500));
        assertNull(parser.getTextAt(2500));
        assertNull(parser.getTextAt(3500));

        parser = parse("1\n00:00:01,000 --> 00:00:02,000\none\n\n"
                + "2\n00:00:03,000 --> 00:00:04\ntwo\n");
        assertEquals("one", parser.getTextAt(1500));
        assertNull(parser.getTextAt(3500));
    }
}
