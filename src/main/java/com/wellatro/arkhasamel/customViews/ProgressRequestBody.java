/*
 * Streams a file into an OkHttp request body in chunks of at most 2048 bytes and calls the
 * listener with the running byte total after each chunk is written to the sink; the length and
 * media type OkHttp sends come from the file size and the given string.
 */
package com.wellatro.arkhasamel.customViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file body that reports the bytes written so far, on OkHttp's thread.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private final File file;
    private final String mediaType;
    private final UploadCallbacks listener;

    public interface UploadCallbacks {
        void onProgressUpdate(long uploaded);
    }

    public ProgressRequestBody(File file, String mediaType, UploadCallbacks listener) {
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long uploaded = 0;

        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // The total is cumulative: a 5000-byte file read in full buffers reports 2048,
                // 4096, then 5000, which equals contentLength.
                listener.onProgressUpdate(uploaded);
            }
        }
    }
}
