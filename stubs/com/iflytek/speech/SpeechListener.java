// Stand-in for the iFlytek speech SDK's callback for the speech user's login.
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
	void onEvent(int eventType, Bundle params);

	void onEnd(SpeechError error);

	void onData(byte[] data);
}
