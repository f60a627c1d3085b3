/*
 * Swaps System.out for a buffer while GetVersionCode.main runs with no arguments, and checks that
 * it printed exactly one line holding the version. The finally block restores System.out even when
 * main throws.
 */
package air.com.parkerstech.day;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

	@Test
	public void printsTheVersionAndNothingElse() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream standard = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(standard);
		}
		assertEquals("500.1.141" + System.lineSeparator(), out.toString());
	}

}
