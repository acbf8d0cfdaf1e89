package com.belvilor.android.general_child.semantic.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A recognizer finish that carries an error code is read as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class RecogResultTest {

	@Test
	public void readsErrors() {
		RecogResult failed = RecogResult.parseJson("{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}");
		assertTrue(failed.hasError());
		assertEquals(7, failed.getError());
		// Unreadable params still give one (empty) text, so callers can read results[0].
		assertEquals("", RecogResult.parseJson("not json").getResultsRecognition()[0]);
	}
}
