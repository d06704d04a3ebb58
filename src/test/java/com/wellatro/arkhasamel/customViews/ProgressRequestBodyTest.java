/*
 * Checks that ProgressRequestBody reports running byte totals as it writes a file. A 5000-byte
 * file gives 2048, 4096 and 5000, and both the written size and contentLength equal the file
 * length.
 */
package com.wellatro.arkhasamel.customViews;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;

public class ProgressRequestBodyTest {

    @Test
    public void reportsRunningTotalsEndingAtFileLength() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        // The file holds only zero bytes; just its length matters here.
        Files.write(file.toPath(), new byte[5000]);
        List<Long> reported = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(file, "video/mp4", reported::add);

        Buffer sink = new Buffer();
        body.writeTo(sink);
        assertEquals(Arrays.asList(2048L, 4096L, 5000L), reported);
        assertEquals(5000, sink.size());
        // contentLength is checked after the write, so it must still give the file length then.
        assertEquals(5000, body.contentLength());

        // A retried write counts again from zero.
        reported.clear();
        body.writeTo(new Buffer());
        assertEquals(Arrays.asList(2048L, 4096L, 5000L), reported);
    }
}
