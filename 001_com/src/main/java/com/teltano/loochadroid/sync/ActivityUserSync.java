/*
 * Routes the two sync hooks of this ActivityUserEntity handler: updateLocal goes to
 * removeActivityUser, which records a visitor through the VisitorService processor with the
 * entity's activity_id and activity_record_id, and syncRemote goes to addActivityUser.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.campuscloud.mvp.service.VisitorService;
import com.teltano.loochadroid.model.server.campus.ActivityUserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

public class ActivityUserSync extends BaseHandler<ActivityUserEntity>{
	@Override
	public void updateLocal(ActivityUserEntity entity) throws Exception {
		removeActivityUser(entity);
	}

	@Override
	public Class getEntityClass() {
		return ActivityUserEntity.class;
	}

	@Override
	public void syncRemote(ActivityUserEntity entity) throws Exception {
		addActivityUser(entity);
	}

	public void addActivityUser(ActivityUserEntity entity)throws Exception{
	}

	public void removeActivityUser(ActivityUserEntity entity)throws Exception{
		// Only these two ids reach the processor; no other field of the entity is read here.
		ProcessorFactory.getProcessor(VisitorService.class).recordVisitor(entity.activity_id, entity.activity_record_id);
	}
}
