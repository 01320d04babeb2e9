/*
 * Holds one cached news record made of two parallel slots, marked by the suffixes 1 and 2. Each
 * slot has an info id, title, content, summary, image, add time and two int width/height pairs.
 * Besides the slots, the record carries sequence, type, flag, id and disabled values, all kept as
 * strings. id and disabled are readable only through the ServerEntity methods; nothing in this
 * class assigns them.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.io.Serializable;

public class CacheNewsContent implements ServerEntity<String>, Serializable {
	/**
	 * id and disabled have getters but no setters here, so this class itself never changes them
	 * after construction.
	 */
	private String id;
	private String sequence;
	private String type;
	private String flag;
	private String disabled;

	/**
	 * The fields ending in 1 describe the first item and those ending in 2 describe the second.
	 * Each slot is read and written on its own, with no link between the two.
	 */
	private String infoId1;
	private String title1;
	private String content1;
	private String summary1;
	private String image1;
	private String addTime1;
	/**
	 * mWidth1/mHeight1 and sWidth1/sHeight1 are two separate width-height pairs for the first
	 * item. As primitive ints they read 0 when never set.
	 */
	private int mWidth1;
	private int mHeight1;
	private int sWidth1;
	private int sHeight1;

	private String infoId2;
	private String title2;
	private String content2;
	private String summary2;
	private String image2;
	private String addTime2;
	/**
	 * The second item's two width-height pairs, which also default to 0.
	 */
	private int mWidth2;
	private int mHeight2;
	private int sWidth2;
	private int sHeight2;

	/**
	 * sequence is held as a string, so any ordering by it compares text unless the caller converts
	 * it first.
	 */
	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getInfoId1() {
		return infoId1;
	}

	public void setInfoId1(String infoId1) {
		this.infoId1 = infoId1;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getSummary1() {
		return summary1;
	}

	public void setSummary1(String summary1) {
		this.summary1 = summary1;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getAddTime1() {
		return addTime1;
	}

	public void setAddTime1(String addTime1) {
		this.addTime1 = addTime1;
	}

	public int getmWidth1() {
		return mWidth1;
	}

	public void setmWidth1(int mWidth1) {
		this.mWidth1 = mWidth1;
	}

	public int getmHeight1() {
		return mHeight1;
	}

	public void setmHeight1(int mHeight1) {
		this.mHeight1 = mHeight1;
	}

	public int getsWidth1() {
		return sWidth1;
	}

	public void setsWidth1(int sWidth1) {
		this.sWidth1 = sWidth1;
	}

	public int getsHeight1() {
		return sHeight1;
	}

	public void setsHeight1(int sHeight1) {
		this.sHeight1 = sHeight1;
	}

	public String getInfoId2() {
		return infoId2;
	}

	public void setInfoId2(String infoId2) {
		this.infoId2 = infoId2;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getSummary2() {
		return summary2;
	}

	public void setSummary2(String summary2) {
		this.summary2 = summary2;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getAddTime2() {
		return addTime2;
	}

	public void setAddTime2(String addTime2) {
		this.addTime2 = addTime2;
	}

	public int getmWidth2() {
		return mWidth2;
	}

	public void setmWidth2(int mWidth2) {
		this.mWidth2 = mWidth2;
	}

	public int getmHeight2() {
		return mHeight2;
	}

	public void setmHeight2(int mHeight2) {
		this.mHeight2 = mHeight2;
	}

	public int getsWidth2() {
		return sWidth2;
	}

	public void setsWidth2(int sWidth2) {
		this.sWidth2 = sWidth2;
	}

	public int getsHeight2() {
		return sHeight2;
	}

	public void setsHeight2(int sHeight2) {
		this.sHeight2 = sHeight2;
	}

	@Override
	public String getDisabled() {
		return disabled;
	}

	@Override
	public String getId() {
		return id;
	}
}
