/*
 * Runs every action of the app's export task and reads the launcher properties written for each of
 * win, linux and mac. The bundle list must hold bare jar file names, and run properties must be
 * expanded from bnd.bnd macros.
 */
package com.zenlerix.equo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.gradle.api.Task;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesALauncherPerOsWithBareBundleNames() throws Exception {
		Task equo = TestWorkspace.create(tmp.getRoot()).project("app").getTasks().getByName("equo");
		// The actions are called directly, so no task graph runs and no dependencies execute.
		equo.getActions().forEach((action) -> action.execute(equo));

		for (String os : new String[] {
			"win", "linux", "mac"
		}) {
			Properties launcher = new Properties();
			try (FileInputStream in = new FileInputStream(new File(((ExportTask) equo).getDestinationDir(), "launcher-" + os + ".properties"))) {
				launcher.load(in);
			}
			// The expected list is the guava jar's file name, found from the class path, followed
			// by app.jar.
			assertEquals(TestWorkspace.jarOf("com.google.common.collect.Lists").getName() + ",app.jar", launcher.getProperty("launch.bundles"));
			// ${appName} in -runproperties.equo resolves to "My_App 2".
			assertEquals("My_App 2", launcher.getProperty("equo.app.name"));
		}
	}
}
