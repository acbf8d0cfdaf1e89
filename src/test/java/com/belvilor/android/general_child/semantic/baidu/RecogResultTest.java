package com.belvilor.android.general_child.semantic.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recognizer's partial, final and error answers are told apart and read.
 */
@RunWith(RobolectricTestRunner.class)
public class RecogResultTest {

	@Test
	public void readsPartialAndFinalResults() {
		RecogResult partial = RecogResult.parseJson(
				"{\"results_recognition\":[\"小猪\"],\"result_type\":\"partial_result\",\"best_result\":\"小猪\",\"error\":0}");
		assertTrue(partial.isPartialResult());
		assertFalse(partial.isFinalResult());
		assertFalse(partial.hasError());
		assertArrayEquals(new String[]{"小猪"}, partial.getResultsRecognition());

		RecogResult done = RecogResult.parseJson(
				"{\"results_recognition\":[\"我想看小猪佩奇\",\"小猪佩奇\"],\"result_type\":\"final_result\",\"error\":0}");
		assertTrue(done.isFinalResult());
		assertEquals("我想看小猪佩奇", done.getResultsRecognition()[0]);
	}

	@Test
	public void readsErrors() {
		RecogResult failed = RecogResult.parseJson("{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}");
		assertTrue(failed.hasError());
		assertEquals(7, failed.getError());
		assertEquals(7001, failed.getSubError());
		assertEquals("No recognition result match", failed.getDesc());
		assertEquals("没有匹配的识别结果", ErrorTranslation.recogError(failed.getError()));
		// Unreadable params still give one (empty) text, so callers can read results[0].
		assertEquals("", RecogResult.parseJson("not json").getResultsRecognition()[0]);
	}
}
