/*
 * Delivers chat room messages in order through one background thread. enqueue puts messages on a
 * blocking queue, and the thread hands each one to the chat message presenter once its room is
 * cached with a display name. A message for a room that is not ready is parked under its owner id
 * and the room presenter is throttled. dispatchPending moves a parked message back onto the queue.
 * Access to the parked map is guarded by the instance lock.
 */
package com.teltano.loochadroid.http;

import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ChatMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.model.server.campus.ChatRoomMessage;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ChatRoomDispatcher {

	private static ChatRoomDispatcher instance;

	/**
	 * Holds at most one parked message per owner id, so a newer message for the same owner
	 * replaces the earlier one.
	 */
	Map<Long, ChatRoomMessage> pendingMessages = new HashMap<Long, ChatRoomMessage>(
			1);

	LinkedBlockingQueue<ChatRoomMessage> messageQueue = new LinkedBlockingQueue<ChatRoomMessage>();

	private DispatchThread dispatchThread;

	/**
	 * The thread starts in the constructor, so the first getInstance call starts dispatching.
	 */
	private ChatRoomDispatcher() {
		dispatchThread = new DispatchThread();
		dispatchThread.start();
	}

	public static synchronized ChatRoomDispatcher getInstance() {
		if (instance == null) {
			instance = new ChatRoomDispatcher();
		}
		return instance;
	}

	/**
	 * Removes and requeues the parked message for ownerId, and does nothing if none is parked.
	 * Holding the lock keeps this from interleaving with the thread's put.
	 */
	public synchronized void dispatchPending(long ownerId) {
		if (pendingMessages != null && !pendingMessages.isEmpty()
				&& pendingMessages.containsKey(ownerId)) {
			ChatRoomMessage chatRoomMessage = pendingMessages.get(ownerId);
			pendingMessages.remove(ownerId);
			enqueue(chatRoomMessage);
		}
	}

	public synchronized void enqueue(ChatRoomMessage message) {
		if (message != null) {
			messageQueue.add(message);
		}
	}

	class DispatchThread extends Thread {

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// The loop never exits. take blocks until a message arrives, so the thread waits
			// without polling.
			while (true) {
				try {
					ChatRoomMessage message = messageQueue.take();
					// The room is looked up by the owner id as a string. A room with an empty
					// display name counts as not ready.
					CacheChatRoom chatRoom = ProcessorFactory.get(
							ChatRoomPresenter.class).getCacheChatRoom(
							String.valueOf(message.ownerId));
					if (chatRoom != null
							&& !TextUtils.isEmpty(chatRoom.getDisplayName())) {
						ProcessorFactory.get(ChatMessagePresenter.class)
								.handleMessage(message);
					} else {
						// room not known yet: keep the message until the room is available
						ProcessorFactory.get(ChatRoomPresenter.class)
								.throttle(1);
						// Locks the outer instance, the same monitor that dispatchPending and
						// enqueue use, because the map is a plain HashMap.
						synchronized (ChatRoomDispatcher.this) {
							pendingMessages.put(message.ownerId, message);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt drops every queued message, but the loop continues.
					messageQueue.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
