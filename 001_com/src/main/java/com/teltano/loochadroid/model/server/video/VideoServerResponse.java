/*
 * Holds the payload of a video-related server reply as Jackson reads it, with six slots: channel
 * list, single channel, video list, schedule list, single video and single schedule. It extends
 * the shared base response. JSON fields with no matching property are skipped instead of failing
 * the read. Any slot missing from the JSON stays null, so callers check the one they expect.
 */
package com.teltano.loochadroid.model.server.video;

import com.teltano.loochadroid.model.server.BaseServerResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class VideoServerResponse extends BaseServerResponse{
	private static final long serialVersionUID = -4165024856215997666L;
	
	private ChannelList channelList ;
	
	private Channel channel ;
	
	private VideoList videoList ;
	
	private ScheduleList scheduleList ;
	
	private Video video ;
	
	private Schedule schedule ;
	
	public ChannelList getChannelList() {
		return channelList;
	}
	
	public ScheduleList getScheduleList() {
		return scheduleList;
	}
	
	public Channel getChannel() {
		return channel;
	}
	
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	
	public VideoList getVideoList() {
		return videoList;
	}

	public void setChannelList(ChannelList channelList) {
		this.channelList = channelList;
	}

	public void setScheduleList(ScheduleList scheduleList) {
		this.scheduleList = scheduleList;
	}

	public void setVideoList(VideoList videoList) {
		this.videoList = videoList;
	}


	public Video getVideo() {
		return video;
	}
	

	public void setVideo(Video video) {
		this.video = video;
	}

	public Schedule getSchedule() {
		return schedule;
	}


	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}
	
	
}
