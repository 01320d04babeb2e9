package com.teltano.loochadroid.http.download;

import java.io.File;
import java.io.Serializable;
import java.util.UUID;

/**
 * One downloaded piece of a file: the bytes from start on, kept in a file of their own. The limit
 * is how many bytes the piece may take before the next piece (or the end of the file) begins.
 */
public class Segment implements Comparable<Segment>, Serializable {
    private static final long serialVersionUID = 4160839124367521863L;

    private long start;
    private long length;
    private long limit = Long.MAX_VALUE;
    private String path;

    public Segment(long start) {
        this.start = start;
        this.path = new File(System.getProperty("java.io.tmpdir"), "segment-" + UUID.randomUUID() + ".part").getAbsolutePath();
    }

    public long getStart() {
        return start;
    }

    public long getLength() {
        return length;
    }

    public void addLength(int bytes) {
        length += bytes;
    }

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isComplete() {
        return length >= limit;
    }

    /**
     * A piece is usable while its file holds exactly the bytes counted for it.
     */
    public boolean isValid() {
        File file = new File(path);
        return file.exists() ? file.length() == length : length == 0;
    }

    /**
     * @return true when every byte of other is in this piece too
     */
    public boolean covers(Segment other) {
        return start <= other.start && start + length >= other.start + other.length;
    }

    public void delete() {
        new File(path).delete();
    }

    @Override
    public int compareTo(Segment other) {
        return start < other.start ? -1 : (start == other.start ? 0 : 1);
    }

    @Override
    public String toString() {
        return start + "+" + length + "/" + limit;
    }
}
