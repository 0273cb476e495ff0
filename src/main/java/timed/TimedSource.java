/*
 * Holds a Content stamped with a time, plus its Header and Footer, and tells whether it is older
 * than a given time.
 */
package timed;

public class TimedSource implements Sources {
    public final Footer footer;
    public final Header header;
    public final long timestamp;
    public final Content content;

    public TimedSource(long timestamp, Content content, Footer footer, Header header, int i, int i2) {
        this.timestamp = timestamp;
        this.content = content;
        this.footer = footer;
        this.header = header;
    }

    @Override
    public Header getFirst() {
        return this.header;
    }

    @Override
    public Footer getHeader() {
        return this.footer;
    }

    public Content getContent() {
        return this.content;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * True only when the timestamp is strictly earlier than j2: timestamp 100 with j2 100 is not
     * expired, but with j2 101 it is.
     */
    public boolean isExpired(long j2) {
        return this.timestamp < j2;
    }
}
