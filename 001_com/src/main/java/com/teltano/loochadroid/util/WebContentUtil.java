/*
 * Rewrites HTML article content for display in a WebView: image, video and audio tags are resized
 * to fit a stored maximum page width and given onclick hooks into a window.mobile_Android
 * JavaScript bridge, and paragraph and body padding are injected. imageMaxWidth is shared static
 * state loaded from and saved to preferences, and every size calculation uses it minus twice
 * horizontalPadding. openLink handles links that do not start with "http".
 */
package com.teltano.loochadroid.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebContentUtil {

	public static Integer imageMaxWidth = 320;
	public static int horizontalPadding = 10;
	/**
	 * Call before processing content so the static width matches the saved value; 320 is used when
	 * nothing is stored.
	 */
	public static void loadImageMaxWidth(){
		imageMaxWidth = ApplicationUtil.getInt(LoochaApplication.getInstance(),"key_web_img_width","loocha_preference.xml", 320);
	}
	public static boolean saveImageMaxWidth(int maxWidth){
		boolean result = false;
		int cacheWidth = ApplicationUtil.getInt(LoochaApplication.getInstance(),"key_web_img_width","loocha_preference.xml", 320);
		// && binds tighter than ||, so the width is stored either when the saved one is still 320
		// and the new one is larger, or when both exceed 320 and the new one is smaller. Saved 320
		// with 400 stores 400; saved 400 with 360 stores 360; saved 400 with 500, or any value of
		// 320 or less, stores nothing.
		if(cacheWidth > 320 && maxWidth > 320 && maxWidth < cacheWidth || cacheWidth == 320 && maxWidth > 320){
			imageMaxWidth = maxWidth;
			ApplicationUtil.setInt(LoochaApplication.getInstance(),"key_web_img_width",maxWidth,"loocha_preference.xml");
			result = true;
		}
		return result;
	}

	/**
	 * 处理图片大小和路径
	 */
	public static Pair<String,String> processImages(String content){
		//处理图片，需要适配当前屏幕大小，截获有size=“”的标签
		StringBuilder imgStr = new StringBuilder();
		StringBuilder image = new StringBuilder();
		imgStr.append("(<").append("img").append("[^>]*>)");
		Pattern p = Pattern.compile(imgStr.toString());
		Matcher m = p.matcher(content);
		// m keeps scanning the original string, so reassigning content below does not disturb the
		// search. A tag without a size attribute is left untouched and its src is not collected.
		while (m.find()) {
			String imgTagStr = m.group();
			String newImgTagStr = null;
			p = Pattern.compile("size=\"(.+?)\"");
			Matcher imgMatcher = p.matcher(imgTagStr);
			if(imgMatcher.find()){
				String sizeStr = imgMatcher.group();
				sizeStr = sizeStr.substring(sizeStr.indexOf("\"") + 1,
						sizeStr.lastIndexOf("\""));
				String[] temp = sizeStr.split("x");
				String widthStr = temp[0];
				String heightStr = temp[1];
				int width = ConvertUtil.stringToInt(widthStr);
				int height = ConvertUtil.stringToInt(heightStr);
				int realWidth = width;
				int realHeight = height;
				// With the default width the limit is 320 - 2*10 = 300, so size="600x400" becomes
				// 300 by 200, keeping the aspect ratio; narrower images keep their own size. The
				// size value must contain an "x", otherwise temp[1] throws.
				if(width > imageMaxWidth - 2 * horizontalPadding){
					realWidth = imageMaxWidth - 2 * horizontalPadding;
					realHeight = (int) (height * realWidth * 1.0f / width);
				}
				//获取图片url
				String path = null;
				Matcher srcMatcher = Pattern.compile("src=\"(.+?)\"").matcher(
						imgTagStr);
				if (srcMatcher.find()) {
					String srcStr = srcMatcher.group();
					path = srcStr.substring(srcStr.indexOf("\"") + 1,
							srcStr.lastIndexOf("\""));
					image.append(";").append(path);
				}
				StringBuilder sb = new StringBuilder();
				sb.append("style=\"width:").append(realWidth).append("px").append(";height:").append(realHeight).append("px;display:block").append(";margin-left:auto").append(";margin-right:auto;\"");
				sb.append(" onclick=\"javascript:window.mobile_Android.manImage('").append(path).append("')\"");
				// Swaps the size attribute for the style and onclick; the replace() below then
				// changes every identical copy of the original tag in content.
				newImgTagStr = imgMatcher.replaceAll(sb.toString());
			}
			if (!TextUtils.isEmpty(newImgTagStr)) {
				content = content.replace(m.group(), newImgTagStr);
			}
		}
		if(image.length() > 0){
			// Removes the leading ";" so the second value of the pair is a plain ";"-separated
			// list of image sources, or empty.
			image = image.deleteCharAt(0);
		}
		return Pair.create(content, image.toString());
	}

	/**
	 * 处理视频音频标签
	 */
	public static String processVideoAndAudio(String content,boolean isVideo){
		StringBuilder videoStr = new StringBuilder();
		// .* is greedy and does not cross line breaks, so several tags on one line form a single
		// match from the first opening tag to the last closing tag.
		videoStr.append("(<").append(isVideo?"video":"audio").append(" .*</").append(isVideo ? "video" : "audio").append(">)");
		Pattern p = Pattern.compile(videoStr.toString());
		Matcher m = p.matcher(content);
		while(m.find()){
			String videoTagStr = m.group();
			String newVideoTagStr = null;
			p = Pattern.compile("size=\"(.+?)\"");
			Matcher videoMatcher = p.matcher(videoTagStr);
			int realHeight = 0;
			int realWidth = 0;
			if(videoMatcher.find()){
				String sizeStr = videoMatcher.group();
				sizeStr = sizeStr.substring(sizeStr.indexOf("\"") + 1,
						sizeStr.lastIndexOf("\""));
				String[] temp = sizeStr.split("x");
				String widthStr = temp[0];
				String heightStr = temp[1];
				int width = ConvertUtil.stringToInt(widthStr);
				int height = ConvertUtil.stringToInt(heightStr);
				realHeight = height;
				realWidth = width;
				if(width > imageMaxWidth - 2 * horizontalPadding){
					realWidth = imageMaxWidth - 2 * horizontalPadding;
					//当前宽度按照等比例缩放屏幕的宽度之后得到对应的高度
					realHeight = (int) (height * realWidth * 1.0f / width);
				}
				StringBuilder sb = new StringBuilder();
				sb.append("style=\"width:").append(realWidth).append("px").append(";height:").append(realHeight).append("px")
						.append(";margin-left:auto").append(";margin-right:auto\"");
				newVideoTagStr = videoMatcher.replaceAll(sb.toString());
			}
			//视频地址和缩略图地址
			String videoPath = null;
			Matcher srcMatcher = Pattern.compile("src=\"(.+?)\"").matcher(videoTagStr);
			if(srcMatcher.find()){
				videoPath = srcMatcher.group();
				videoPath = videoPath.substring(videoPath.indexOf("\"") + 1,videoPath.lastIndexOf("\""));
			}
			String thumbPath = null;
			Matcher imageMatcher = Pattern.compile("image=\"(.+?)\"").matcher(videoTagStr);
			if(imageMatcher.find()){
				thumbPath = imageMatcher.group();
				thumbPath = thumbPath.substring(thumbPath.indexOf("\"") + 1,thumbPath.lastIndexOf("\""));
			}
			//直接显示视频封面
			StringBuilder sb = new StringBuilder();
			sb.append("<img src='").append(thumbPath).append("'");
			if(isVideo){
				sb.append(" onclick=\"javascript:window.mobile_Android.playVideo('").append(videoPath).append("')\"");
			}else {
				sb.append(" onclick=\"javascript:window.mobile_Android.playMusic('").append(videoPath).append("')\"");
			}
			sb.append(" style=\"width:").append(realWidth).append("px").append(";height:").append(realHeight).append("px")
					.append(";display:block")
					.append(";margin-left:auto").append(";margin-right:auto;\"");
			sb.append("></img>");
			// The tag is replaced by the thumbnail img only when it had a size attribute;
			// otherwise it stays as it was.
			if (!TextUtils.isEmpty(newVideoTagStr)) {
				content = content.replace(m.group(), sb.toString());
			}
		}
		return content;
	}

	public static String addParagraphPadding(String content){
		String addHorizontalPadding = "<head>"+"<style>p{padding-left:"+horizontalPadding+"px;padding-right:"+horizontalPadding+"px;}</style>";
		// Every "<head>" is replaced; content without one is returned unchanged.
		return content.replace("<head>", addHorizontalPadding);
	}

	/**
	 * 给body添加顶部边距，按屏幕宽度和图片最大宽度换算
	 */
	public static String addBodyTopPadding(String content){
		// Converts a top bar height from screen pixels into page pixels by the ratio imageMaxWidth
		// / screen width. With a 1080-pixel screen and 141 from the 47 dp conversion, the bar is
		// 864 + 141 = 1005 and the padding 1005 / 1080 * 320, about 297.8.
		float topbarHeight = 256.0f * LoochaApplication.getScreenWidth() / 320.0f + ConvertUtil.convertDpToPixel(47.0f);
		float bodyTopPadding = topbarHeight/LoochaApplication.getScreenWidth()*imageMaxWidth;
		String addBodyTopPadding ="<script>document.getElementsByTagName(\"body\")[0].style.paddingTop = "+bodyTopPadding+" + \"px\";</script>";
		return content.replace("</body>", addBodyTopPadding+"</body>");
	}

	public static boolean openLink(String link) {
		boolean success = true;
		// Null and anything starting with "http", "https" included, return false. "wxlc" links go
		// to LoochaNavigation; any other link is started as an Intent from the application
		// context, which requires FLAG_ACTIVITY_NEW_TASK, and a thrown exception turns the result
		// into false.
		if (link != null && !link.startsWith("http")) {
			if(link.startsWith("wxlc")){
				LoochaNavigation.openWeexUrl(LoochaApplication.getInstance(),link);
			}else {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(link));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoochaApplication.getInstance().startActivity(intent);
                } catch (Exception e) {
                    success = false;
                }
            }
		} else {
			success = false;
		}
		return success;
	}
}
