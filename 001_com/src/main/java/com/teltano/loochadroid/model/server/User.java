/*
 * Models a user record bound from JSON, with public fields and region checks derived from two
 * fields: carrier, a numeric code kept as a string, and city_id. The copy constructor clones part
 * of another user, and the disabled state maps onto the delete field. The region predicates test
 * city_id ranges, some combined with the carrier test, and getAreaCode maps the Jiangsu range of
 * ids to telephone area codes.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseServerEntity {

    public static final long serialVersionUID = -2752449500553732514L;

    public static final String DEFAULT_USERS_ID = "-1";
    public static final String ANONYMOUS_USERS_ID = "0";
    public static final int VALUE_ADMIN_FLAG = 1;
    public static final int VALUE_EDITOR_FLAG = 2;
    public static final int VALUE_TELECOM_FLAG = 4;
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_UNSEND_SPACE_MESSAGE = 1;

    public String did, name, password, mobile, vcard, avatar, delete, time,
            update, clear, code, template_id, country,admin_flag,savatar;
    public String last_login_time;
    public String carrier;
    public long city_id;
    public int flag;
    public int sign;
    public int gender;
/*---join userProfile---*/

    public List<String> account_names;
    public static final int NOT_WU_XI_USER = 0;  //非无锡用户
    public static final int INVALIDATE_WU_XI_USER = -1;
    public static final int WU_XI_USER = 1;
    public static final String THIRD_PLATFORM_SPLIT = "_";
    /**
     * Carrier codes are compared as decimal strings against the carrier field, e.g. isTelecomUser
     * checks that carrier equals "1".
     */
    public static final int CARRIER_TELECOM = 1;
    public static final int CARRIER_UNICOM = 2;
    public static final int CARRIER_MOBILE = 4;

    public User() {

    }

    /**
     * Copies id, the listed strings (each through CommonTextUtils.copyString), sign and
     * admin_flag. The fields did, clear, country, savatar, carrier, city_id, flag, gender and
     * account_names stay at their defaults, so every region check on the copy returns false.
     */
    public User(User user) {
        setId(CommonTextUtils.copyString(user.getId()));
        name = CommonTextUtils.copyString(user.name);
        password = CommonTextUtils.copyString(user.password);
        mobile = CommonTextUtils.copyString(user.mobile);
        vcard = CommonTextUtils.copyString(user.vcard);
        avatar = CommonTextUtils.copyString(user.avatar);
        delete = CommonTextUtils.copyString(user.delete);
        time = CommonTextUtils.copyString(user.time);
        update = CommonTextUtils.copyString(user.update);
        code = CommonTextUtils.copyString(user.code);
        template_id = CommonTextUtils.copyString(user.template_id);
        last_login_time = CommonTextUtils.copyString(user.last_login_time);
        sign = user.sign;
        admin_flag = user.admin_flag;
    }
    /**
     * The disabled state is the delete field, so getDisabled and setDisabled read and write the
     * same value.
     */
    @Override
    public String getDisabled() {
        return delete;
    }

    @Override
    public void setDisabled(String disabled) {
        this.delete = disabled;
    }

    public boolean isUnicomUser(){
        // String.valueOf puts the constant in the same text form as carrier, so a null or
        // differently written carrier such as "02" gives false.
        return String.valueOf(CARRIER_UNICOM).equals(carrier);
    }
    public boolean isTelecomUser(){
        return String.valueOf(CARRIER_TELECOM).equals(carrier);
    }
    public boolean isChangchununicomCarrier() { return (isUnicomUser() && 16 == city_id); }
    public boolean isJiangsuTelecomCarrier(){
        // Inclusive range 57 to 69, the same ids getAreaCode maps, e.g. a telecom user with
        // city_id 69 passes and one with 70 fails.
        return isTelecomUser() && city_id>=57 && city_id<=69;
    }
    // Wuxi is city_id 58, area code 0510 in getAreaCode.
    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public boolean isWuXiTelecomCarrier(){ return isTelecomUser() && 58 == city_id; }
    public boolean isJiangsuUser(){
        return  city_id>=57 && city_id<=69;
    }
    public boolean isHunanTelecomCarrier(){ return isTelecomUser() && city_id>=129 && city_id<=142; }
    public boolean isHunanUser(){ return  city_id>=129 && city_id<=142; }
    //广州的电信和联通特权
    public boolean isGuangDongCarrier(){ return (city_id>=108 && city_id <=128);}
    //南昌的电信和联通特权
    public boolean isJiangxiCarrier(){ return (city_id>=250 && city_id <=260);}

    public String getAreaCode(){
        // The nested conditionals stop at the first matching id, e.g. city_id 61 gives "0512", and
        // any id outside 57 to 69 gives an empty string.
        return 57 == city_id?"025":
                58 == city_id?"0510":
                59 == city_id?"0516":
                60 == city_id?"0519":
                61 == city_id?"0512":
                62 == city_id?"0513":
                63 == city_id?"0518":
                64 == city_id?"0517":
                65 == city_id?"0515":
                66 == city_id?"0514":
                67 == city_id?"0511":
                68 == city_id?"0523":
                69 == city_id?"0527":"";
    }

    /**
     * Covers only the Jiangsu and Hunan telecom ranges; the Guangdong and Jiangxi checks test
     * city_id alone and are not part of this result.
     */
    public boolean isPermittedTelecomCarrier(){
        return isJiangsuTelecomCarrier() || isHunanTelecomCarrier();
    }
    public boolean isShangHaiUser(){
        return city_id == 2;
    }
}
