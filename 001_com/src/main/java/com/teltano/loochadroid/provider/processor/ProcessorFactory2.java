/*
 * Picks a JSON processor by message type code and feeds it the message body. A single factory is
 * registered through setInstance; subclasses widen the mapping by overriding createProcessor, and
 * process uses whichever override the registered instance has.
 */
package com.teltano.loochadroid.provider.processor;

/**
 * 根据消息类型选择对应的Processor处理消息
 *
 */
public class ProcessorFactory2 {

	private static final String TAG = ProcessorFactory2.class.getSimpleName();
	private static ProcessorFactory2 instance = null;

	/**
	 * Only the first non-null instance is kept and later calls are ignored, so a subclass must be
	 * registered before any other.
	 */
	public static void setInstance(ProcessorFactory2 instance) {
		if (ProcessorFactory2.instance == null) {
			ProcessorFactory2.instance = instance;
		}
	}

	/**
	 * Returns null until setInstance has been called.
	 */
	public static ProcessorFactory2 getInstance() {
		if (instance == null) {
		}
		return instance;
	}

	/**
	 * Process messages
	 *
	 * @param json
	 * @return true if one Processor can handle this message, or false if nobody
	 * can handle it
	 */
	public boolean process(String type, String json) {
		// A null processor means the code is unknown; the JSON is then dropped and false returned.
		BaseJsonProcessor<?> processor = createProcessor(type);
		if (processor == null) {
			return false;
		} else {
			processor.fromJson(json);
		}
		return true;
	}

	protected BaseJsonProcessor<?> createProcessor(String type) {
		BaseJsonProcessor<?> processor = null;
		if (type.equals("ko")) {
			// A fresh KickoutProcessor is built for each message, while the other codes go through
			// getInstance or ProcessorFactory.getProcessor.
			processor = new KickoutProcessor();
		} else if (type.equals("pm")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(PersonalMessageProcessor.class);
		} else if (type.equals("fr")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(FriendProcessor.class);
		} else if (type.equals("nt")) {
			processor = NoticeProcessor.getInstance();
		} else if (type.equals("gc")) {
			processor = (BaseJsonProcessor<?>) ProcessorFactory.getProcessor(GpChatProcessor.class);
		}
		return processor;
	}
}
