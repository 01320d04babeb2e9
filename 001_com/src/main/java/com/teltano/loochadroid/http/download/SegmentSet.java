/*
 * Ordered set of download segments that keeps its contents in an inner TreeSet<Segment>,
 * overriding the common collection methods to delegate there, with the download's total length and
 * a running count of downloaded bytes. reconcile and reconcileDropping walk the segments in order,
 * delete any segment covered by the one before it (reconcileDropping also drops invalid ones),
 * recount downloaded, and set each segment's limit so it cannot grow into the next one or past the
 * total length.
 */
package com.teltano.loochadroid.http.download;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A segment list for download file
 */
public final class SegmentSet extends TreeSet {
	
	private static final long serialVersionUID = -4909797775428998217L;
	
	/**
	 * -1 means unknown.
	 */
	private long totalLength;
	private long downloaded = 0L;
	/**
	 * Backing store for every overridden method; no method here adds to the inherited set itself.
	 */
	private TreeSet<Segment> segments;
	
	@Override
	public boolean add(Object object) {
		return addSegment((Segment)object);
	}

	@Override
	public Object first() {
		return firstSegment();
	}

	@Override
	public Object last() {
		return lastSegment();
	}

	@Override
	public SortedSet subSet(Object fromElement, Object toElement) {
		return subSegments((Segment)fromElement, (Segment)toElement);
	}

	@Override
	public SortedSet tailSet(Object fromElement) {
		return tailSegments((Segment)fromElement);
	}

	public SegmentSet() {
		super();
		this.totalLength = -1L;
		segments = new TreeSet();
	}

	public SegmentSet(long totalLength) {
		super();
		this.totalLength = totalLength;
		segments = new TreeSet();
	}

	public boolean equals(Object object) {
		// Compares the inner set with the argument.
		return segments.equals(object);
	}

	public boolean removeAll(Collection collection) {
		return segments.removeAll(collection);
	}

	public boolean addSegment(Segment segment) {
		return segments.add(segment);
	}

	public boolean addAll(Collection collection) {
		return segments.addAll(collection);
	}

	public Comparator<? super Segment> comparator() {
		return segments.comparator();
	}

	public boolean containsAll(Collection collection) {
		return segments.containsAll(collection);
	}

	public boolean contains(Object object) {
		return segments.contains(object);
	}

	public Segment firstSegment() {
		return segments.first();
	}

	public boolean isEmpty() {
		return segments.isEmpty();
	}

	public Iterator<Segment> iterator() {
		return segments.iterator();
	}

	public Segment lastSegment() {
		return segments.last();
	}

	public boolean remove(Object object) {
		return segments.remove(object);
	}

	public int size() {
		return segments.size();
	}

	public SortedSet<Segment> subSegments(Segment fromElement, Segment toElement) {
		return segments.subSet(fromElement, toElement);
	}

	public SortedSet<Segment> tailSegments(Segment fromElement) {
		return segments.tailSet(fromElement);
	}

	public boolean retainAll(Collection collection) {
		return segments.retainAll(collection);
	}

	public Object[] toArray() {
		return segments.toArray();
	}

	public Object[] toArray(Object array[]) {
		return segments.toArray(array);
	}
	
	/**
	 * Dispose the bad segments
	 * Re-calculate the downloaded size and updates the segments' start and end.
	 * @return the new downloaded size 
	 * @throws IOException
	 */
	long reconcile() throws IOException {
		// Keeps segments that fail isValid; startAt calls this after adding a new segment.
		return reconcileSegments(true);
	}
	
	long reconcileDropping() throws IOException {
		return reconcileSegments(false);
	}
	
	/**
	 * Reconcile downloaded segments
	 * @param keepIncomplete whether to keep segments that fail the validity check
	 * @return the total bytes that were deemed downloaded 
	 * @throws IOException
	 */
    private long reconcileSegments(boolean keepIncomplete) throws IOException {
        // Example: total 10000 with segments 0+3000 and 5000+1000 gives limits 5000 and 5000 and
        // returns 4000. Any exception clears every segment and its file and returns 0.
        this.downloaded = 0;
        Segment lastSeg = null;
        try {
	        Iterator<Segment> it = iterator();
	        while (it.hasNext()) {
	            Segment seg = it.next();
	            // Dropped segments have their files deleted as well as their entries.
	            if (!keepIncomplete && !seg.isValid()) {
	                seg.delete();
	                it.remove();
	                continue;
	            }
	            if (lastSeg != null) {
	                // A segment covered by the one before it is deleted, and that earlier
	                // segment's limit is then set against the next segment that survives.
	                if (lastSeg.covers(seg)) {
	                    seg.delete();
	                    it.remove();
	                    continue;
	                }
	                downloaded += lastSeg.getLength();
	                lastSeg.setLimit(seg.getStart() - lastSeg.getStart());	// limit to the start of the next segment
	            }
	            lastSeg = seg;
	        }
	        if (lastSeg != null) {
	            downloaded += lastSeg.getLength();
	            if (getTotalLength() < 0) {
	            	// Want to read to EOF
	                lastSeg.setLimit(Long.MAX_VALUE);
	            } else {
	            	// Limit to the total length
	                lastSeg.setLimit(getTotalLength() - lastSeg.getStart());
	            }
	        }
        } catch(Exception e) {
        	e.printStackTrace();
        	clear();
        	return 0;
        }

        return downloaded;
    }

    @Override
    public void clear() {
    	// Deletes each segment's files before emptying the set; delete failures are ignored so the
    	// rest still go.
    	for (Iterator it = iterator(); it.hasNext(); ) {
    		Segment segment = (Segment)it.next();
    		try {
    			segment.delete();
    		} catch (Exception e) {
    		}
    	}
    	segments.clear();
    }
    
	public long getTotalLength() {
		return totalLength;
	}
	
	/**
	 * Is the download complete?
	 */
	public boolean isComplete() {
		// False while the total is -1, even if bytes were written.
		return totalLength >= 0 && downloaded == totalLength;
	}
	
	public long getDownloaded() {
		return downloaded;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}
	
	public void addDownloaded(int downloaded) {
		// Running count from write; the next reconciliation replaces it with the sum of segment
		// lengths.
		this.downloaded += downloaded;
	}

	public String toString() {
		// Output looks like "C0:<segment> C1:<segment> ", or "empty".
		if (size() <= 0) {
			return "empty";
		}
		StringBuilder sb = new StringBuilder();
		int ii = 0;
		for (Iterator it = iterator(); it.hasNext(); ) {
			Segment segment = (Segment)it.next();
			sb.append('C');
			sb.append(ii++);
			sb.append(':');
			sb.append(segment.toString());
			sb.append(' ');
		}
		return sb.toString();
	}

}
