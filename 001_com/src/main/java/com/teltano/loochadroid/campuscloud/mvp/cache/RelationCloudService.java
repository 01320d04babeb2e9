/*
 * Fetches relation lists for the signed-in user from the server and loads them into the local
 * universe-data store through UniverseDataProcessor. listRelations and listFriendRelations page
 * the same way: index "0" resets a cursor stored in a StringPairCache under a per-user key, and
 * any other index resumes from that cursor's first value, returning null when no cursor is stored.
 * After a non-empty response, each passes the relations, the key, the server's index and the same
 * cache to loadUniverseData, then returns the response list. The remaining methods post an unlock
 * by credit, a care or delete action, or query an unlock count string.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.util.Pair;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.mvp.service.RelationService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.provider.processor.CacheStore;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.utils.StringPairCache;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RelationCloudService implements RelationService {

	/**
	 * Shared by both paging methods; their keys differ by the "active" and "passive" prefixes, so
	 * the two lists keep separate cursors in this one instance.
	 */
	private CacheStore cache = new StringPairCache();
	
	@Override
	public List<Relation> listRelations(String index) throws ConnectException, HttpException, HttpRequestStatusException {
		String userId = LoochaCookie.getLoochaUserId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		List<ParamEntity> postParams = null;
		// The key ends with the user id, so each signed-in account reads and writes its own cursor
		// entry.
		String typeString = "secretcrushinfo_active" + LoochaCookie.getLoochaUserId();
		Pair<String, String> result = cache.get(typeString);
		String queryIndex;
		// Only the exact text "0" starts a fresh listing: the query starts at "0" and the stored
		// cursor is overwritten with "0". For any other value the caller's text is not sent; the
		// query uses the stored cursor's first value instead.
		if("0".equals(index)) {
			queryIndex = "0";
			cache.put(null, typeString, "0", null);
		} else {
			if(result != null) {
				queryIndex = result.first;
			} else {
				queryIndex = null;
			}
			
			// With no stored cursor there is nowhere to resume from, so null is returned before
			// any network call is made.
			if(queryIndex == null) {
				return null;
			}
		}
		
		postParams = new ArrayList<ParamEntity>();
		ParamSendEntity indexEntity = new ParamSendEntity();
		indexEntity.setParaName("index");
		indexEntity.setContenBody(queryIndex);
		postParams.add(indexEntity);
		
		ParamSendEntity limitParam = new ParamSendEntity();
		limitParam.setParaName("limit");
		// Page size is fixed at 20 entries per request.
		limitParam.setContenBody(String.valueOf(20));
		postParams.add(limitParam);
		
		// The user id travels in the parameter map, while index and limit go in the ParamEntity
		// list.
		ServerResponseCampusActivity serverResponse = NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.relationNewActive, 
			postParams, ServerResponseCampusActivity.class);
		if(serverResponse != null && serverResponse.relations != null) {
			UniverseDataCollection<Relation> relationDataCollection = new UniverseDataCollection<Relation>();
			relationDataCollection.userId = userId;
			relationDataCollection.type = Relation.class.getName();
			relationDataCollection.dataList = serverResponse.relations.relations;
			// Integer.parseInt needs the caller's index to be numeric text, for example "0" gives
			// position 0 and "40" gives 40; non-numeric text throws NumberFormatException here,
			// after the request has already been made.
			ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseData(relationDataCollection, 
				typeString, serverResponse.relations.getIndex(), null, 
				"false", Integer.parseInt(index), cache);
			// The stored dataList is the relations field, while the caller receives getList() of
			// the same response object.
			return serverResponse.relations.getList();
		}
		return null;
	}
	
	@Override
	public List<Relation> listFriendRelations(String index) throws ConnectException, HttpException, HttpRequestStatusException {
		String userId = LoochaCookie.getLoochaUserId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// other_user_id is set to the signed-in user's own id, the same as user_id.
		params.put("other_user_id", userId);
		List<ParamEntity> postParams = null;
		String typeString = "secretcrushinfo_passive" + LoochaCookie.getLoochaUserId();
		Pair<String, String> result = cache.get(typeString);
		String queryIndex;
		if("0".equals(index)) {
			queryIndex = "0";
			cache.put(null, typeString, "0", null);
		} else {
			if(result != null) {
				queryIndex = result.first;
			} else {
				queryIndex = null;
			}
			
			if(queryIndex == null) {
				return null;
			}
		}
		
		postParams = new ArrayList<ParamEntity>();
		ParamSendEntity indexEntity = new ParamSendEntity();
		indexEntity.setParaName("index");
		indexEntity.setContenBody(queryIndex);
		postParams.add(indexEntity);
		
		ParamSendEntity limitParam = new ParamSendEntity();
		limitParam.setParaName("limit");
		limitParam.setContenBody(String.valueOf(20));
		postParams.add(limitParam);
		
		ServerResponseCampusActivity serverResponse = NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.relationNewForUser, 
			postParams, ServerResponseCampusActivity.class);
		if(serverResponse != null && serverResponse.relations != null) {
			UniverseDataCollection<Relation> relationDataCollection = new UniverseDataCollection<Relation>();
			relationDataCollection.userId = userId;
			// The "passive" suffix keeps these rows apart from the ones listRelations stores under
			// the plain class name.
			relationDataCollection.type = Relation.class.getName() + "passive";
			relationDataCollection.dataList = serverResponse.relations.relations;
			ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseData(relationDataCollection, 
				typeString, serverResponse.relations.getIndex(), null, 
				"false", Integer.parseInt(index), cache);
			return serverResponse.relations.getList();
		}
		return null;
	}

	@Override
	public String getCurrentUserRelation() throws ConnectException, HttpException, HttpRequestStatusException {
		String userId = LoochaCookie.getLoochaUserId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		// Returns the raw response string of the unlock-count query, or null when the response or
		// its field is absent.
		ServerResponse serverResponse = NewBaseProcessor.queryFromCloud(params, ApiUrlConstants.relationUnlockSum, 
			null, ServerResponse.class);
		if(serverResponse != null && serverResponse.response != null) {
			return serverResponse.response;
		}
		return null;
	}

	@Override
	public List<Relation> listRelationsById(long credit) throws ConnectException, HttpException, HttpRequestStatusException {
		String userId = LoochaCookie.getLoochaUserId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		List<ParamEntity> postParams = new ArrayList<ParamEntity>();
		ParamSendEntity creditEntity = new ParamSendEntity();
		creditEntity.setParaName("credit");
		creditEntity.setContenBody(String.valueOf(credit));
		postParams.add(creditEntity);
		
		CampusServerResponse serverResponse = NewBaseProcessor.postToCloud(params, UrlConstant.unlockRelation, 
			null, postParams, CampusServerResponse.class);
		if(serverResponse != null && serverResponse.relation != null) {
			UniverseDataCollection<Relation> relationDataCollection = new UniverseDataCollection<Relation>();
			relationDataCollection.userId = LoochaCookie.getLoochaUserId();
			relationDataCollection.type = Relation.class.getName() + "passive";
			
			List<Relation> relations = new ArrayList<Relation>();
			relations.add(serverResponse.relation);
			relationDataCollection.dataList = relations;
			// No key, index, flag or cache is passed and the position is 0, so this write does not
			// take part in the cursor paging used by the list methods.
			ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseData(relationDataCollection, null, null, null, null, 0, null);
			return relations;
		}
		return null;
	}

	@Override
	public Relation getRelation(String careUserId, boolean careAction, String relationId) throws ConnectException, HttpException,
			HttpRequestStatusException {
		String userId = LoochaCookie.getLoochaUserId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		Relation relation = null;
		// With careAction true, careUserId is posted and the relation from the response is
		// returned. With false, relationId is posted for deletion and null is returned; each
		// branch reads only its own id argument.
		if (careAction) {
			params.put("care_user_id", careUserId);
			CampusServerResponse revSerRes = NewBaseProcessor.postToCloud(params, UrlConstant.careRelation, CampusServerResponse.class);
			relation = revSerRes.relation;
		} else {
			params.put("relation_id", relationId);
			NewBaseProcessor.postToCloud(params, UrlConstant.deleteRelation);
		}
		return relation;
	}

}
