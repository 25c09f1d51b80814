/*
 * Stand-in for the Alibaba IM SDK: the kit that hands out its conversation service. There is no
 * IM service here, so no conversation ever arrives: the unread count stays 0 and never changes,
 * so unread-change listeners are never called.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;

public class YWIMKit {

	private final IYWConversationService conversationService = new IYWConversationService() {
		@Override
		public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
		}

		@Override
		public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
		}
	};

	public IYWConversationService getConversationService() {
		return conversationService;
	}
}
