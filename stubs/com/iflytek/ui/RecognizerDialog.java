// Stand-in for the iFlytek speech SDK's recognizer dialog: there is no microphone or recogniser, so
// what the user says is the text the run hands in with setNextSpeech. show() opens the dialog and then,
// on the main looper, closes it and delivers that text as the one result, or an error when nothing
// was said.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	private static volatile String nextSpeech;

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
	}

	/** What the user says at the next show(); used once. */
	public static void setNextSpeech(String text) {
		nextSpeech = text;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Engine, params and grammar are ignored, so the text set with setNextSpeech comes back under
	 * any engine. In the iFlytek SDK these choose the engine and grammar.
	 */
	public void setEngine(String engine, String params, String grammar) { }

	@Override
	public void show() {
		super.show();
		final String text = nextSpeech;
		nextSpeech = null;
		final RecognizerDialogListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				dismiss();
				if (text == null) {
					l.onEnd(new SpeechError());
					return;
				}
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(text));
				l.onResults(results, true);
				l.onEnd(null);
			}
		});
	}
}
