/*
 * Stand-in for the Alibaba IM SDK: told when the total unread count of conversations changes.
 */
package com.alibaba.mobileim.conversation;

public interface IYWConversationUnreadChangeListener {

	void onUnreadChange();
}
