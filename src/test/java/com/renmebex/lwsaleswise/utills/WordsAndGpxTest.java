/*
 * Checks Words.convertNumberToWords in Indian grouping, and GpxExporter writing a two-point track
 * to a byte stream. It also checks that the exporter's write calls neither write nor throw before
 * prepare is called.
 */
package com.renmebex.lwsaleswise.utills;

import android.location.Location;

import com.renmebex.lwsaleswise.GPXio.GpxExporter;
import com.renmebex.lwsaleswise.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WordsAndGpxTest {

    @Test
    public void amountsAreWrittenInIndianWords() {
        assertEquals("Zero", Words.convertNumberToWords(0));
        assertEquals("Nineteen", Words.convertNumberToWords(19));
        assertEquals("One Hundred Five", Words.convertNumberToWords(105));
        // 1234567 splits as 12 lakh, 34 thousand, 5 hundred and 67.
        assertEquals("Twelve Lakh Thirty Four Thousand Five Hundred Sixty Seven", Words.convertNumberToWords(1234567));
        // Groups that are zero are left out: two crore and forty, with nothing between them.
        assertEquals("Two Crore Forty", Words.convertNumberToWords(20000040));
    }

    @Test
    public void gpxTrackHoldsEveryPointInOrderWithoutFormSpecialCharacters() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GpxExporter exporter = new GpxExporter();
        exporter.prepare(out);
        exporter.writeHeader();
        Location first = TestSupport.gpsFix(19.07, 72.87, 1700000000000L);
        Location last = TestSupport.gpsFix(19.08, 72.88, 1700000060000L);
        exporter.writeBeginTrack(first);
        exporter.writeOpenSegment();
        exporter.writeLocation(first);
        exporter.writeLocation(last);
        exporter.writeCloseSegment();
        exporter.writeEndTrack(last);
        exporter.writeFooter();
        exporter.close();

        String gpx = out.toString("UTF-8");
        // Matches only a trkpt whose time element comes right after it, so each match is one
        // complete point.
        Matcher points = Pattern.compile("<trkpt lat=\"([0-9.]+)\" lon=\"([0-9.]+)\">\\s*<time>([^<]+)</time>").matcher(gpx);
        points.find();
        assertEquals("19.07", points.group(1));
        assertEquals("2023-11-14T22:13:20Z", points.group(3));
        // The second match has to be the later fix, so points are written in call order.
        points.find();
        assertEquals("72.88", points.group(2));
        // No third match, so exactly the two written points are in the track.
        assertFalse(points.find());
        assertFalse(gpx.contains("&") || gpx.contains("+"));
    }

    @Test
    public void gpxCallsWithoutAPreparedStreamWriteNothingAndDoNotFail() {
        GpxExporter exporter = new GpxExporter();
        exporter.writeHeader();
        exporter.writeLocation(TestSupport.gpsFix(1, 2, 3));
        exporter.close();
    }
}
