/*
 * Routes an incoming packet, given as a short type code plus its raw string, to the processor for
 * that type. processPacket asks getProcessor to map the code to a processor, passes the string on,
 * and reports whether anything handled it. The factory is a process-wide singleton, so setInstance
 * must run before getInstance is used. Each per-type getter is public and overridable, so a
 * subclass can supply other processors.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Neighbourhood;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.processors.NeighbourhoodListProcessor;
import com.teltano.loochadroid.utils.Logger;

public class AsmackPacketProcessFactory {
	
	private static final String LOG_TAG = AsmackPacketProcessFactory.class.getSimpleName();
	private static AsmackPacketProcessFactory instance = null;
	
	/**
	 * The first factory installed stays in place, and later calls leave it as it is.
	 */
	public static void setInstance(AsmackPacketProcessFactory factory){
		if(instance == null){
			instance = factory;
		} 
	}
	
	/**
	 * Logs an error and still returns null when setInstance has not run yet.
	 */
	public static AsmackPacketProcessFactory getInstance(){
		if(instance == null){
			Logger.error(LOG_TAG, "AsmackPacketProcessFactory not init");
		} 
		return instance;	
	}
	
	/**
	 * Returns false for an unknown code and also for codes whose getter yields null, such as "gp"
	 * and "gr". The string is processed only when a processor exists.
	 */
	public boolean processPacket(String name, String strPacket){
		PacketProcessor<?> processor = getProcessor(name);
		if(processor==null){
			return false;
		}else{
			processor.process(strPacket);
            return true;
		}
	}
	
	/**
	 * Matching is exact and case-sensitive, and a null name throws NullPointerException. An
	 * unknown code is logged as a warning and gives null.
	 */
	protected PacketProcessor<?> getProcessor(String name){
		PacketProcessor<?> processor = null;
		if (name.equals("pm")){
			processor = getPersonalMessageProcessor();
		}else if (name.equals("ms")){
			processor = getSpaceMessageProcessor();
		}else if (name.equals("bp")){
			processor = getNeighbourhoodProcessor();
		}else if (name.equals("fr")){
			processor = getFriendProcessor();
		}else if (name.equals("gp")){
			processor = getGroupProcessor();
		}else if (name.equals("gr")){
			processor = getGMemberProcessor();
		}else if (name.equals("nt")){
			processor = getNoticeProcessor();
		}else{
			Logger.warn("asmack packet processor action method","unknown type " + name);
		}
		return processor;
	}
	
	public PacketProcessor<PersonalMessage> getPersonalMessageProcessor(){
		return PersonalMessageProcessor.getInstance();
	}
	
	public PacketProcessor<SpaceMessage> getSpaceMessageProcessor(){
		return SpaceMessageProcessor.getInstance();
	}

	public PacketProcessor<Neighbourhood[]> getNeighbourhoodProcessor(){
		return NeighbourhoodListProcessor.getInstance();
	}
	
	public PacketProcessor<Friend> getFriendProcessor(){
		return FriendProcessor.getInstance();
	}
	
	public PacketProcessor<Group> getGroupProcessor(){
		return null;
	}
	
	public PacketProcessor<GMember> getGMemberProcessor(){
		return null;
	}
	
	public PacketProcessor<Notice> getNoticeProcessor(){
		return NoticeProcessor.getInstance();
	}
}
