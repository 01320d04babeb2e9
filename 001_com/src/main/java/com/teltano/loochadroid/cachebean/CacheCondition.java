/*
 * Holds the requirements a user must meet, all kept as strings: level, cumulative added credit,
 * current credit, praise rank, praise count, relation count and chests bought. One parser fills
 * these from a CreditManage and an overload fills them from a Commodity's condition_* fields and
 * credit. fillContentValues writes them as "_"-prefixed columns and fromCursor reads them back.
 * isMeetConditions and unMeetConditionsReason compare each requirement with the profile from
 * CampusSettings.getSelfProfile, skipping any requirement that is null or "0". Both check in the
 * same order, so the reason returned names the first requirement that fails.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.utils.ConvertUtil;

public class CacheCondition  implements CacheElement<CreditManage> {
    private static final long serialVersionUID = -8913707083384730175L;
    public String level;
    public String add_credit_sum;
    /**
     * Filled from all_credit on a CreditManage and from credit on a Commodity.
     */
    public String need_credit;
    public String praise_rank;
    public String praise_sum;
    /**
     * Filled from relation_sum on a CreditManage and from condition_unknow_love_sum on a
     * Commodity.
     */
    public String relation_sum;
    /**
     * Filled from chest_sum on a CreditManage and from condition_buy_chest_sum on a Commodity.
     */
    public String buy_chest_sum;

    public CacheCondition() {
        super();
    }

    @Override
    public ContentValues fillContentValues(ContentValues values, CreditManage entity) {
        if(values == null) {
            values = new ContentValues();
        }
        // Merging first means a null entity writes the values already held.
        parserElement(entity);
        MessageContent.putContentValuesNotNull(values, "_level", level);
        MessageContent.putContentValuesNotNull(values, "_add_credit_sum", add_credit_sum);
        MessageContent.putContentValuesNotNull(values, "_need_credit", need_credit);
        MessageContent.putContentValuesNotNull(values, "_praise_rank", praise_rank);
        MessageContent.putContentValuesNotNull(values, "_praise_sum", praise_sum);
        MessageContent.putContentValuesNotNull(values, "_relation_sum", relation_sum);
        MessageContent.putContentValuesNotNull(values, "_buy_chest_sum", buy_chest_sum);
		return values;
    }

    /**
     * Source and field names differ here: chest_sum goes to buy_chest_sum, all_credit to
     * need_credit and best_praise_rank to praise_rank. Only non-null source fields overwrite, and
     * false is returned only for a null entity.
     */
    @Override
    public boolean parserElement(CreditManage entity) {
        boolean hasData = false;
        if(entity != null) {
            hasData = true;
            if (entity.level != null) {
                this.level = entity.level;
            }
            if (entity.add_credit_sum != null) {
                this.add_credit_sum = entity.add_credit_sum;
            }
            if (entity.chest_sum != null) {
                this.buy_chest_sum = entity.chest_sum;
            }
            if (entity.all_credit != null) {
                this.need_credit = entity.all_credit;
            }
            if (entity.best_praise_rank != null) {
                this.praise_rank = entity.best_praise_rank;
            }
            if (entity.praise_sum != null) {
                this.praise_sum = entity.praise_sum;
            }
            if (entity.relation_sum != null) {
                this.relation_sum = entity.relation_sum;
            }
        }
		return hasData;
    }

    /**
     * Not part of CacheElement; CacheCommodity calls it with the same Commodity it parses, so the
     * requirements travel with the commodity row.
     */
    public boolean parserElement(Commodity entity) {
        boolean hasData = false;
		if(entity != null) {
            hasData = true;
            if (entity.condition_level != null) {
                this.level = entity.condition_level;
            }
            if (entity.condition_add_credit_sum != null) {
                this.add_credit_sum = entity.condition_add_credit_sum;
            }
            if (entity.condition_buy_chest_sum != null) {
                this.buy_chest_sum = entity.condition_buy_chest_sum;
            }
            if (entity.credit != null) {
                this.need_credit = entity.credit;
            }
            if (entity.condition_praise_rank != null) {
                this.praise_rank = entity.condition_praise_rank;
            }
            if (entity.condition_praise_sum != null) {
                this.praise_sum = entity.condition_praise_sum;
            }
            if (entity.condition_unknow_love_sum != null) {
                this.relation_sum = entity.condition_unknow_love_sum;
            }
        }
		return hasData;
    }


    /**
     * Columns absent from the cursor leave their fields unchanged.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int index = 0;
            if ((index = cursor.getColumnIndex("_level")) != -1) {
                this.level = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_add_credit_sum")) != -1) {
                this.add_credit_sum = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_buy_chest_sum")) != -1) {
                this.buy_chest_sum = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_need_credit")) != -1) {
                this.need_credit = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_praise_rank")) != -1) {
                this.praise_rank = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_praise_sum")) != -1) {
                this.praise_sum = cursor.getString(index);
            }
            if ((index = cursor.getColumnIndex("_relation_sum")) != -1) {
                this.relation_sum = cursor.getString(index);
            }
        }
    }

    /**
     * Returns false at the first unmet requirement; a condition with every field null or "0" is
     * always met. getSelfProfile must return a profile whose realtimeInfo is set, since both are
     * dereferenced directly.
     */
    public boolean isMeetConditions(){
        CacheStudent profile = CampusSettings.getSelfProfile();
        // The required level must not exceed the user's; for example "5" fails for a level-4 user.
        if(level != null && !"0".equals(level) && ConvertUtil.stringToInt(level) > profile.getLevel()){
            return false;
        }
        long addCreditSum = ConvertUtil.stringToLong(profile.realtimeInfo.add_credit_sum);
        // Both credit checks share one test here: add_credit_sum is compared with
        // realtimeInfo.add_credit_sum and need_credit with profile.getCredit_sum().
        if((add_credit_sum != null && !"0".equals(add_credit_sum) && ConvertUtil.stringToLong(add_credit_sum) > addCreditSum) ||
                (need_credit != null && !"0".equals(need_credit) && ConvertUtil.stringToLong(need_credit) > profile.getCredit_sum())){
            return false;
        }
        // a rank of 0 or less means the user has no rank yet
        int praiseRank = ConvertUtil.stringToInt(profile.realtimeInfo.praise_rank);
        // Smaller rank numbers are better, so a requirement of "10" is met by rank 3 but not by
        // rank 12, and never while the user is unranked.
        if(praise_rank != null && !"0".equals(praise_rank) && (praiseRank <= 0 || ConvertUtil.stringToInt(praise_rank) < praiseRank)){
            return false;
        }
        int praiseCount = ConvertUtil.stringToInt(profile.realtimeInfo.praise_count);
        if(praise_sum != null && !"0".equals(praise_sum) && ConvertUtil.stringToInt(praise_sum) > praiseCount){
            return false;
        }
        int relationedCount = ConvertUtil.stringToInt(profile.realtimeInfo.relationed_count);
        if(relation_sum != null && !"0".equals(relation_sum) && ConvertUtil.stringToInt(relation_sum) > relationedCount){
            return false;
        }
        int chestSum = ConvertUtil.stringToInt(profile.realtimeInfo.buy_chest_sum);
        // Negated so that a met chest requirement, the last check, returns true.
        return !(buy_chest_sum != null && !"0".equals(buy_chest_sum) && ConvertUtil.stringToInt(buy_chest_sum) > chestSum);
    }

    /**
     * Returns the string resource id for the first failed check, or 0 when all pass. Unlike
     * isMeetConditions, the two credit checks are split so each gets its own message. The order
     * and comparisons must match isMeetConditions for 0 to coincide with a true result there.
     */
    public int unMeetConditionsReason(){
        CacheStudent profile = CampusSettings.getSelfProfile();
        if(level != null && !"0".equals(level) && ConvertUtil.stringToInt(level) > profile.getLevel()){
            return R.string.condition_unenough_level;
        }
        long addCreditSum = ConvertUtil.stringToLong(profile.realtimeInfo.add_credit_sum);
        if(add_credit_sum != null && !"0".equals(add_credit_sum) && ConvertUtil.stringToLong(add_credit_sum) > addCreditSum){
            return R.string.condition_unenough_all_credit;
        }
        if(need_credit != null && !"0".equals(need_credit) && ConvertUtil.stringToLong(need_credit) > profile.getCredit_sum()){
            return R.string.condition_unenough_credit;
        }
        int praiseRank = ConvertUtil.stringToInt(profile.realtimeInfo.praise_rank);
        // Same rank rule as isMeetConditions: an unranked user, or one ranked worse than required,
        // fails.
        if(praise_rank != null && !"0".equals(praise_rank) && (praiseRank <= 0 || ConvertUtil.stringToInt(praise_rank) < praiseRank)){
            return R.string.condition_unenough_rank;
        }
        int praiseCount = ConvertUtil.stringToInt(profile.realtimeInfo.praise_count);
        if(praise_sum != null && !"0".equals(praise_sum) && ConvertUtil.stringToInt(praise_sum) > praiseCount){
            return R.string.condition_unenough_praise;
        }
        int relationedCount = ConvertUtil.stringToInt(profile.realtimeInfo.relationed_count);
        if(relation_sum != null && !"0".equals(relation_sum) && ConvertUtil.stringToInt(relation_sum) > relationedCount){
            return R.string.condition_unenough_relation;
        }
        int chestSum = ConvertUtil.stringToInt(profile.realtimeInfo.buy_chest_sum);
        if(buy_chest_sum != null && !"0".equals(buy_chest_sum) && ConvertUtil.stringToInt(buy_chest_sum) > chestSum){
            return R.string.condition_unenough_chest;
        }
        return 0;
    }
}
