/*
 * For four classes, one from each API bundle, finds the jar on the test class path that holds the
 * class file. It checks that the jar manifest's Export-Package header starts with that class's
 * package.
 */
package com.zenlerix.equo.testapp;

import static org.junit.Assert.assertTrue;

import java.net.JarURLConnection;

import org.junit.Test;

/**
 * The API bundles of the workspace, as built on this test's path, export their packages.
 */
public class ApiBundlesTest {

	@Test
	public void exportTheirPackages() throws Exception {
		for (String type : new String[] {
			"com.zenlerix.equo.analytics.client.api.IAnalyticsApi", "com.zenlerix.equo.analytics.internal.api.AnalyticsService",
			"com.zenlerix.equo.contribution.api.IEquoContribution", "com.zenlerix.equo.server.offline.provider.utils.IConstants"
		}) {
			// The cast holds only when the class is loaded from a jar; a class folder would give a
			// file URL and a ClassCastException.
			JarURLConnection bundle = (JarURLConnection) getClass().getClassLoader().getResource(type.replace('.', '/') + ".class").openConnection();
			String exports = bundle.getManifest().getMainAttributes().getValue("Export-Package");
			// The package is the name up to the last dot; the appended ';' keeps a longer package
			// that merely shares the prefix from matching, and only the first entry of the header
			// is checked.
			assertTrue(exports, exports.startsWith(type.substring(0, type.lastIndexOf('.')) + ";"));
		}
	}
}
