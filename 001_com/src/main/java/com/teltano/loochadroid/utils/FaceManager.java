/*
 * Holds a lazily built singleton table that maps bracketed face tags such as "[强]" to a FaceItem
 * carrying a drawable resource, a display text and a position. Base faces carry indices 0 to 82
 * and form the ordered list that getFaceCount and getKeyAt expose, while extra faces can only be
 * reached by lookup. getFace reads a merged map built on its first use from both tables, and
 * getKeyAt reads a key list sorted by index on its first use. The constructor fills both tables,
 * so the null checks inside the init methods only matter for that first call.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Maps bracketed face tags to their drawables and display texts.
 */
public class FaceManager {
	/**
	 * Base tags keyed by their bracketed form; filled once by initBaseFaces and the only source of
	 * the counted, ordered faces.
	 */
	WeakHashMap<String, FaceItem> faces;
	/**
	 * Tags that can be looked up but are not counted or ordered; filled once by initExtraFaces.
	 */
	WeakHashMap<String, FaceItem> extraFaces;
	/**
	 * Union of faces and extraFaces, built on the first getAllFaces call and reused on every later
	 * call.
	 */
	WeakHashMap<String, FaceItem> allFaces;
	/**
	 * Base tags in ascending FaceItem.index order, built on the first getSortedKeys call and null
	 * until then.
	 */
	List<String> sortedKeys;

	/**
	 * One face entry: index is its slot in the ordered list or -1, resId is the drawable, and text
	 * is the display label, which can differ from the tag, as "[打住]" shows "闭嘴".
	 */
	public class FaceItem {
		public int index;
		public int resId;
		public String text;

		public FaceItem(int index, int resId, String text) {
			this.index = index;
			this.resId = resId;
			this.text = text;
		}
	}

	/**
	 * Private so callers go through getInstance; filling both tables here means the later init
	 * calls in the getters return at once.
	 */
	private FaceManager() {
		initBaseFaces();
		initExtraFaces();
	}

	/**
	 * The JVM initializes this holder, and so builds the single FaceManager, on the first access
	 * to INSTANCE, which happens in getInstance.
	 */
	private static class InstanceHolder {
		public static FaceManager INSTANCE = new FaceManager();
	}

	public static FaceManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Copies the base entries into a list, sorts it by index and keeps only the keys; WeakHashMap
	 * iteration has no defined order, so the sort is what gives getKeyAt a stable order. With
	 * indices 0 to 82 the result holds 83 keys, from "[微微笑]" first to "[NO]" last.
	 */
	private List<String> getSortedKeys(){
		if(sortedKeys == null){
			sortedKeys = new ArrayList<String>();
			initBaseFaces();
			List<Map.Entry<String, FaceItem>> list = new ArrayList<Map.Entry<String, FaceItem>>(faces.entrySet());
			Collections.sort(list, new Comparator<Map.Entry<String, FaceItem>>() {
				@Override
				public int compare(Map.Entry<String, FaceItem> o1, Map.Entry<String, FaceItem> o2) {
					// Ascending by index; the subtraction cannot overflow because indices stay
					// between 0 and 82.
					return o1.getValue().index - o2.getValue().index;
				}
			});
			for(Map.Entry<String, FaceItem> item:list){
				sortedKeys.add(item.getKey());
			}
		}
		return sortedKeys;
	}

	/**
	 * Exact-match lookup of the full bracketed tag across base and extra faces; it returns null
	 * for an unknown tag or one given without brackets, such as "强" instead of "[强]". The cast is
	 * needed because getAllFaces returns a raw map.
	 */
	public FaceItem getFace(String text) {
		return (FaceItem) getAllFaces().get(text);
	}

	/**
	 * Counts base faces only (83), the same size as the sorted key list, so 0 to getFaceCount() -
	 * 1 are the valid positions for getKeyAt.
	 */
	public int getFaceCount() {
		initBaseFaces();
		return faces.size();
	}

	/**
	 * Returns "" for any i at or past the end, e.g. getKeyAt(83); a negative i passes the check
	 * and makes List.get throw IndexOutOfBoundsException.
	 */
	public String getKeyAt(int i) {
		List<String> keys = getSortedKeys();
		return i < keys.size() ? keys.get(i) : "";
	}

	/**
	 * Base faces are copied first and extras second, so a tag present in both would keep the extra
	 * entry. The cached map itself is returned, so a change made by a caller shows up in later
	 * getFace calls.
	 */
	public WeakHashMap getAllFaces() {
		if (allFaces == null) {
			allFaces = new  WeakHashMap<String, FaceItem>();
			// Each init call returns immediately once its table exists, so here it only covers a
			// table that is still null.
			initBaseFaces();
			allFaces.putAll(faces);
			initExtraFaces();
			allFaces.putAll(extraFaces);
		}
		return allFaces;
	}

	/**
	 * Index values run from 0 to 82 without gaps in put order; a new base face needs the next free
	 * index to keep the sorted list and getKeyAt in step.
	 */
	private void initBaseFaces() {
		if (faces == null) {
			faces =new  WeakHashMap<String, FaceItem>();
			// Key and text may differ, as "[色色]" shows "色" and "[便便]" shows "翔"; getFace matches
			// only the key.
			faces.put("[微微笑]", new FaceItem(0, R.drawable.face_new_1001, "微笑"));
			faces.put("[撇嘴]", new FaceItem(1, R.drawable.face_new_1002, "撇嘴"));
			faces.put("[色色]", new FaceItem(2, R.drawable.face_new_1003, "色"));
			faces.put("[发呆]", new FaceItem(3, R.drawable.face_new_1004, "发呆"));
			faces.put("[得意]", new FaceItem(4, R.drawable.face_new_8008, "得意"));
			faces.put("[流泪]", new FaceItem(5, R.drawable.face_new_1006, "流泪"));
			faces.put("[害羞]", new FaceItem(6, R.drawable.face_new_1007, "害羞"));
			faces.put("[打住]", new FaceItem(7, R.drawable.face_new_1008, "闭嘴"));
			faces.put("[睡]", new FaceItem(8, R.drawable.face_new_8017, "睡"));
			faces.put("[大哭]", new FaceItem(9, R.drawable.face_new_1010, "大哭"));
			faces.put("[尴尬]", new FaceItem(10, R.drawable.face_new_2001, "尴尬"));
			faces.put("[巨怒]", new FaceItem(11, R.drawable.face_new_2002, "愤怒"));
			faces.put("[调皮]", new FaceItem(12, R.drawable.face_new_2003, "调皮"));
			faces.put("[呲牙]", new FaceItem(13, R.drawable.face_new_2004, "呲牙"));
			faces.put("[惊讶]", new FaceItem(14, R.drawable.face_new_8015, "惊讶"));
			faces.put("[难过]", new FaceItem(15, R.drawable.face_new_2005, "难过"));
			faces.put("[酷]", new FaceItem(16, R.drawable.face_new_1005, "酷"));
			faces.put("[汗]", new FaceItem(17, R.drawable.face_new_8012, "汗"));
			faces.put("[抓狂]", new FaceItem(18, R.drawable.face_new_2006, "抓狂"));
			faces.put("[吐]", new FaceItem(19, R.drawable.face_new_2007, "吐"));
			faces.put("[偷笑]", new FaceItem(20, R.drawable.face_new_2008, "偷笑"));
			faces.put("[开心]", new FaceItem(21, R.drawable.face_new_2009, "可爱"));
			faces.put("[白眼]", new FaceItem(22, R.drawable.face_new_8003, "白眼"));
			faces.put("[傲慢]", new FaceItem(23, R.drawable.face_new_2010, "傲慢"));
			faces.put("[饥饿]", new FaceItem(24, R.drawable.face_new_8014, "饥饿"));
			faces.put("[睡觉]", new FaceItem(25, R.drawable.face_new_1009, "困"));
			faces.put("[惊恐]", new FaceItem(26, R.drawable.face_new_3001, "惊恐"));
			faces.put("[流汗]", new FaceItem(27, R.drawable.face_new_3002, "流汗"));
			faces.put("[大笑]", new FaceItem(28, R.drawable.face_new_8007, "大笑"));
			faces.put("[大兵]", new FaceItem(29, R.drawable.face_new_8006, "大兵"));
			faces.put("[加油]", new FaceItem(30, R.drawable.face_new_3003, "加油"));
			faces.put("[咒骂]", new FaceItem(31, R.drawable.face_new_3004, "咒骂"));
			faces.put("[疑问]", new FaceItem(32, R.drawable.face_new_3005, "疑问"));
			faces.put("[嘘]", new FaceItem(33, R.drawable.face_new_3006, "嘘"));
			faces.put("[晕]", new FaceItem(34, R.drawable.face_new_3007, "晕"));
			faces.put("[疯了]", new FaceItem(35, R.drawable.face_new_8010, "疯了"));
			faces.put("[衰]", new FaceItem(36, R.drawable.face_new_3008, "衰"));
			faces.put("[骷髅]", new FaceItem(37, R.drawable.face_new_3009, "骷髅"));
			faces.put("[打]", new FaceItem(38, R.drawable.face_new_4006, "打"));
			faces.put("[再见]", new FaceItem(39, R.drawable.face_new_3010, "再见"));
			faces.put("[擦汗]", new FaceItem(40, R.drawable.face_new_8004, "擦汗"));
			faces.put("[抠鼻]", new FaceItem(41, R.drawable.face_new_4001, "抠鼻"));
			faces.put("[鼓掌]", new FaceItem(42, R.drawable.face_new_4002, "鼓掌"));
			faces.put("[尴尬尬]", new FaceItem(43, R.drawable.face_new_4003, "糗"));
			faces.put("[坏笑]", new FaceItem(44, R.drawable.face_new_8013, "坏笑"));
			faces.put("[左哼哼]", new FaceItem(45, R.drawable.face_new_4004, "左哼哼"));
			faces.put("[右哼哼]", new FaceItem(46, R.drawable.face_new_4005, "右哼哼"));
			faces.put("[打哈欠]", new FaceItem(47, R.drawable.face_new_4007, "打哈欠"));
			faces.put("[鄙视]", new FaceItem(48, R.drawable.face_new_4008, "鄙视"));
			faces.put("[委屈]", new FaceItem(49, R.drawable.face_new_4009, "委屈"));
			faces.put("[快哭]", new FaceItem(50, R.drawable.face_new_8016, "快哭"));
			faces.put("[阴险]", new FaceItem(51, R.drawable.face_new_8020, "阴险"));
			faces.put("[么么]", new FaceItem(52, R.drawable.face_new_4010, "么么哒"));
			faces.put("[惊吓]", new FaceItem(53, R.drawable.face_new_5001, "惊吓"));
			faces.put("[可怜]", new FaceItem(54, R.drawable.face_new_5002, "可怜"));
			faces.put("[笑哭]", new FaceItem(55, R.drawable.face_new_8019, "笑哭"));
			faces.put("[安慰]", new FaceItem(56, R.drawable.face_new_8002, "安慰"));
			faces.put("[刀]", new FaceItem(57, R.drawable.face_new_6001, "刀"));
			faces.put("[西瓜]", new FaceItem(58, R.drawable.face_new_8018, "西瓜"));
			faces.put("[咖啡]", new FaceItem(59, R.drawable.face_new_6002, "咖啡"));
			faces.put("[吃饭]", new FaceItem(60, R.drawable.face_new_5004, "吃饭"));
			faces.put("[猪头]", new FaceItem(61, R.drawable.face_new_6003, "猪"));
			faces.put("[玫瑰]", new FaceItem(62, R.drawable.face_new_6004, "玫瑰"));
			faces.put("[凋谢]", new FaceItem(63, R.drawable.face_new_8009, "凋谢"));
			faces.put("[亲亲]", new FaceItem(64, R.drawable.face_new_6005, "示爱"));
			faces.put("[爱心]", new FaceItem(65, R.drawable.face_new_6006, "爱心"));
			faces.put("[心碎]", new FaceItem(66, R.drawable.face_new_6007, "心碎"));
			faces.put("[生日蛋糕]", new FaceItem(67, R.drawable.face_new_6008, "生日蛋糕"));
			faces.put("[炸弹]", new FaceItem(68, R.drawable.face_new_5005, "炸弹"));
			faces.put("[便便]", new FaceItem(69, R.drawable.face_new_6009, "翔"));
			faces.put("[月亮]", new FaceItem(70, R.drawable.face_new_6010, "月亮"));
			faces.put("[礼物]", new FaceItem(71, R.drawable.face_new_7001, "礼物"));
			faces.put("[抱抱]", new FaceItem(72, R.drawable.face_new_5006, "抱抱"));
			faces.put("[强]", new FaceItem(73, R.drawable.face_new_7002, "强"));
			faces.put("[弱]", new FaceItem(74, R.drawable.face_new_7003, "弱"));
			faces.put("[握手]", new FaceItem(75, R.drawable.face_new_7004, "握手"));
			faces.put("[胜利]", new FaceItem(76, R.drawable.face_new_7005, "胜利"));
			faces.put("[OK]", new FaceItem(77, R.drawable.face_new_7009, "OK"));
			faces.put("[爱你]", new FaceItem(78, R.drawable.face_new_7008, "爱你"));
			faces.put("[抱拳]", new FaceItem(79, R.drawable.face_new_7007, "抱拳"));
			faces.put("[差劲]", new FaceItem(80, R.drawable.face_new_8005, "差劲"));
			faces.put("[勾引]", new FaceItem(81, R.drawable.face_new_8011, "勾引"));
			faces.put("[NO]", new FaceItem(82, R.drawable.face_new_8001, "NO"));
		}
	}

	// Extra faces have index -1 and are not part of the ordered key list.
	private void initExtraFaces() {
		// Only getAllFaces reads this map, so a tag added here becomes resolvable by getFace
		// without shifting any position that getKeyAt returns.
		if (extraFaces == null) {
			extraFaces =new  WeakHashMap<String, FaceItem>();
			extraFaces.put("[挑眉毛]", new FaceItem(-1, R.drawable.face_new_5003, "挑眉毛"));
			extraFaces.put("[吃东西]", new FaceItem(-1, R.drawable.face_new_5007, "吃东西"));
			extraFaces.put("[+1]", new FaceItem(-1, R.drawable.face_new_5008, "+1"));
			extraFaces.put("[我闪]", new FaceItem(-1, R.drawable.face_new_5009, "闪"));
			extraFaces.put("[看书]", new FaceItem(-1, R.drawable.face_new_5010, "看书"));
			extraFaces.put("[拳头]", new FaceItem(-1, R.drawable.face_new_7006, "拳头"));
			extraFaces.put("[萌太阳]", new FaceItem(-1, R.drawable.facenew_1003, "萌太阳"));
			extraFaces.put("[早]", new FaceItem(-1, R.drawable.facenew_2001, "早"));
			extraFaces.put("[激动]", new FaceItem(-1, R.drawable.facenew_2002, "激动"));
			extraFaces.put("[呀~~~]", new FaceItem(-1, R.drawable.facenew_2003, "呀~~~"));
			extraFaces.put("[不屑]", new FaceItem(-1, R.drawable.facenew_2004, "不屑"));
			extraFaces.put("[威武]", new FaceItem(-1, R.drawable.facenew_2005, "威武"));
			extraFaces.put("[想哭]", new FaceItem(-1, R.drawable.facenew_2006, "想哭"));
			extraFaces.put("[吓哭]", new FaceItem(-1, R.drawable.facenew_2007, "吓哭"));
			extraFaces.put("[掩面]", new FaceItem(-1, R.drawable.facenew_2008, "掩面"));
			extraFaces.put("[蹭蹭]", new FaceItem(-1, R.drawable.facenew_1009, "蹭蹭"));
			extraFaces.put("[囧]", new FaceItem(-1, R.drawable.facenew_1011, "囧"));
			extraFaces.put("[撞出包]", new FaceItem(-1, R.drawable.facenew_2009, "撞出包"));
			extraFaces.put("[嘟嘴]", new FaceItem(-1, R.drawable.facenew_2010, "嘟嘴"));
			extraFaces.put("[踩]", new FaceItem(-1, R.drawable.facenew_2011, "踩"));
			extraFaces.put("[不要啊]", new FaceItem(-1, R.drawable.facenew_2012, "不要啊"));
			extraFaces.put("[惬意]", new FaceItem(-1, R.drawable.facenew_2013, "惬意"));
			extraFaces.put("[哦呵呵呵]", new FaceItem(-1, R.drawable.facenew_2014, "哦呵呵呵"));
			extraFaces.put("[无语]", new FaceItem(-1, R.drawable.facenew_2015, "无语"));
			extraFaces.put("[泪奔]", new FaceItem(-1, R.drawable.facenew_2016, "泪奔"));
			extraFaces.put("[打瞌睡]", new FaceItem(-1, R.drawable.facenew_2017, "打瞌睡"));
			extraFaces.put("[脸红]", new FaceItem(-1, R.drawable.facenew_1023, "脸红"));
			extraFaces.put("[冻住]", new FaceItem(-1, R.drawable.facenew_2018, "冻住"));
			extraFaces.put("[思考]", new FaceItem(-1, R.drawable.facenew_2020, "思考"));
			extraFaces.put("[指]", new FaceItem(-1, R.drawable.facenew_2021, "指"));
			extraFaces.put("[两眼发光]", new FaceItem(-1, R.drawable.facenew_2022, "两眼发光"));
			extraFaces.put("[托下巴]", new FaceItem(-1, R.drawable.facenew_2023, "托下巴"));
			extraFaces.put("[烦恼]", new FaceItem(-1, R.drawable.facenew_2024, "烦恼"));
			extraFaces.put("[想通]", new FaceItem(-1, R.drawable.facenew_2025, "想通"));
			extraFaces.put("[呀]", new FaceItem(-1, R.drawable.facenew_1028, "呀"));
			extraFaces.put("[搞怪]", new FaceItem(-1, R.drawable.facenew_1032, "搞怪"));
			extraFaces.put("[轻蔑]", new FaceItem(-1, R.drawable.facenew_1049, "轻蔑"));
			extraFaces.put("[白目]", new FaceItem(-1, R.drawable.facenew_2026, "白目"));
			extraFaces.put("[人呢]", new FaceItem(-1, R.drawable.facenew_2027, "人呢"));
			extraFaces.put("[打弹弓]", new FaceItem(-1, R.drawable.facenew_2029, "打弹弓"));
			extraFaces.put("[献花]", new FaceItem(-1, R.drawable.facenew_1054, "献花"));
			extraFaces.put("[送红包]", new FaceItem(-1, R.drawable.facenew_1055, "送红包"));
			extraFaces.put("[烧香]", new FaceItem(-1, R.drawable.facenew_1056, "烧香"));
			extraFaces.put("[吃西瓜]", new FaceItem(-1, R.drawable.facenew_1057, "吃西瓜"));
			extraFaces.put("[干杯]", new FaceItem(-1, R.drawable.facenew_1058, "干杯"));
			extraFaces.put("[热]", new FaceItem(-1, R.drawable.facenew_1064, "热"));
		}
	}
}
