/*
 * Streams a GPS track as GPX XML text, one element per line, through a PrintWriter over the
 * caller's stream. Each call only appends its own tags and nothing checks nesting. Calls must
 * therefore come in this order: prepare, writeHeader, writeBeginTrack, writeOpenSegment,
 * writeLocation once per point, writeCloseSegment, writeEndTrack, writeFooter, then close. After
 * close, writes are dropped as well, because close sets the writer back to null.
 */
package com.renmebex.lwsaleswise.GPXio;

import android.location.Location;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/* Writes recorded locations as a GPX 1.1 track. Calls before prepare() or after a failed one write nothing. */
public class GpxExporter {

    private PrintWriter writer;
    /**
     * Times are printed in UTC with a literal Z suffix, so a fix at epoch millis 0 becomes
     * 1970-01-01T00:00:00Z. Locale.US keeps the digits ASCII. SimpleDateFormat is not thread-safe,
     * so one exporter belongs to one thread.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    public GpxExporter() {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void prepare(OutputStream out) throws IOException {
        // Text is encoded as UTF-8 to match the XML declaration. Output is buffered, so nothing is
        // sure to reach the stream until close() flushes it.
        writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
    }

    private void write(String text) {
        if (writer != null) {
            writer.println(text);
        }
    }

    public void writeHeader() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        write("<gpx version=\"1.1\" creator=\"LwSaleswise\" xmlns=\"http://www.topografix.com/GPX/1/1\">");
    }

    public void writeBeginTrack(Location first) {
        write("<trk>");
        write("<name>Route " + timeFormat.format(new Date(first.getTime())) + "</name>");
    }

    public void writeOpenSegment() {
        write("<trkseg>");
    }

    public void writeLocation(Location location) {
        write("<trkpt lat=\"" + location.getLatitude() + "\" lon=\"" + location.getLongitude() + "\">");
        if (location.hasAltitude()) {
            write("<ele>" + location.getAltitude() + "</ele>");
        }
        write("<time>" + timeFormat.format(new Date(location.getTime())) + "</time>");
        write("</trkpt>");
    }

    public void writeCloseSegment() {
        write("</trkseg>");
    }

    public void writeEndTrack(Location last) {
        write("</trk>");
    }

    public void writeFooter() {
        write("</gpx>");
    }

    public void close() {
        if (writer != null) {
            // Closing the PrintWriter also closes the caller's stream. Nulling the writer makes a
            // second close do nothing.
            writer.close();
            writer = null;
        }
    }
}
