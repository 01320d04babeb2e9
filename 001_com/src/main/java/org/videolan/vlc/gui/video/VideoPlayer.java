/*
 * Plays one media location through a LibVLC instance at a selectable resolution. It remembers the
 * media index that LibVLC returns for each resolution, so a later play reuses it instead of
 * reading the media again. pause records a resume position and stops playback. onPause and
 * onResume share the doResume flag, so each pause leads to at most one replay. Changing the
 * resolution pauses, drops every saved index and then resumes, so the new location is read fresh.
 */
package org.videolan.vlc.gui.video;

import com.teltano.loochadroid.utils.Logger;

import java.util.HashMap;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

public class VideoPlayer {
	
	public static final String TAG="VideoPlayer";

    public enum Resolution {
        /**
         * The index is the key into the saved-index map, so each value needs a distinct index;
         * desc is the suffix or folder name used to build the location.
         */
        NONE(3, ""), LOW(0, "low"), MED(1, "med"), HIGH(2, "high");

        private int index;
        private String desc;

        Resolution(int index, String desc){
            this.index = index;
            this.desc = desc;
        }

        private String getDesc(){
            return desc;
        }

        public int getIndex(){
            return index;
        }
    }
	
    private LibVLC mLibVLC;
    private String mLocation;
    /**
     * Maps a Resolution index to the media index that LibVLC returned from readMedia.
     */
    private HashMap<Integer, Integer> resSavedIndexPosition=new HashMap<Integer, Integer>();

    /**
     * Holds the enum name, which currentResolution turns back into a Resolution with valueOf.
     */
    private String currentResolution=Resolution.NONE.toString();

    /**
     * A value of -1 means there is no resume position; play only seeks when the value is positive.
     */
    private long resumeTime=-1;
    private boolean doResume=false;

    public VideoPlayer() {
        try {
            mLibVLC = Util.getLibVlcInstance();
        } catch (LibVlcException e) {
            Logger.error(TAG, "LibVLC initialisation failed");
        }
    }

    public VideoPlayer(String location) {
        this();
        mLocation = location;
    }
    public void onDestroy(){
        if(mLibVLC != null){
            onPause();
            closeAll();
        }
    }

    /**
     * Removes each saved index from LibVLC and empties the map, so the next play reads the media
     * again.
     */
    private void closeAll() {
        if (!resSavedIndexPosition.isEmpty()) {
            for(int i : resSavedIndexPosition.values()){
                mLibVLC.removeIndex(i);
            }
            resSavedIndexPosition.clear();
        }
    }

    public void play(){
        final Resolution resolution = currentResolution();

        // Save the item :
        final Integer savedIndexPosition = resSavedIndexPosition.get(currentResolution().getIndex());
        // The first play at a resolution reads the media; a negative index means the read failed,
        // so nothing is saved and no seek happens.
        if (savedIndexPosition == null) {
            final Integer index = mLibVLC.readMedia(getResolutionLocation(), false);
            if (index < 0) return;
            resSavedIndexPosition.put(resolution.getIndex(), index);
        } else {
            mLibVLC.playIndex(savedIndexPosition);
        }
        // The seek comes after playback starts; a resume time of 0 also skips the seek, so
        // playback starts from the beginning.
        if (resumeTime > 0) {
            mLibVLC.setTime(resumeTime);
        }
    }

    private Resolution currentResolution(){
        return Resolution.valueOf(currentResolution);
    }

    public boolean pause(){
        boolean doResume;
        if (mLibVLC.isPlaying()) {
                // Resume 5 seconds earlier, or from the start when close to the end
                resumeTime = mLibVLC.getTime();
                // For a time of 60000 ms and a length of 120000 ms, the resume time is 55000; at
                // 117000 ms only 3000 ms remain, so it becomes 0.
                resumeTime = mLibVLC.getLength() - resumeTime < 5000L ? 0 : resumeTime - 5000L;
                mLibVLC.stop();
                doResume = true;
        } else {
            resumeTime = -1;
            doResume = false;
        }
        return doResume;
    }

    public void onPause(){
        // The guard keeps a repeated onPause from resetting resumeTime to -1 once playback has
        // already stopped.
        if (!doResume) {
           doResume = pause();
        }
    }

    public void onResume(){
        if (doResume) {
            doResume = false;
            play();
        }
    }

    public void stop(){
        resumeTime = -1;
        mLibVLC.stop();
    }

    public void setResolution(Resolution resolution){
        // Comparing by name means setting the same resolution again does nothing.
        if (!currentResolution.equals(resolution.toString())) {
            currentResolution=resolution.toString();
            onPause();
            closeAll();
            onResume();
        }
    }

    public Resolution getResolution(){
        return currentResolution();
    }

    public String getLocation(){
        return mLocation;
    }

    private String getResolutionLocation(){
        final Resolution resolution = currentResolution();
        String location;
        switch (resolution){
            case NONE: location = mLocation; break;
            default:
                // For example, "a.flv" at HIGH becomes "a.flv.high", and ".../index.m3u8" at LOW
                // becomes ".../low/index.m3u8"; any other location is used unchanged.
                if(mLocation.endsWith(".flv")) {
                    location = mLocation + "." + resolution.getDesc();
                }else if(mLocation.endsWith("index.m3u8")) {
                    location = mLocation.replace("index.m3u8",resolution.getDesc()+"/index.m3u8");
                }else{
                    location = mLocation;
                }
                break;
        }
        return location;
    }
}
