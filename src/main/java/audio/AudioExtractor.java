package audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import com.ixvodex.media.app.App;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Copies the audio (and, if asked, the video) track of a media file into a new file without
 * re-encoding, with MediaExtractor and MediaMuxer. The output is an MPEG-4 container holding the
 * source's own audio stream. A start or end time below 0 means the start or end of the source.
 */
public class AudioExtractor {
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Reads the source through its content Uri and writes to an open file descriptor (API 26+).
     */
    public static void extract(Uri srcUri, FileDescriptor dstFd, int startMs, int endMs, boolean useAudio, boolean useVideo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(App.getInstance(), srcUri, null);
            // The muxer is made inside the extractor's try, so the extractor is released even when
            // this constructor throws.
            MediaMuxer muxer = new MediaMuxer(dstFd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            try {
                copyTracks(extractor, muxer, startMs, endMs, useAudio, useVideo);
            } finally {
                muxer.release();
            }
        } finally {
            extractor.release();
        }
    }

    /**
     * Reads the source file at srcPath and writes the file at dstPath.
     */
    public static void extractToFile(String srcPath, String dstPath, int startMs, int endMs, boolean useAudio, boolean useVideo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(srcPath);
            MediaMuxer muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            try {
                copyTracks(extractor, muxer, startMs, endMs, useAudio, useVideo);
            } finally {
                muxer.release();
            }
        } finally {
            extractor.release();
        }
    }

    private static void copyTracks(MediaExtractor extractor, MediaMuxer muxer, int startMs, int endMs, boolean useAudio, boolean useVideo) {
        // source track index -> muxer track index
        HashMap<Integer, Integer> indexMap = new HashMap<>();
        // -1 until a selected track states KEY_MAX_INPUT_SIZE. The largest one sizes the single
        // buffer that samples of all selected tracks pass through.
        int bufferSize = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Tracks matching neither flag are not selected, so their samples are never read and
            // need no entry in indexMap.
            if ((useAudio && mime.startsWith("audio/")) || (useVideo && mime.startsWith("video/"))) {
                extractor.selectTrack(i);
                indexMap.put(i, muxer.addTrack(format));
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
        }
        if (bufferSize < 0) {
            bufferSize = DEFAULT_BUFFER_SIZE;
        }
        if (startMs >= 0) {
            // Moves to the closest sync sample, which can be a little before or after startMs; ms
            // are turned into µs.
            extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }

        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Tracks must all be added before start(); the loop above adds them.
        muxer.start();
        while (true) {
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            // A negative size means the selected tracks have no samples left.
            if (info.size < 0) {
                break;
            }
            info.presentationTimeUs = extractor.getSampleTime();
            // The first sample past endMs ends the copy for every track, not only its own.
            if (endMs >= 0 && info.presentationTimeUs > endMs * 1000L) {
                break;
            }
            // MediaExtractor.SAMPLE_FLAG_SYNC has the value of MediaCodec.BUFFER_FLAG_KEY_FRAME
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(indexMap.get(extractor.getSampleTrackIndex()), buffer, info);
            extractor.advance();
        }
        muxer.stop();
    }
}
