/*
 * Holds a JSON news item together with the category codes used around it. Instance fields carry
 * text, image sizes and extra detail strings, and unknown JSON keys are skipped. The static part
 * holds two overlapping sets of type codes, a list gathering nine of them, and paired
 * green-olympic codes. Nothing here converts between the code sets, so a bare number does not show
 * which set it came from.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class News extends BaseServerEntity {

	public String time;
	public String title;
	public String summary;
	public String type;
	public String image;
	public String cid;
	public String smid;

	/**
	 * These are boxed, so a size missing from the JSON stays null instead of becoming 0; check for
	 * null before unboxing.
	 */
	public Integer sm_w;
	public Integer sm_h;
	public Integer md_w;
	public Integer md_h;

	
	/**
	 * The following strings are stored as they arrive; this class neither reads nor checks them.
	 */
	public String gshy;
	public String gsmc;
	public String gsdz;
	public String gsgm;
	public String gslx;
	public String gsjs;
	public String gzsj;
	public String gzdd;
	public String xlyq;
	public String zwms;
	public String zwmc;
	public String zprs;
	public String xzdy;
	public String gzjy;
	public String lxr;
	public String lxdh;
	public String fbsj;
	
	public String hot_time;
	
	/**
	 * Starts as an empty instance, so readers get an object when the JSON leaves this key out. An
	 * explicit JSON null still replaces it.
	 */
	public SpaceRealtimeInfo realtimeInfo = new SpaceRealtimeInfo();
	
	public String sequence;
	
	/**
	 * Several SELECT_TYPE values also occur among the TYPE_INFORMATION codes below: 30, 31, 32, 33
	 * and 34 each appear in both. For example, SELECT_TYPE_ENTERTAINMENT and TYPE_INFORMATION_NEWS
	 * are both 30.
	 */
	public static final int  SELECT_TYPE_WORD_NEWS = 34;         //资讯
	public static final int  SELECT_TYPE_CAMPUS_NEWS = 36;       //校园资讯
	public static final int  SELECT_TYPE_STUDY     = 18;         //学习
	public static final int  SELECT_TYPE_LIFE      = 13;         //生活
	public static final int  SELECT_TYPE_HUMOR     = 19;         //搞笑
	public static final int  SELECT_TYPE_ENTERTAINMENT = 30;     //娱乐
	public static final int  SELECT_TYPE_SELF      = 17;         //自我
	public static final int  SELECT_TYPE_FOOD      = 16;         //美食
	public static final int  SELECT_TYPE_NEWTHINGS = 12;         //新鲜事
	public static final int  SELECT_TYPE_HAPPY_MOMENT = 32;      //快乐一刻
	public static final int  SELECT_TYPE_HELP      = 14;         //互助
	public static final int  SELECT_TYPE_LOVE      = 11;         //爱情
	public static final int  SELECT_TYPE_MARKET    = 15;         //市场
	public static final int  SELECT_TYPE_XINGYUXINYUAN = 33;     //星宇心缘
	public static final int  SELECT_TYPE_PET   = 57; //宠物
	public static final int  SELECT_TYPE_DISCOVER = 56; //发现
	public static final int  SELECT_TYPE_SPORT     = 31;         //体育
	public static final int  SELECT_TYPE_IMAGE = 58;//图片
	public static final int  SELECT_TYPE_VIVID = 59;//鲜活
	
	//发现类的资讯分类
   public static final int TYPE_INFORMATION_CONSTELLATION = 33; //星座
   public static final int TYPE_INFORMATION_NEWS = 30; //新闻
   public static final int TYPE_INFORMATION_SPORTS = 31; //体育
   public static final int TYPE_INFOARMTION_PARTTIME = 35; //兼职
   public static final int TYPE_INFORMATION_HOTTOPIC = 34;//热点
	
	public static final int TYPE_INFORMATION_HUMORS = 32; //搞笑

	/**
	 * From here on, TYPE_INFORMATION codes move into the hundreds, stepping by 10 from 670 to 720,
	 * clear of the small SELECT_TYPE values.
	 */
	public static final int TYPE_INFORMATION_GOSSIP = 670;   // 八卦
   public static final int TYPE_INFORMATION_MARKET = 680;   // 市场
   public static final int TYPE_INFORMATION_LOVE = 690;     // 情感
   public static final int TYPE_INFORMATION_HELP = 700;     // 互助
   public static final int TYPE_INFORMATION_SELF = 710;     // 自我
   public static final int TYPE_INFORMATION_STUDY = 720;    //学习
   
   public static final int TYPE_INFORMATION_PHOTO =455;  //星学摄影 摄影
   public static final int TYPE_INFORMATION_MOVIE = 453; //星学影画 影画
   public static final int TYPE_INFORMATION_FOOD = 483;  //星食百科 食品
   public static final int TYPE_INFORMATION_CUTE = 470; //星味可爱 萌物
   public static final int TYPE_INFORMATION_NOVEL = 442;  //星文轩朗 轩朗
   public static final int TYPE_INFORMATION_BEAUTY = 435; //颜色 佛系色彩
   /**
    * Uses the same value, 435, as TYPE_INFORMATION_BEAUTY, so once only the number is kept the two
    * names cannot be told apart.
    */
   public static final int TYPE_INFORMATION_PHOTOGRAPHY = 435;
   
   //游乐
	public static final int TYPE_INFOARMTION_GAME = 600; // 游乐 游戏
	public static final int TYPE_INFOARMTION_HUMOR = 610;    // 游乐 幽默
	public static final int TYPE_INFOARMTION_TRAVEL = 620;   // 游乐旅游
	public static final int TYPE_INFOARMTION_TECHNOLOGY = 630;
	public static final int TYPE_INFOARMTION_WORK = 640;   // 游乐 工作
	public static final int TYPE_INFOARMTION_SPORT_ENTERTAIMENT = 650;   // 游乐 运动娱乐
	public static final int TYPE_INFOARMTION_LEISURE_OHTER = 660;   // 游乐 其他
	
	/**
	 * Filled once by the static block when the class loads. It is public and not final, so other
	 * code can change its contents. It holds 33, 34, 31, 30, 32, 56, 57, 58 and 59 in that order.
	 * Because values are shared, contains(SELECT_TYPE_ENTERTAINMENT) is also true, since that
	 * equals TYPE_INFORMATION_NEWS, 30.
	 */
	public static List<Integer> BIGWORLD_ARRAYS = new ArrayList<Integer>();
	
	static {
		BIGWORLD_ARRAYS.add(TYPE_INFORMATION_CONSTELLATION);
		BIGWORLD_ARRAYS.add(TYPE_INFORMATION_HOTTOPIC);
		BIGWORLD_ARRAYS.add(TYPE_INFORMATION_SPORTS);
		BIGWORLD_ARRAYS.add(TYPE_INFORMATION_NEWS);
		BIGWORLD_ARRAYS.add(TYPE_INFORMATION_HUMORS);
		BIGWORLD_ARRAYS.add(SELECT_TYPE_DISCOVER);
		BIGWORLD_ARRAYS.add(SELECT_TYPE_PET);
		BIGWORLD_ARRAYS.add(SELECT_TYPE_IMAGE);
		BIGWORLD_ARRAYS.add(SELECT_TYPE_VIVID);
	}
	/**
	 * The SELECT_GREEN_OLYMPIC codes pair by suffix with the TYPE_GREEN_OLYMPIC codes below, but
	 * not in the same order: QGJX is 22 and 750, while YDFC is 21 and 740.
	 */
	public static final int SELECT_GREEN_OLYMPIC_QSLS = 20;   // QING SHAN LUV SHUI
	public static final int SELECT_GREEN_OLYMPIC_QGJX = 22;   // QING GUAN JIN XING
	public static final int SELECT_GREEN_OLYMPIC_YDFC = 21;   // YUN DONG FU CHUANG
	public static final int SELECT_GREEN_OLYMPIC_QCFY = 23;   // QING CHAN FU YING
	public static final int SELECT_GREEN_OLYMPIC_ZYZ = 24;    // ZHI YUAN ZHE
	
	public static final int TYPE_GREEN_OLYMPIC_QSLS = 730;   // QING SHAN LUV SHUI
	public static final int TYPE_GREEN_OLYMPIC_QGJX = 750;   // QING GUAN JIN XING
	public static final int TYPE_GREEN_OLYMPIC_YDFC = 740;   // YUN DONG FU CHUANG
	public static final int TYPE_GREEN_OLYMPIC_QCFY = 760;   // QING CHAN FU YING
	public static final int TYPE_GREEN_OLYMPIC_ZYZ = 770;    // ZHI YUAN ZHE
}
