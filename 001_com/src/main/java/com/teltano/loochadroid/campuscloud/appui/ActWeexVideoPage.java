package com.teltano.loochadroid.campuscloud.appui;

/**
 * The weex page of a video's play detail (playDetail.js). ActWeexPage hands such pages over to
 * this screen, so that the video page is a screen of its own beside the weex page it came from.
 */
public class ActWeexVideoPage extends ActWeexPage {
}
