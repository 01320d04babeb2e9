/*
 * Result of a task action: the task id, whether the task is finished, and the button label to
 * show. The boxed Long id stays null when its key is absent.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SFTaskResult extends BaseServerEntity {
	
	
	/**
	 * 任务id
	 */
	public Long taskId ;

	/**
	 * 是否完成
	 */
	public boolean finished;
	/**
	 * 显示的按钮名称
	 */
	public String button;
	
	

 

}
