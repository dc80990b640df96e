/*
 * Reads the R.txt that aapt wrote under the directory in the aapt.dir property and checks each
 * plain int entry against the matching R field by reflection.
 */
package com.solravik.xs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** aapt's ids for the resources that exist must be R.java's: drift between the two fails here. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsAreRJavaIds() throws Exception {
		int checked = 0;
		for (String line : Files.readAllLines(new File(System.getProperty("aapt.dir"), "final/R.txt").toPath())) {
			String[] f = line.split(" ");
			if (!f[0].equals("int") || f[1].equals("styleable")) continue;
			Class<?> type = Class.forName("com.solravik.xs.R$" + f[1]);
			// Integer.decode reads the hex id in the fourth field.
			assertEquals(line, Integer.decode(f[3]).intValue(), type.getField(f[2]).getInt(null));
			checked++;
		}
		// Keeps an empty file from passing.
		assertEquals(true, checked > 0);
	}
}
