/*
 * Holds one PK contest between a champion and a challenger as plain mutable fields: the bet,
 * timing, both sides' identity, votes, pictures, voice clips and texts, plus counts for shares,
 * likes and comments. Every value except pk_end_time is a String, so callers parse counts, sizes
 * and times themselves. There is no constructor with arguments and no validation, so an instance
 * is filled field by field through its setters, and any setter that is skipped leaves its field
 * null.
 */
package com.teltano.loochadroid.model;

/**
 * Does not implement Serializable, unlike Conversation and GroupNewMsg, so it cannot be passed
 * where java.io serialization is required.
 */
public class CompeteRelatedData {
    /**
     * messageId, vote_id and bet_id are three separate keys; nothing here links them or requires
     * any of them to be set before the others.
     */
    private String messageId;
    private String vote_id;
    private String bet_id;
    /**
     * Stored as text, so a numeric comparison, for example against total_score, needs parsing
     * first, and non-numeric input is kept as is.
     */
    private String bet_score;//赌约金额
    /**
     * create_time, compete_time and remain_time are independent strings: setting one never updates
     * the others, so remain_time is only as current as the last caller made it.
     */
    private String create_time;//创建PK的时间
    private String compete_time;//PK截至时间
    private String remain_time;//PK剩余时间
    /**
     * Champion and challenger fields come in mirrored groups of id, name, avatar and vote count;
     * keeping one side's group consistent, for example after swapping sides, means setting all
     * four.
     */
    private String champion_id;//聊主Id
    private String champion_name;//聊主名字
    private String champion_avatar;//聊主头像
    /**
     * Both vote counts are strings, so ordering them as text would rank "9" above "10"; compare
     * parsed numbers instead.
     */
    private String champion_vote_count;//聊主票数
    private String challenger_id;//应战者Id
    private String challenger_name;//应战者名字
    private String challenger_avatar;//应战者头像
    private String challenger_vote_count;//应战者票数
    /**
     * thumb1_url, thumb1_w and thumb1_h form one picture record and the thumb2 fields another;
     * width and height are kept as text and are not checked against the image at the url.
     */
    private String thumb1_url;//聊主图片
    private String	thumb1_w;
    private String	thumb1_h;
    private String thumb2_url;//应战者照片
    private String	thumb2_w;
    private String	thumb2_h;
    /**
     * pk_status and extraType are free strings with no list of allowed values here, so any status
     * code a caller sets is accepted.
     */
    private String pk_status;//pk状态
    private String total_score;//总分数
    /**
     * Each flag has a matching count, but setting a flag never changes its count or the other way
     * round; callers must update both together.
     */
    private String share_flag;//分享标志
    private String share_count;//分享次数
    private String prefer_flag;//喜欢标志
    private String prefer_count;//喜欢次数
    private String comment_count;//评论次数
    /**
     * The champion's voice uses music_name, voice_url and voice_duration, and the challenger's
     * uses the challenge-prefixed trio; all six are optional and unchecked.
     */
    private String	music_name;//聊主语音名字
    private String	voice_url;//聊主发表语音url
    private String	challenge_music_name;//应战者语音名字
    private String	challenge_voice_url;//应战者发表语音url
    private String	extraType;//状态
    /**
     * The only primitive field, so it reads 0 rather than null until setPk_end_time is called; the
     * unit of the value is whatever its writer uses.
     */
    private long pk_end_time;//PK现状态的截止时间

    /**
     * Sex and constellation are free text for each side; no code here maps them to fixed values.
     */
    private String challenger_sex; //性别
    private String challenger_constellation; //星座
    private String champion_sex; //性别
    private String champion_constellation; //星座
    private String champion_text; //聊主文字
    private String challenger_text; //应战文字
    private String voice_duration;//聊主录音时长
    private String	challenge_voice_duration;//应战录音时长

    /**
     * All accessors below read or write one field directly, with no copying, trimming or null
     * checks.
     */
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getVote_id() {
        return vote_id;
    }

    public void setVote_id(String vote_id) {
        this.vote_id = vote_id;
    }

    public String getBet_id() {
        return bet_id;
    }

    public void setBet_id(String bet_id) {
        this.bet_id = bet_id;
    }

    public String getBet_score() {
        return bet_score;
    }

    public void setBet_score(String bet_score) {
        this.bet_score = bet_score;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCompete_time() {
        return compete_time;
    }

    public void setCompete_time(String compete_time) {
        this.compete_time = compete_time;
    }

    public String getRemain_time() {
        return remain_time;
    }

    public void setRemain_time(String remain_time) {
        this.remain_time = remain_time;
    }

    public String getChampion_id() {
        return champion_id;
    }

    public void setChampion_id(String champion_id) {
        this.champion_id = champion_id;
    }

    public String getChampion_name() {
        return champion_name;
    }

    public void setChampion_name(String champion_name) {
        this.champion_name = champion_name;
    }

    public String getChampion_avatar() {
        return champion_avatar;
    }

    public void setChampion_avatar(String champion_avatar) {
        this.champion_avatar = champion_avatar;
    }

    public String getChampion_vote_count() {
        return champion_vote_count;
    }

    public void setChampion_vote_count(String champion_vote_count) {
        this.champion_vote_count = champion_vote_count;
    }

    public String getChallenger_id() {
        return challenger_id;
    }

    public void setChallenger_id(String challenger_id) {
        this.challenger_id = challenger_id;
    }

    public String getChallenger_name() {
        return challenger_name;
    }

    public void setChallenger_name(String challenger_name) {
        this.challenger_name = challenger_name;
    }

    public String getChallenger_avatar() {
        return challenger_avatar;
    }

    public void setChallenger_avatar(String challenger_avatar) {
        this.challenger_avatar = challenger_avatar;
    }

    public String getChallenger_vote_count() {
        return challenger_vote_count;
    }

    public void setChallenger_vote_count(String challenger_vote_count) {
        this.challenger_vote_count = challenger_vote_count;
    }

    public String getThumb1_url() {
        return thumb1_url;
    }

    public void setThumb1_url(String thumb1_url) {
        this.thumb1_url = thumb1_url;
    }

    public String getThumb1_w() {
        return thumb1_w;
    }

    public void setThumb1_w(String thumb1_w) {
        this.thumb1_w = thumb1_w;
    }

    public String getThumb1_h() {
        return thumb1_h;
    }

    public void setThumb1_h(String thumb1_h) {
        this.thumb1_h = thumb1_h;
    }

    public String getThumb2_url() {
        return thumb2_url;
    }

    public void setThumb2_url(String thumb2_url) {
        this.thumb2_url = thumb2_url;
    }

    public String getThumb2_w() {
        return thumb2_w;
    }

    public void setThumb2_w(String thumb2_w) {
        this.thumb2_w = thumb2_w;
    }

    public String getThumb2_h() {
        return thumb2_h;
    }

    public void setThumb2_h(String thumb2_h) {
        this.thumb2_h = thumb2_h;
    }

    public String getPk_status() {
        return pk_status;
    }

    public void setPk_status(String pk_status) {
        this.pk_status = pk_status;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getChallenge_music_name() {
        return challenge_music_name;
    }

    public void setChallenge_music_name(String challenge_music_name) {
        this.challenge_music_name = challenge_music_name;
    }

    public String getChallenge_voice_url() {
        return challenge_voice_url;
    }

    public void setChallenge_voice_url(String challenge_voice_url) {
        this.challenge_voice_url = challenge_voice_url;
    }

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public long getPk_end_time() {
        return pk_end_time;
    }

    public void setPk_end_time(long pk_end_time) {
        this.pk_end_time = pk_end_time;
    }

    public String getChampion_sex() {
        return champion_sex;
    }

    public void setChampion_sex(String champion_sex) {
        this.champion_sex = champion_sex;
    }

    public String getChampion_constellation() {
        return champion_constellation;
    }

    public void setChampion_constellation(String champion_constellation) {
        this.champion_constellation = champion_constellation;
    }

    public String getChallenger_sex() {
        return challenger_sex;
    }

    public void setChallenger_sex(String challenger_sex) {
        this.challenger_sex = challenger_sex;
    }

    public String getChallenger_constellation() {
        return challenger_constellation;
    }

    public void setChallenger_constellation(String challenger_constellation) {
        this.challenger_constellation = challenger_constellation;
    }

    public String getPrefer_flag() {
        return prefer_flag;
    }

    public void setPrefer_flag(String prefer_flag) {
        this.prefer_flag = prefer_flag;
    }

    public String getPrefer_count() {
        return prefer_count;
    }

    public void setPrefer_count(String prefer_count) {
        this.prefer_count = prefer_count;
    }

    public String getShare_flag() {
        return share_flag;
    }

    public void setShare_flag(String share_flag) {
        this.share_flag = share_flag;
    }

    public String getShare_count() {
        return share_count;
    }

    public void setShare_count(String share_count) {
        this.share_count = share_count;
    }

    public String getChampion_text() {
        return champion_text;
    }

    public void setChampion_text(String champion_text) {
        this.champion_text = champion_text;
    }

    public String getChallenger_text() {
        return challenger_text;
    }

    public void setChallenger_text(String challenger_text) {
        this.challenger_text = challenger_text;
    }

    /**
     * Duration text is returned exactly as stored; the field carries no unit, so writer and reader
     * must agree on one.
     */
    public String getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(String voice_duration) {
        this.voice_duration = voice_duration;
    }

    public String getChallenge_voice_duration() {
        return challenge_voice_duration;
    }

    public void setChallenge_voice_duration(String challenge_voice_duration) {
        this.challenge_voice_duration = challenge_voice_duration;
    }
}
