/*
 * Stand-in for the Alibaba IM SDK: the conversation service, where listeners for the total
 * unread count register.
 */
package com.alibaba.mobileim.conversation;

public interface IYWConversationService {

	void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);

	void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);
}
