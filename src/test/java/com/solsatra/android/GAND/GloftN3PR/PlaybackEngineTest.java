/*
 * Tests the playback engine on the host, using a recording sprite and a canvas that only records.
 * The tests cover how an animation steps through its frames, how a blend level or the global
 * effect level paints translucent, how a tile layer covers the view plus one extra column and row,
 * and how samples play on sound channel 0. The engine's layer channels and sound channels are
 * static, so each test calls allocateChannels and setupChannel before it draws. The blend test
 * swaps the shared Game.graphics and clears Game.effectFlags so that later tests paint without the
 * effect.
 */
package com.solsatra.android.GAND.GloftN3PR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;
import com.solsatra.android.HostTestRunner;
import org.junit.runner.RunWith;

/** Sprite animation, tile layers and sound channels of the playback engine. */
@RunWith(HostTestRunner.class)
public class PlaybackEngineTest {

    /** A sprite that records what it is asked to paint. */
    static class Recorder extends TileMap {
        /**
         * Each paint call appends one entry. The list size therefore counts paints, and the list
         * order is the order the engine painted in.
         */
        final List<String> painted = new ArrayList<>();

        @Override
        void paintTile(Graphics g, int tile, int x, int y, int flags, int w, int h) {
            // Only the tile index and position are recorded. The flags, width and height are never
            // checked by these tests.
            painted.add(tile + "@" + x + "," + y);
        }

        @Override
        void paintFrame(Graphics g, int anim, int frame, int x, int y, int flags) {
            // The animation and frame indices are recorded instead of the frame id, so a test can
            // see which step of the animation was drawn.
            painted.add("frame " + anim + ":" + frame + "@" + x + "," + y);
        }
    }

    @Test
    public void anAnimationStepsFrameByFrameAndFinishesAfterItsLastFrame() {
        // One animation of four frames starts at offset 0 in animFrames, and each frame lasts one
        // unit. The frame ids 7 to 10 make the current value show which step is active.
        Recorder sprite = new Recorder();
        sprite.animations = new short[] {4};
        sprite.animFrameOffsets = new short[] {0};
        sprite.animFrames = new short[] {7, 8, 9, 10};
        sprite.frameDurations = new byte[] {1, 1, 1, 1};
        // The sprite is placed at 10,20, which is the position the recorded paint shows.
        PlaybackEngine player = new PlaybackEngine(sprite, 10, 20);
        player.playEntry(0, 1);
        for (int i = 0; i < 4; i++) {
            // The values expected before each advance are 7, 7, 8 and 9. The first advance after
            // playEntry keeps the first frame showing, and each later advance of 50 moves one
            // frame on.
            assertEquals(7 + Math.max(0, i - 1), player.getCurrentValue());
            player.advance(50);
        }
        assertEquals(10, player.getCurrentValue());
        // After four advances the last frame is current but the animation has not finished yet, so
        // draw still paints it, as animation 0 frame 3 at the player's position.
        assertFalse(player.isFinished());
        player.draw();
        assertEquals("[frame 0:3@10,20]", sprite.painted.toString());
        // One more advance passes the last frame. The player now reports finished, and draw paints
        // nothing, so the list keeps its single entry.
        player.advance(50);
        assertTrue(player.isFinished());
        player.draw();
        assertEquals(1, sprite.painted.size());
    }

    /** While effect 13 is on, modules and tiles are painted with alpha level x 255 / 100. */
    @Test
    public void aBlendLevelPaintsTheSpritesModulesAndTheLayersTilesTranslucent() {
        // Holds the alpha of each bitmap blit in order. A null paint counts as fully opaque, 255.
        List<Integer> alphas = new ArrayList<>();
        // Every bitmap the engine draws through the shared Game.graphics reaches this override
        // instead of the bitmap. Only the alpha values are recorded.
        Game.graphics = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                alphas.add(paint == null ? 255 : paint.getAlpha());
            }
        });
        // A sprite with one frame that refers to module 0, whose data is a single byte. This is
        // enough for draw to blit one module.
        TileMap sprite = new TileMap();
        sprite.animations = new short[] {1};
        sprite.animFrameOffsets = new short[] {0};
        sprite.animFrames = new short[] {0};
        sprite.frames = new short[][] {{0, 0, 0}};
        sprite.moduleData = new byte[][][] {{{0}}};
        PlaybackEngine player = new PlaybackEngine(sprite, 10, 20);
        player.playEntry(0, 1);
        // 50 x 255 / 100 = 127 in integer division, which is the first alpha recorded. Level 100
        // gives 255.
        player.blendLevel = 50;
        player.draw();
        player.blendLevel = 100;
        player.draw();

        // A layer one tile wide and one tile high in a 40 by 40 view, drawn with the same sprite,
        // so drawLayer blits exactly one tile.
        PlaybackEngine.allocateChannels(40, 40);
        PlaybackEngine.setupChannel(0, new byte[] {0, 1, 0, 1}, new byte[1], null, sprite);
        Game.enableEffect(13);
        Game.setEffectLevel(20);
        PlaybackEngine.drawLayer(Game.graphics, 0, 0, 0);
        // Clearing the flags keeps later tests from painting under effect 13.
        Game.effectFlags = 0;
        // 127 and 255 come from the two sprite draws. 51 = 20 x 255 / 100 comes from the tile
        // drawn at effect level 20.
        assertEquals("[127, 255, 51]", alphas.toString());
    }

    @Test
    public void aLayerPaintsEveryVisibleTileAndAZeroViewSizeMeansTheWholeView() {
        Recorder tiles = new Recorder();
        // 21 x 13 tiles of 40 pixels; the view shows 20 x 12 of them and the engine paints one
        // more column and row for scrolls that are not tile-aligned
        byte[] meta = {0, 21, 0, 13};
        // 273 = 21 x 13 cells. Filling them with i % 200 makes each cell's value equal to its
        // index for the first 200 cells.
        byte[] cells = new byte[273];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = (byte) (i % 200);
        }
        Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        // An 800 x 480 view is exactly 20 x 12 tiles of 40 pixels.
        PlaybackEngine.allocateChannels(800, 480);
        PlaybackEngine.setupChannel(0, meta, cells, null, tiles);
        PlaybackEngine.setupChannel(1, meta, cells, null, tiles);
        // Scrolling to the origin puts cell 0 at 0,0.
        PlaybackEngine.setTilePosition(0, 0, 0);
        PlaybackEngine.drawLayer(g, 0, 0, 0);
        // 273 = 21 x 13 paints: the 20 x 12 visible tiles plus the extra column and row.
        assertEquals(273, tiles.painted.size());
        // Paint 22 is row 1, column 1 of the 21-wide map (1 x 21 + 1). Its cell value 22 is drawn
        // at 40,40.
        assertEquals("22@40,40", tiles.painted.get(22));
        // The first argument is the column and the second the row: 2 x 21 + 3 = 45.
        assertEquals(45, PlaybackEngine.tileIndexAt(3, 2));

        tiles.painted.clear();
        // Zeroing these two parameters of channel 0 gives it a zero view size. The engine treats
        // that as the whole view, so the paint count stays 273.
        PlaybackEngine.channelParams[0][18] = 0;
        PlaybackEngine.channelParams[0][19] = 0;
        PlaybackEngine.drawLayer(g, 0, 0, 0);
        assertEquals(273, tiles.painted.size());
    }

    /** Plays the sample once or more on channel 0; the milliseconds until the channel is free. */
    private static long play(int sample, int repeats, int priority) throws InterruptedException {
        long begin = System.currentTimeMillis();
        // playSample only queues the request. updateChannels is what starts it, as the test below
        // shows.
        PlaybackEngine.playSample(0, sample, repeats, priority);
        PlaybackEngine.updateChannels();
        // Polls every 10 ms and gives up after 30 s, so a channel that never frees fails the
        // assert instead of hanging the run.
        while (PlaybackEngine.isPlaying(0) && System.currentTimeMillis() - begin < 30000) {
            Thread.sleep(10);
        }
        assertFalse(PlaybackEngine.isPlaying(0));
        return System.currentTimeMillis() - begin;
    }

    @Test
    public void aSampleFromThePackPlaysOnItsChannelUntilItEndsOrIsStoppedAndALowerPriorityWaits() throws InterruptedException {
        PlaybackEngine.initSound();
        PlaybackEngine.loadSample("sound.pack", 3, 0);
        PlaybackEngine.loadSample("sound.pack", 4, 0);
        PlaybackEngine.loadSample("sound.pack", 0, 0);
        // Only some pack entries load: 3 does and 4 does not. Sample 0 is loaded for the plays
        // later in the test.
        assertTrue(PlaybackEngine.isSampleLoaded(3));
        assertFalse(PlaybackEngine.isSampleLoaded(4));

        PlaybackEngine.playSample(0, 3, 1, 1);
        // The request only takes effect at the next updateChannels, so the channel is still idle
        // here.
        assertFalse(PlaybackEngine.isPlaying(0));
        PlaybackEngine.updateChannels();
        assertTrue(PlaybackEngine.isPlaying(0));
        assertEquals(3, PlaybackEngine.getCurrentSample(0));
        assertEquals(2, Game.mediaType);

        // Priority 5 is refused while sample 3 plays at priority 1, and priority 0 takes the
        // channel. A smaller number therefore ranks higher.
        PlaybackEngine.playSample(0, 0, 1, 5);
        PlaybackEngine.updateChannels();
        assertEquals(3, PlaybackEngine.getCurrentSample(0));
        PlaybackEngine.playSample(0, 0, 1, 0);
        PlaybackEngine.updateChannels();
        assertEquals(0, PlaybackEngine.getCurrentSample(0));

        // Like playSample, resetChannel takes effect only at the next update.
        PlaybackEngine.resetChannel(0);
        PlaybackEngine.updateChannels();
        assertFalse(PlaybackEngine.isPlaying(0));

        // a sample ends after its length x its repeats (the WAVE 1 s by its header, the MIDI 0.5 s
        // by its tempo), then a lower priority gets the channel; repeats 0 play until stopped
        assertTrue(play(3, 2, 1) >= 2000);
        assertTrue(play(0, 1, 5) >= 500);
        // With repeats 0 the sample is still playing after 1.5 s, well past its 0.5 s length. The
        // final reset and update leave channel 0 idle for other tests.
        PlaybackEngine.playSample(0, 0, 0, 5);
        PlaybackEngine.updateChannels();
        Thread.sleep(1500);
        assertTrue(PlaybackEngine.isPlaying(0));
        PlaybackEngine.resetChannel(0);
        PlaybackEngine.updateChannels();
    }
}
