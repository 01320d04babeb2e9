/*
 * Generic base for server replies, holding a status string, a response text and a credit count.
 * Reading the status has a side effect, and the entity accessors return null here, so subclasses
 * supply the data.
 */
package com.teltano.loochadroid.model.server;

import android.widget.Toast;

import com.teltano.loochadroid.sync.ServerEntityResponse;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BaseServerResponse<E extends ServerEntity> implements ServerEntityResponse<E>, Serializable{

	private static final long serialVersionUID = -8497989972515014345L;
	
	private String status = null;
	public String response = null;

	/* 
	 * 如果为997,提示用户，具体内容在response中
	 */
	@Override
	public String getStatus() {	
		// When status is "997", HttpClient2.checkStatus accepts the check and response is
		// non-empty, response is shown as a long toast; this can happen on every call to
		// getStatus.
		if(HttpClient2.checkStatus(String.valueOf(997).equals(status))
				&&!StringUtil.isEmpty(response)){
			SystemUtil.scheduleToast(response, 0, Toast.LENGTH_LONG);
		}
		return status;
	}
	
	@Override
	public E getServerEntity() {
		return null;
	}	
		
	public List<E> getEntityList() {
		return null;
	}

	public void setStatus(String status){
		this.status = status;
	}
	
	public UserCreditCount creditCount;

	public String getResponse() {
		return response;
	}
}
