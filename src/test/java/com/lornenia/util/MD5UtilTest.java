/*
 * Writes the three UTF-8 bytes of abc to a temporary file and expects MD5Util.getMD5 to return
 * their digest as 32 lowercase hex characters.
 */
package com.lornenia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void md5IsLowerCaseHexOfTheContentAsTheServerComputesIt() throws IOException {
		File file = File.createTempFile("md5", ".txt");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write("abc".getBytes("UTF-8"));
		out.close();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5(file));
	}
}
