package com.zenlevio.ivd.phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's run in Robolectric for the start command: steps from standard input, the screen to standard output. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

	@Test
	public void run() throws Exception {
		// Results show only on standard output; this test fails only if repl throws.
		new Phone().repl(System.in, System.out);
	}
}
