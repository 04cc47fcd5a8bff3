/*
 * Builds TestApp with a fresh builder while System.out is captured, then checks that the builder
 * is returned and that a single renderer line for the app's URL was printed.
 */
package com.zenlerix.equo.testapp;

import static org.junit.Assert.assertEquals;

import com.zenlerix.equo.application.model.EquoApplicationBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestAppTest {

	@Test
	public void startsASingleViewOnItsUrl() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Auto-flush pushes each println into the buffer at once; the finally block below restores
		// the real stream even if buildApp throws.
		System.setOut(new PrintStream(printed, true));
		try {
			EquoApplicationBuilder builder = new EquoApplicationBuilder();
			assertEquals(builder, new TestApp().buildApp(builder));
		} finally {
			System.setOut(out);
		}
		// trim drops the line separator that println adds, so the check holds on any platform.
		assertEquals("Renderer stand-in: opening http://app.example", printed.toString().trim());
	}
}
