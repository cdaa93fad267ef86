/*
 * Opens the destination picker, queues a phrase in the recogniser stub and taps speak. The phrase
 * must fill the location field and list a matching place with its address, and after take it must
 * become the destination text.
 */
package com.dalretia.pandabus.ui;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.iflytek.ui.RecognizerDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: a place said to the recogniser fills the pick screen's field and is searched. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	@Test
	public void pickBySpeaking() {
		PlannerScreen s = new PlannerScreen(false);
		s.open(R.id.tv_to);
		// The phrase has to be queued before the speak button is tapped.
		RecognizerDialog.setNextSpeech("老虎滩");
		s.locate.findViewById(R.id.btn_speak).performClick();
		s.host.settle();
		assertEquals("老虎滩", ((EditText) s.locate.findViewById(R.id.et_locate)).getText().toString());
		assertEquals(Arrays.asList("老虎滩海洋公园", "中山区中山路9号"), s.rows(s.places()));
		s.take();
		assertEquals("老虎滩海洋公园", s.field(R.id.tv_to));
	}
}
