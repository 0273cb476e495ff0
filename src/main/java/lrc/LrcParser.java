package lrc;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC lyrics: "[mm:ss.xx]text" lines, where a line may carry several time tags.
 * Tag-only lines such as [ar:...] or [ti:...] are metadata and are left out. A line without a
 * time tag keeps the time of the line before it.
 */
public class LrcParser {
    /**
     * Minutes, seconds, and an optional 1 to 3 digit fraction after "." or ":". For example,
     * [01:02.5] is 62500 ms.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");
    private static final Pattern TAG = Pattern.compile("^\\[[^\\]]*\\]");

    private final String[] lines;

    private LrcParser(String[] lines) {
        this.lines = lines;
    }

    /**
     * The lyric lines in time order, without their tags.
     */
    public String[] getLines() {
        return lines;
    }

    public static LrcParser parse(BufferedReader reader) throws IOException {
        final List<long[]> times = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        long lastTime = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            List<Long> lineTimes = new ArrayList<>();
            Matcher matcher = TIME_TAG.matcher(line);
            int end = 0;
            // Only tags packed at the start of the line count; a time tag later in the text stays
            // part of the text.
            while (matcher.find() && matcher.start() == end) {
                lineTimes.add(toMillis(matcher));
                end = matcher.end();
            }
            String text = line.substring(end);
            if (lineTimes.isEmpty()) {
                if (line.isEmpty() || TAG.matcher(line).find()) {
                    continue;
                }
                // Untimed text takes lastTime, so it sorts right after the line before it.
                lineTimes.add(lastTime);
            }
            for (Long time : lineTimes) {
                // Each tag adds the same text again: "[00:10][00:50]Hi" gives Hi at 10000 ms and
                // at 50000 ms.
                times.add(new long[]{time, texts.size()});
                texts.add(text.trim());
            }
            // With several tags, later untimed lines take the last one.
            lastTime = lineTimes.get(lineTimes.size() - 1);
        }
        // Stable sort by time; equal times keep the file order.
        Collections.sort(times, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]);
            }
        });
        String[] result = new String[times.size()];
        for (int i = 0; i < result.length; i++) {
            // The text is found by the insertion index stored beside each time.
            result[i] = texts.get((int) times.get(i)[1]);
        }
        return new LrcParser(result);
    }

    private static long toMillis(Matcher matcher) {
        long millis = (Long.parseLong(matcher.group(1)) * 60 + Long.parseLong(matcher.group(2))) * 1000;
        String fraction = matcher.group(3);
        if (fraction != null) {
            // ".5" is 500 ms, ".05" 50 ms, ".005" 5 ms.
            millis += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
        }
        return millis;
    }
}
