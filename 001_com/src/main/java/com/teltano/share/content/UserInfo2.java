/*
 * Builds a user profile (nickname, gender, avatar URL) from the JSON returned by one of four
 * social platforms' user-info calls. The constructor picks a parser by platform code, and each
 * parser maps that platform's field names and gender values onto 1 for male and 2 for female.
 * Every field is read in its own try block, so a missing field leaves only that field at its
 * default. A response that is not valid JSON, or an unknown platform code, leaves all three fields
 * at null or 0. For Renren, the avatar with the highest AvatarSize rank is chosen among those
 * listed.
 */
package com.teltano.share.content;

import com.teltano.loochadroid.utils.CommonTextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 {
	private String nickname;
	private int gender;
	private String avatarUrl;

	/**
	 * Ranks Renren avatar sizes from TINY (1) to LARGE (4) so that pickAvatar can keep the largest
	 * one.
	 */
	private enum AvatarSize {
		LARGE {
			@Override
			public int getRank() {
				return 4;
			}
		},
		MAIN {
			@Override
			public int getRank() {
				return 3;
			}
		},
		HEAD {
			@Override
			public int getRank() {
				return 2;
			}
		},
		TINY {
			@Override
			public int getRank() {
				return 1;
			}
		};

		public abstract int getRank();
	}

	// platform: 1 QQ, 2 Sina Weibo, 3 Renren, 7 WeChat
	public UserInfo2(int platform, String response) {
		// Exceptions from a parser are caught here, so construction never fails; the object simply
		// keeps whatever fields were set before the error.
		switch (platform) {
			case 1:
				try {
					parseQq(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					parseWeChat(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					parseSinaWeibo(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					parseRenren(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	private void parseWeChat(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		try {
			nickname = json.getString("nickname");
		} catch (JSONException e) {
		}
		try {
			String sex = json.getString("sex");
			if ("1".equals(sex)) {
				gender = 1;
			} else if ("2".equals(sex)) {
				gender = 2;
			} else {
				gender = 0;
			}
		} catch (JSONException e) {
		}
		try {
			avatarUrl = json.getString("headimgurl");
		} catch (JSONException e) {
		}
	}

	private void parseQq(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		try {
			nickname = json.getString("nickname");
		} catch (JSONException e) {
		}
		try {
			String sex = json.getString("gender");
			if ("男".equals(sex)) {
				gender = 1;
			} else if ("女".equals(sex)) {
				gender = 2;
			} else {
				gender = 1;
			}
		} catch (JSONException e) {
		}
		try {
			avatarUrl = json.getString("figureurl_qq_1");
		} catch (JSONException e) {
		}
	}

	private void parseSinaWeibo(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		try {
			nickname = json.getString("name");
		} catch (JSONException e) {
		}
		try {
			String sex = json.getString("gender");
			if ("m".equals(sex)) {
				gender = 1;
			} else if ("f".equals(sex)) {
				gender = 2;
			} else {
				gender = 0;
			}
		} catch (JSONException e) {
		}
		try {
			avatarUrl = json.getString("profile_image_url");
		} catch (JSONException e) {
		}
	}

	private void parseRenren(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// The profile sits under a "response" key whose value is parsed as a further JSON object.
		JSONObject res = new JSONObject(json.getString("response"));
		try {
			nickname = res.getString("name");
		} catch (JSONException e) {
		}
		try {
			JSONObject basicInformation = new JSONObject(res.getString("basicInformation"));
			String sex = basicInformation.getString("sex");
			if ("MALE".equals(sex)) {
				gender = 1;
			} else if ("FEMALE".equals(sex)) {
				gender = 2;
			} else {
				gender = 0;
			}
		} catch (JSONException e) {
		}
		try {
			JSONArray avatars = new JSONArray(res.getString("avatar"));
			AvatarSize bestAvatarSize = null;
			// Example: entries sized TINY, LARGE and HEAD leave avatarUrl at the LARGE URL,
			// because HEAD ranks below LARGE and is rejected.
			for (int i = 0; i < avatars.length(); i++) {
				JSONObject a = avatars.getJSONObject(i);
				bestAvatarSize = pickAvatar(a.getString("size"), a.getString("url"), bestAvatarSize);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Returns the best size seen so far, which the caller feeds back in on the next entry; entries
	 * with a blank URL are skipped.
	 */
	private AvatarSize pickAvatar(String avatarSize, String url, AvatarSize bestAvatarSize) {
		if (!CommonTextUtils.isBlank(url)) {
			AvatarSize curSize = parseAvatarSize(avatarSize);
			if (isBetter(curSize, bestAvatarSize)) {
				avatarUrl = url;
				bestAvatarSize = curSize;
			}
		}
		return bestAvatarSize;
	}


	public String getNickname() {
		return nickname;
	}

	/**
	 * 性别
	 *
	 * @return 1代表男，2代表女
	 */
	public int getGender() {
		// 0 is left when the sex field is missing or, for WeChat, Weibo and Renren, not one of the
		// recognised values.
		return gender;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * A null best means nothing has been chosen yet, so any candidate counts as better.
	 */
	public static boolean isBetter(AvatarSize a, AvatarSize b) {
		return b == null || a.getRank() > b.getRank();
	}

	/**
	 * Matches the exact enum names, so the comparison is case-sensitive; any other string gives
	 * null.
	 */
	public static AvatarSize parseAvatarSize(String avatarSize) {
		if (AvatarSize.LARGE.name().equals(avatarSize)) {
			return AvatarSize.LARGE;
		} else if (AvatarSize.MAIN.name().equals(avatarSize)) {
			return AvatarSize.MAIN;
		} else if (AvatarSize.HEAD.name().equals(avatarSize)) {
			return AvatarSize.HEAD;
		} else if (AvatarSize.TINY.name().equals(avatarSize)) {
			return AvatarSize.TINY;
		} else {
			return null;
		}
	}
}
