/*
 * Robolectric tests for AssetLocator, which reads the assets of a package found by name. The tests
 * list and read a text asset and check that an unknown package is rejected. They also check that
 * the stream wrapper seeks from the start, the current position or the end, moves backwards
 * correctly, and clamps targets that fall outside the asset.
 */
package com.ixnovik.assetlocator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AssetLocatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens data/digits.bin, a 20-byte asset whose bytes at offsets 0, 3, 5 and 8 are those
     * digits, as the reads below show.
     */
    private InputStreamWrapper open() throws Exception {
        return new AssetLocator(context, context.getPackageName()).GetReaderWrapper("data/digits.bin");
    }

    /**
     * Reads a single byte; GetBytes gives the bytes of that read, and the position moves on by
     * one.
     */
    private String readOne(InputStreamWrapper reader) throws Exception {
        assertEquals(1, reader.Read(1));
        return new String(reader.GetBytes());
    }

    @Test
    public void listsAndReadsTheAssetsOfAnInstalledPackage() throws Exception {
        AssetLocator locator = new AssetLocator(context, context.getPackageName());
        assertTrue(Arrays.asList(locator.ListAssets("data")).contains("hello.txt"));

        InputStreamWrapper reader = locator.GetReaderWrapper("data/hello.txt");
        // hello.txt is 12 bytes long; reading 5 of them leaves the position at 5.
        assertEquals(12, reader.GetLength());
        assertEquals(5, reader.Read(5));
        assertArrayEquals("hello".getBytes(), reader.GetBytes());
        assertEquals(5, reader.GetPosition());
        reader.Close();
    }

    @Test(expected = PackageManager.NameNotFoundException.class)
    public void anUnknownPackageIsNotFound() throws Exception {
        new AssetLocator(context, "com.example.not.installed");
    }

    @Test
    public void seekCountsFromTheStartTheCurrentPositionOrTheEnd() throws Exception {
        InputStreamWrapper reader = open();
        assertEquals(5, reader.Seek(5, 0));
        assertEquals("5", readOne(reader));
        // Reading one byte at 5 left the position at 6, so 2 from the current position lands at 8.
        assertEquals(8, reader.Seek(2, 1));
        assertEquals("8", readOne(reader));
        // From the end the offset counts backwards: 3 before the end of 20 bytes.
        assertEquals(17, reader.Seek(3, 2));
        assertEquals("H", readOne(reader));
    }

    @Test
    public void aBackwardSeekReopensTheStream() throws Exception {
        InputStreamWrapper reader = open();
        reader.Seek(12, 0);
        // From 12, minus 9 from the current position gives 3, which lies before the part already
        // read.
        assertEquals(3, reader.Seek(-9, 1));
        assertEquals(3, reader.GetPosition());
        assertEquals("3", readOne(reader));
    }

    @Test
    public void seekIsClampedToTheAssetAndAnUnknownOriginGoesToTheStart() throws Exception {
        InputStreamWrapper reader = open();
        // Targets are clamped to 0..20: -4 from the start gives 0, and 50 gives the length, 20.
        // Origin 9 is unknown, so the seek goes to the start and ignores the offset 7.
        assertEquals(0, reader.Seek(-4, 0));
        assertEquals(20, reader.Seek(50, 0));
        assertEquals(0, reader.Seek(7, 9));
        assertEquals("0", readOne(reader));
    }
}
