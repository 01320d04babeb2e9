package com.teltano.loochadroid.provider.processor.chat;

import com.teltano.loochadroid.provider.processor.GenericProcessor;

/**
 * 空实现
 */
public class ChatPlaceholderProcessor implements GenericProcessor {

}
