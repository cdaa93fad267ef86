// Stand-in for the Umeng feedback SDK's conversation: nobody replies, so sync reports nothing.
package com.umeng.fb.model;

import java.util.List;

public class Conversation {

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	/**
	 * Never calls the listener, unlike the Umeng SDK.
	 */
	public void sync(SyncListener listener) { }
}
