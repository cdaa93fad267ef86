// Stand-in for the Umeng feedback SDK: one local conversation and no feedback service behind it.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

	private final Conversation conversation = new Conversation();

	public FeedbackAgent(Context context) { }

	public Conversation getDefaultConversation() {
		return conversation;
	}

	/** No service, so there are no replies to fetch. */
	public void sync() { }

	/** The feedback screen belongs to the service and is not rebuilt here. */
	public void startFeedbackActivity() { }
}
