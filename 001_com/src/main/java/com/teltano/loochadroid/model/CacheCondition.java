/*
 * Holds a set of thresholds as decimal strings and checks whether another instance meets them. In
 * isMeetConditions, a threshold that is null or "0" means no requirement for that field. For a
 * rank field, the other value must be positive and no larger than the threshold. For every other
 * field, the other value must be at least the threshold. The first failed field returns false, and
 * true means every set threshold was met.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class CacheCondition implements Serializable{
	private static final long serialVersionUID = -8913707083384730175L;
	private String level;
	private String add_credit_sum;
	private String need_credit;
	private String praise_rank;
	private String praise_sum;
	private String relation_sum;
	private String buy_chest_sum;
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getAdd_credit_sum() {
		return add_credit_sum;
	}
	public void setAdd_credit_sum(String add_credit_sum) {
		this.add_credit_sum = add_credit_sum;
	}
	public String getNeed_credit() {
		return need_credit;
	}
	public void setNeed_credit(String need_credit) {
		this.need_credit = need_credit;
	}
	public String getPraise_rank() {
		return praise_rank;
	}
	public void setPraise_rank(String praise_rank) {
		this.praise_rank = praise_rank;
	}
	public String getPraise_sum() {
		return praise_sum;
	}
	public void setPraise_sum(String praise_sum) {
		this.praise_sum = praise_sum;
	}
	public String getRelation_sum() {
		return relation_sum;
	}
	public void setRelation_sum(String relation_sum) {
		this.relation_sum = relation_sum;
	}
	public String getBuy_chest_sum() {
		return buy_chest_sum;
	}
	public void setBuy_chest_sum(String buy_chest_sum) {
		this.buy_chest_sum = buy_chest_sum;
	}
	/**
	 * 判断是否符合条件
	 */
	public boolean isMeetConditions(CacheCondition cacheCondition){
		// The argument's value is parsed before this side's threshold is checked. Each of its
		// seven fields must therefore hold a number, even where no requirement is set, or a
		// NumberFormatException is thrown. Example: level threshold "3" with other level "5"
		// passes, and other level "2" returns false.
		int level_that = Integer.parseInt(cacheCondition.getLevel());
		if(level != null && !"0".equals(level)){
			if(Integer.parseInt(level) > level_that)return false;
		}
		long add_credit_sum_that = Long.parseLong(cacheCondition.getAdd_credit_sum());
		if(add_credit_sum != null && !"0".equals(add_credit_sum)){
			if(Long.parseLong(add_credit_sum) > add_credit_sum_that)return false;
		}
		long need_credit_that = Long.parseLong(cacheCondition.getNeed_credit());
		if(need_credit != null && !"0".equals(need_credit)){
			if(Long.parseLong(need_credit) > need_credit_that)return false;
		}
		int praise_rank_that = Integer.parseInt(cacheCondition.getPraise_rank());
		if(praise_rank != null && !"0".equals(praise_rank)){
			// The test is reversed for rank, where a smaller positive number passes. Example:
			// threshold "10" passes other ranks 1 to 10, and fails rank 12 and rank 0.
			if(praise_rank_that > 0 && Integer.parseInt(praise_rank) >= praise_rank_that){
				
			}else{
				return false;
			}
		}
		int praise_sum_that = Integer.parseInt(cacheCondition.getPraise_sum());
		if(praise_sum != null && !"0".equals(praise_sum)){
			if(Integer.parseInt(praise_sum) > praise_sum_that)return false;
		}
		int relation_sum_that = Integer.parseInt(cacheCondition.getRelation_sum());
		if(relation_sum != null && !"0".equals(relation_sum)){
			if(Integer.parseInt(relation_sum) > relation_sum_that)return false;
		}
		int buy_chest_sum_that = Integer.parseInt(cacheCondition.getBuy_chest_sum());
		if(buy_chest_sum != null && !"0".equals(buy_chest_sum)){
			if(Integer.parseInt(buy_chest_sum) > buy_chest_sum_that)return false;
		}
		// The result is true only when no set threshold failed, including when all thresholds are
		// null or "0".
		return true;
	}
}
