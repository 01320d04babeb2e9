/*
 * Keeps a partly downloaded resource as a set of segment files, tracked by a SegmentSet that is
 * serialized to the path given to the constructor, and lets readers stream it while a writer fills
 * it. The writer calls startAt to pick or create the segment that covers an offset, then write to
 * append bytes to that segment's file; finishDownload renames the single complete segment to the
 * target file. StorageInputStream readers wait on the shared condition until the byte at their
 * position has been written to some segment. Segments, currentSegment, output and streams are all
 * guarded by the one ReentrantLock.
 */
package com.teltano.loochadroid.http.download;

import com.teltano.loochadroid.model.Serialize;
import com.teltano.loochadroid.utils.CacheAwareFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadFile {

	final static String TAG = DownloadFile.class.getSimpleName();	
	
	private File file;
	/**
	 * Segments of this download, reloaded from the state file when it parses, otherwise an empty
	 * set whose total length is -1 (unknown).
	 */
	SegmentSet segments;
	/**
	 * Segment that write appends to; it is null until startAt runs, and getEndOffset, getLimit,
	 * write, isCurrentDone and expandTotal dereference it without a check.
	 */
	Segment currentSegment = null;
	final ReentrantLock lock = new ReentrantLock();
	/**
	 * Signalled when data, lengths, segments or streams change, so blocked readers check their
	 * position again.
	 */
	Condition condition;
	long startOffset = 0;
	
	/**
	 * Append-mode stream on currentSegment's file; each startAt replaces it and finishDownload
	 * closes it.
	 */
	private FileOutputStream output = null;
	List<StorageInputStream> streams = new ArrayList<StorageInputStream>();

	/**
	 * Construct a download
	 * @param filePath
	 */
	public DownloadFile(String filePath) {
		// The state file holds the serialized SegmentSet; if it is missing or unreadable,
		// loadSegments deletes it and the download starts with no segments.
		this.file = new File(filePath);
		try {
			segments = loadSegments(filePath);
		} catch (Exception e) {
			segments = new SegmentSet(-1);
		}
		this.condition = lock.newCondition();
	}
	
	/**
	 * Tolerance in bytes: startAt reuses a segment when the offset is less than 8192 past its end,
	 * and findNextGap lets a reader run this far ahead of the writing end before the download is
	 * moved.
	 */
	final static int BLOCK_SIZE = 8192;
	
	/**
	 * Closes each reader's file handle and clears its segment, so the next read looks the segment
	 * up again; needed after segments are dropped, merged or renamed.
	 */
	private void resetStreams() {
		for (StorageInputStream is : streams) {
			is.releaseFile();
		}
	}
	
	/**
	 * Closes the current output, drops invalid and covered segments, then picks the last segment
	 * that starts at or before offset and ends less than BLOCK_SIZE before it; otherwise a new
	 * segment starting at offset is added.
	 */
	public void startAt(long offset) throws IOException {
		lock.lock();
		startOffset = offset;
		try {
			lock.lock();
			try {
	            if (this.output != null) {
	            	try {
	            		this.output.close();
	            	} catch (IOException e) {
	            		e.printStackTrace();
	            	}
	                this.output = null;
	            }
	            this.currentSegment = null;
			} finally {
				lock.unlock();
			}
            try {
            	// Reconciling first keeps stale or overlapping segments from being chosen, and
            	// resetStreams makes readers drop handles on files that reconciliation may have
            	// deleted.
            	segments.reconcileDropping();
            	resetStreams();
            } catch (IOException e) {
            	e.printStackTrace();
            }
            Iterator<Segment> segmentIt = segments.iterator();
            while (segmentIt.hasNext()) {
            	Segment segment = segmentIt.next();
                if (offset < segment.getStart()) {
                    break;
                }
                // Example: segments 0+1000 and 5000+200; offset 8000 < 5000+200+8192 picks the
                // segment at 5000, and writing then goes on at 5200, not at 8000, while offset
                // 20000 matches none and gets a new segment.
                if (offset < segment.getStart() + segment.getLength() + BLOCK_SIZE) {
                	// For good measure, allow up to a block more than the segment size 
                    this.currentSegment = segment;
                }
            }
            if (this.currentSegment == null) {
                this.currentSegment = new Segment(offset);
                this.segments.addSegment(this.currentSegment);
                // reconcile (not reconcileDropping) keeps the new, still empty segment and sets
                // its limit against its neighbours.
                this.segments.reconcile();
            }
            // Missing directories and the empty file are created so the append stream can open.
            File outputFile = new CacheAwareFile(this.currentSegment.getPath());
            if (!outputFile.exists()){
            	File parentFile = outputFile.getParentFile();
            	if(!parentFile.exists()){
            		parentFile.mkdirs();
            	}
            	outputFile.createNewFile();
            }             
            // Append mode makes writing resume at the end of the segment's bytes already on disk.
            this.output = new FileOutputStream(outputFile, true);
		} finally {
			// The segment table is saved and readers woken even when choosing or opening the
			// segment failed.
			persist();
			condition.signalAll();
			if (this.currentSegment != null) {
			} else {
			}
			lock.unlock();
        }
    }
	
	public long getEndOffset() {
		// End of the bytes written so far into the current segment.
		return currentSegment.getStart() + currentSegment.getLength();
	}
	
	public long getLimit() {
		// Most bytes the current segment may hold, as set by reconciliation: up to the next
		// segment's start or the total length.
		return currentSegment.getLimit();
	}
	
	/**
	 * Read download status from disk.
	 * @param file
	 */
	private SegmentSet loadSegments(String file) throws Exception {
		File f = new File(file);
		try {
			// If the file does not deserialize or reconcile, it is deleted before the exception is
			// rethrown, so the next construction starts fresh.
			SegmentSet returnSegments = (SegmentSet)Serialize.toObject(f, SegmentSet.class);
			returnSegments.reconcileDropping();
			return returnSegments;
		} catch (Exception e) {
			f.delete();
			throw e;
		}
	}
	
	/**
	 * Writes the segment table to the state file, and does nothing once finishDownload has set
	 * file to null. If writing fails, all segments and their files are dropped, the state file
	 * deleted, readers closed and woken, and the exception is not passed on.
	 */
	public void persist() throws IOException {
		lock.lock();
		try {
			if (file != null) {
				Serialize.writeTo(file, segments);
			}
		} catch (Exception e) {
			e.printStackTrace();
            lock.lock();
            try {
	            segments.clear();
	            file.delete();
	            closeStreams();
            } finally {
		        condition.signalAll();
	            lock.unlock();
            }
			return;
        } finally {
        	lock.unlock();
        }
	}
	
    public void setTotalLength(long total) {
        segments.setTotalLength(total);
    }

    public long getTotalLength() {
        return segments.getTotalLength();
    }

    /**
     * Succeeds only when reconciliation leaves exactly one segment holding the full total length;
     * otherwise it throws and the segments stay in place. The segment file is renamed to
     * targetFile, the state file removed and file set to null so that later persist calls are
     * no-ops, and readers reopen from the new path.
     */
    public void finishDownload(File targetFile) throws IOException
    {
        lock.lock();
        try {
            if (output != null) {
                output.flush();
                output.close();
                output = null;
            }

            segments.reconcileDropping();

            // For example, total 5000 held in two segments 0+3000 and 3000+2000 still throws,
            // because reconciliation does not join adjacent segments.
            if ((segments.size() != 1) || (segments.getDownloaded() != (segments.getTotalLength()))) {
                throw new IOException();
            }

            currentSegment = segments.firstSegment();
            if (!new File(currentSegment.getPath()).renameTo(targetFile)) {
                throw new IOException();
            }
            currentSegment.setPath(targetFile.getAbsolutePath());
            try {
                if (file != null) {
                    file.delete();
                }
            } catch (Exception e) {
            }
            file = null;
            resetStreams();
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }
    
    public void write(byte[] data, int off, int len) throws IOException {
        lock.lock();
        try {
            // Only the room left under the segment's limit is written and the rest of len is
            // dropped without notice; with limit 1000, length 900 and len 300, 100 bytes are
            // written.
            int bytes = (int) Math.min(len, currentSegment.getLimit() - currentSegment.getLength());
            if (bytes > 0) {
                output.write(data, off, bytes);
                output.flush();
                // The length grows only after the bytes are flushed, so a reader that sees the new
                // length can read them from the file.
                currentSegment.addLength(bytes);
                condition.signalAll();
                segments.addDownloaded(bytes);
            }
            
        } finally {
            lock.unlock();
        }
    }

    public boolean isComplete() {
        lock.lock();
        try {
            // True only when the total length is known and the downloaded count equals it.
            return segments.isComplete();
        } finally {
            lock.unlock();
        }
    }
    
    public boolean isCurrentDone(){
    	lock.lock();
    	try{
    		return currentSegment.isComplete();
    	}finally{
    		lock.unlock();
    	}
    }

    public long getDownloaded() {
        lock.lock();
        try {
            return segments.getDownloaded();
        } finally {
            lock.unlock();
        }
    }

    public void closeStreams() throws IOException
    {
        lock.lock();
        try {
            // close() removes the stream from the list, so iterate over a copy
            List<StorageInputStream> copy = new ArrayList<StorageInputStream>(streams);
            for (StorageInputStream is : copy) {
                try {
                    is.close();
                } catch (IOException IOe) {
                    IOe.printStackTrace();
                }
            }
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Acts only while the total length is unknown: length is counted from the current segment's
     * start. Segment at 4000 and length 6000 give total 10000 and cap the segment's limit at 6000.
     */
    public void expandTotal(long length) {
        lock.lock();
        try {
            if (getTotalLength() < 0) {
                segments.setTotalLength(currentSegment.getStart() + length);
                currentSegment.setLimit(Math.min(currentSegment.getLimit(), length));
            }
        } finally {
            condition.signalAll();
            lock.unlock();
        }
    }

	/**
	 * Number of open input streams.
	 */
	public int getStreamCount() {
		return streams.size();
	}

	/**
	 * Find the position of a stream waiting for data that is not being downloaded.
	 * @return that position, or -1 if there is none
	 */
	private long findNextGap() throws IOException {
		// Returns the first reader position that the current download will not reach soon: a
		// reader with no segment, one in an incomplete segment other than currentSegment, or one
		// more than BLOCK_SIZE past the writing end. The scan ends with -1 at the first reader
		// inside the incomplete current segment within that range. locateSegment may open a file
		// handle for each reader it visits, and while the total length is -1 it finds no segment,
		// so the first reader without one is returned.
		for (int ii = 0; ii < getStreamCount(); ++ii) {
			StorageInputStream is = streams.get(ii);
			is.locateSegment();
			if (is.segment == null) {
				// past end of file
				return is.position;
			}
			if (is.segment.isComplete()) {
				// not a gap or past complete data
				continue;
			}
			if (currentSegment == null) {
				// No open segment!
				return is.position;
			}
			if (is.segment != currentSegment) {
				// Is incomplete data outside our currently downloading segment
				return is.position;
			}
			if (is.position > getEndOffset() + BLOCK_SIZE) {
				// Segment being downloaded is more than a block behind current reader position
				return is.position;
			}
			if (!currentSegment.isComplete()) {
				// Try waiting for reader to catch up
				return -1;
			}
		}
		// All streams are within next block of partial data 
		return -1;
	}
	
	/**
	 * Start download at the next gap after the current location (if any)
	 * @throws IOException 
	 */
	public void seekToNextGap() throws IOException {
		lock.lock();
		try {
			// With no gap, -1 becomes 0 and the download restarts from the segment covering offset
			// 0, or a new one there.
			startAt(Math.max(findNextGap(), 0L));
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Moves the download only when a gap exists; otherwise it returns false and leaves the current
	 * segment and output as they are.
	 */
	public boolean trySeekToNextGap() throws IOException {
		lock.lock();
		try {
			long pos = findNextGap();
			if (pos < 0) {
				return false;
			}
			startAt(pos);
			return true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Input stream reading the downloaded segments
	 *
	 */
	public class StorageInputStream extends InputStream {

        /**
         * Read handle on the segment's file, opened by locateSegment and closed by releaseFile;
         * null makes the next read look the segment up again.
         */
        RandomAccessFile file;
        DownloadFile owner;
        /**
         * Offset in the whole download of the next byte to read.
         */
        long position;
        Segment segment;
        private boolean closed;

        @Override
        public int read() throws IOException {
        	byte buf[] = new byte[1];
        	if (read(buf, 0, buf.length) < 0) {
        		return -1;
        	}
        	// Masking keeps byte 0xFF as 255, so it cannot be taken for -1, end of stream.
        	return buf[0] & 0xff;
        }
        
        @Override
        public int available() throws IOException {
            // Waits until the total length is known and above 0, then reports every remaining byte
            // up to that total, downloaded or not, cast to int.
            owner.lock.lock();
            try{
	        	while(owner.getTotalLength() <= 0){
	        		if(closed){
	        			throw new IOException("closed");
	        		}
	        		
	        		try{
	        			owner.condition.await();
	        		}catch(InterruptedException e){
	        			throw new IOException(e.toString());
	        		}
	        	}
	        	
	        	return (int) (owner.getTotalLength() - position);
            } finally {
                owner.lock.unlock();
            }
        }

        @Override
        public void close() throws IOException {
        	owner.lock.lock();
        	try {
	        	if (!closed) {
	        		closed = true;
	        		releaseFile();
	        	}
        	} finally {
        		// Removing and signalling run even if already closed; a read waiting on this
        		// stream wakes, sees closed and throws.
        		owner.streams.remove(this);
        		owner.condition.signalAll();
        		owner.lock.unlock();
        	}
        }
        
        @Override
        public boolean markSupported() {
        	return false;
        }

        @Override
        public int read(byte[] buffer) throws IOException {
        	// Loops until the buffer is full; returns the count read before end of stream, or the
        	// first result (-1 or 0) if nothing was read. A 100-byte buffer that gets 60, then -1,
        	// returns 60.
        	int ii = 0;
        	while (ii < buffer.length) {
        		int ret = read(buffer, ii, buffer.length - ii);
        		if (ret > 0) {
        			ii += ret;
        			continue;
        		} else {
        			if (ii == 0)
        				ii = ret;
        			break;
        		}
        	}
        	return ii;
        }
        
        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        	// Waits on the shared condition until syncFilePointer places the file at the position,
        	// then reads from that segment file and may return fewer bytes than asked. End of
        	// stream is only seen once the total length is above 0; an interrupt returns -1.
        	owner.lock.lock();
         	try {
            	try {
          			// Reading past end of file?
       				if (owner.getTotalLength() > 0 && position >= owner.getTotalLength()) {
       					return -1;
       				}
	            	while (!syncFilePointer()) {
	            		if (closed) {
	            			throw new IOException("closed");
	            		}
	            		owner.condition.await();
	            	}
	            	int ret = file.read(buffer, byteOffset, byteCount);
	            	if(ret > 0){
	            		position += ret;
	            	}
	            	return ret;
            	} catch(InterruptedException e) {
            		e.printStackTrace();
            		return -1;
                }
            } finally {
            	owner.lock.unlock();
            }
        }

        /**
         * True when position lies inside the written part of a segment and the file pointer sits
         * there. Segment start 1000, length 500 and position 1200 seek the file to 200.
         */
        private boolean syncFilePointer() throws IOException {
        	locateSegment();
        	if (file == null || segment == null) {
        		return false;
        	}
            // Position required relative to segment
        	long save = position - segment.getStart();
        	// At the end of a complete segment the handle is dropped and the lookup repeated, so
        	// reading can go on into the next segment.
        	if (segment.getLength() <= save && segment.isComplete()) {
        		releaseFile();
        		locateSegment();
        		if (file == null || segment == null) {
        			return false;
        		}
        		save = position - segment.getStart();
        	}
        	if (segment.getLength() > save) {
	            if (file.getFilePointer() == save) {
	                return true;
	            }
	            file.seek(save);
	            return file.getFilePointer() == save;
        	}
        	return false;
        }
        
        @Override
        public void reset() throws IOException {
        	seek(0);
        }
        
		@Override
		public long skip(long n) throws IOException {
	        owner.lock.lock();
	        try {
	        	// Negative n skips nothing; otherwise n is reported as skipped even past the data,
	        	// since seek does no check.
	        	if (n < 0) {
	        		n = 0;
	        	} else {
	        		seek(position + n);
	        	}
			} finally {
	            owner.lock.unlock();
			}
			return n;
		}
        
        public void seek(long position) throws IOException {
        	owner.lock.lock();
        	try {
        		// Only moves the position and drops the handle; whether the data exists is checked
        		// on the next read.
        		releaseFile();
        		this.position = position;
        		locateSegment();
        	} finally {
        		owner.lock.unlock();
        	}
        }

		void releaseFile() {
			if (this.file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.file = null;
			}
	        // The segment is cleared even with no open file, so locateSegment runs again next
	        // time.
	        this.segment = null;
		}
        
		void locateSegment() throws FileNotFoundException {
	        // Does nothing while a file and a segment are held. Otherwise it takes the last
	        // segment whose start is at or before position and whose start plus limit is at or
	        // beyond it, so a match can lie past the written bytes and syncFilePointer then waits.
	        if (this.file == null|| this.segment == null) {
			    // This includes every position while the total length is -1.
			    if (position >= owner.segments.getTotalLength()) {
			    	// Past end of file
			        return;
			    }
		        for (Iterator<Segment> it = owner.segments.iterator(); it.hasNext(); ) {
		        	Segment segment = it.next();
		            if (position < segment.getStart()) {
		                break;
		            }
		            if (position >= segment.getStart()
		                    && position <= segment.getStart() + segment.getLimit()) {
		                this.segment = segment;
		            }
		        }
		        if (segment != null) {
		        	this.file = new RandomAccessFile(segment.getPath(), "r");
		        }
			}
		}

		
	}
}
