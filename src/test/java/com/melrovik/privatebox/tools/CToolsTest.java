/*
 * Checks with JUnit the fixed-input results of static helpers in CTools and TextHelper: a time
 * window for the login state, the arithmetic and byte splitting behind key parts, and
 * chapter-heading detection.
 */
package com.melrovik.privatebox.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The native library's rules that the session check, the file key and the reader rest on. */
public class CToolsTest {

    @Test
    public void sessionIsOpenOnlyInsideItsWindowAndRefreshedWhenOld() {
        // A fixed millisecond time keeps the cases off the clock: 1 s later is inside the window
        // and 11 minutes later is outside, while a zero last time or a now 1 ms before last also
        // counts as closed.
        long last = 1_700_000_000_000L;
        assertTrue(CTools.isLogin(last, last + 1_000L));
        assertFalse(CTools.isLogin(last, last + 11 * 60_000L));
        assertFalse(CTools.isLogin(0L, last));
        assertFalse(CTools.isLogin(last, last - 1L));
        // differentLogin is still false 1 s after the last time and true at 60 s, so the refresh
        // point lies between the two.
        assertFalse(CTools.differentLogin(last, last + 1_000L));
        assertTrue(CTools.differentLogin(last, last + 60_000L));
    }

    @Test
    public void keyPartsFollowTheRecordTimeAndSplitInHalves() {
        long time = 1_700_000_000_123L;
        assertEquals(time - 100, CTools.leftNumber(time));
        assertEquals(time + 100, CTools.rightNumber(time));
        // A 5-byte input splits as 2 and 3, so an odd length puts the extra byte in the second
        // half.
        byte[][] parts = CTools.split(new byte[]{1, 2, 3, 4, 5});
        assertArrayEquals(new byte[]{1, 2}, parts[0]);
        assertArrayEquals(new byte[]{3, 4, 5}, parts[1]);
        assertArrayEquals("12ab".getBytes(), CTools.linkbytes("12", "ab"));
        assertArrayEquals("abc".getBytes(), CTools.combineByteArray("a".getBytes(), "bc".getBytes()));
    }

    @Test
    public void chapterHeadingsAreRecognised() {
        assertTrue(CTools.isTitle("\u7b2c\u5341\u4e8c\u7ae0 \u98ce\u8d77"));
        assertTrue(CTools.isTitle("\u7b2c3\u56de"));
        assertTrue(CTools.isTitle("Chapter 7 The Road"));
        assertTrue(TextHelper.titleSectionMatch("CHAPTER XII"));
        assertFalse(CTools.isTitle("It was the chapter he liked best."));
        assertFalse(CTools.isTitle(""));
        assertFalse(TextHelper.titleSectionMatch(null));
    }
}
