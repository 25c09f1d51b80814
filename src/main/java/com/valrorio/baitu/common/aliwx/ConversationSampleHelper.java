package com.valrorio.baitu.common.aliwx;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IYWConversationService;

/**
 * Gives access to the IM kit's conversation service (unread counts of the feedback chat). One
 * kit serves the whole app.
 */
public class ConversationSampleHelper {

	private static YWIMKit mIMKit;

	public ConversationSampleHelper() {
		synchronized (ConversationSampleHelper.class) {
			if (mIMKit == null) {
				mIMKit = new YWIMKit();
			}
		}
	}

	public IYWConversationService getConversationService() {
		return mIMKit.getConversationService();
	}
}
