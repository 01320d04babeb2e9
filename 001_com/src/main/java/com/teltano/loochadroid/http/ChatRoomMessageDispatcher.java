/*
 * Buffers chat room messages and stores them on one background thread. enqueue puts a message in a
 * blocking queue, and the worker takes each one and looks up the cached chat room for its owner
 * id. If that room has a display name the message is stored. Otherwise the worker calls
 * throttle(1) on the room presenter and parks the message by room id until enqueuePending puts it
 * back in the queue.
 */
package com.teltano.loochadroid.http;

import android.os.Process;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Chat room message dispatcher
 */
public class ChatRoomMessageDispatcher {
	private static ChatRoomMessageDispatcher instance = null;
	/**
	 * Holds one message per room id, so a later message for the same room replaces the earlier
	 * one.
	 */
	Map<Long, ChatRoomMessage> pendingMessages = new HashMap<>(1);
	LinkedBlockingQueue<ChatRoomMessage> messageQueue = new LinkedBlockingQueue<>();
	private ChatRoomMessageDispatcher(){
		// The worker field initializer runs before this constructor body despite its position, so
		// worker is not null here, and the first getInstance call starts the thread.
		worker.start();
	}
	public static synchronized ChatRoomMessageDispatcher getInstance() {
		if(instance == null)
			instance = new ChatRoomMessageDispatcher();
		return instance;
	}

	public synchronized void enqueuePending(long chatRoomId){
		if(pendingMessages != null && !pendingMessages.isEmpty() && pendingMessages.containsKey(chatRoomId)) {
			ChatRoomMessage message  = pendingMessages.get(chatRoomId);
			pendingMessages.remove(chatRoomId);
			enqueue(message);
		}
	}

	public synchronized void enqueue(ChatRoomMessage message){
		if(message != null){
			messageQueue.add(message);
		}
	}
	private Worker worker = new Worker();

	class Worker extends Thread{
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while(true){
				ChatRoomMessage message = null;
				try {
					message = messageQueue.take();
					CacheChatRoom room = ProcessorFactory.getProcessor(ChatRoomPresenter.class).getCacheChatRoom(String.valueOf(message.ownerId));
					if(room != null && !TextUtils.isEmpty(room.getDisplayName()))
						ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).cacheChatRoomMessage(message);
					else {
						ProcessorFactory.getProcessor(ChatRoomPresenter.class).throttle(1);
						// Locks the dispatcher because enqueuePending reads and removes entries
						// from this map under the same lock.
						synchronized (ChatRoomMessageDispatcher.this) {
							pendingMessages.put(message.ownerId,message);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt empties the queue, but the loop keeps running.
					messageQueue.clear();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
