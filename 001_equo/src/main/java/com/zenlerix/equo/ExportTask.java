/*
 * Gradle task that turns a bnd run description into one launcher properties file per target OS.
 * Its constructor fixes the output directory from the project's distsDir and the three output file
 * names, and makes the task depend on assemble. At run time it builds a bnd Run from bnd.bnd for
 * win, linux and mac in turn, lets the launcher prepare its properties, and copies them into the
 * output directory under the OS-specific name.
 */
package com.zenlerix.equo;

import aQute.bnd.build.ProjectLauncher;
import aQute.bnd.build.Run;
import aQute.bnd.build.Workspace;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.OutputFiles;
import org.gradle.api.tasks.TaskAction;

public class ExportTask extends DefaultTask {

	/**
	 * Index i here matches index i of launcherFiles, so both must keep the same order.
	 */
	private static final String[]	OSS	= new String[] {
		"win", "linux", "mac"
	};
	private File					destinationDir;
	private File[]					launcherFiles;

	public ExportTask() {
		Project project = getProject();
		setDescription("Export the Equo app " + project.getName());
		dependsOn("assemble");
		setGroup("export");

		// Read at construction, so distsDir must already be a project property when the task is
		// created.
		setDestinationDir((File) project.property("distsDir"));

		setLauncherFiles(new File(getDestinationDir(), "launcher-" + OSS[0] + ".properties"),
			new File(getDestinationDir(), "launcher-" + OSS[1] + ".properties"),
			new File(getDestinationDir(), "launcher-" + OSS[2] + ".properties"));

		/*
		 * Make sure we have a directory
		 */

		doFirst((task) -> {
			getProject().mkdir(getDestinationDir());
		});
	}

	@TaskAction
	void doit() {
		final Workspace bndWorkspace = (Workspace) getProject().property("bndWorkspace");
		final File runFile = getProject().file("bnd.bnd");

		for (int i = 0; i < OSS.length; i++) {
			try (Run run = Run.createRun(bndWorkspace, runFile)) {
				// Each pass uses a fresh Run, so the os.name set for one OS does not carry into
				// the next.
				File prop = getLauncherFiles()[i];
				getProject().getLogger().info("Exporting {}", prop);

				try {
					run.setProperty("os.name", OSS[i]);
					run.prepare();
					run.clear();
					try (ProjectLauncher launcher = run.getProjectLauncher();) {
						launcher.setKeep(false);
						List<String> paths = (List<String>) launcher.getRunBundles();

						// Because the nature of an executable is that it runs
						// in the current directory we have to change the local
						// repos to relative paths in place

						ListIterator<String> it = paths.listIterator();
						while (it.hasNext()) {
							String path = it.next();
							// For example, /home/u/repo/org.foo-1.0.jar becomes org.foo-1.0.jar.
							it.set(Paths.get(path).getFileName().toString());
						}

						// Called after the rewrite, so it works from the relative bundle names.
						launcher.prepare();

						// The launch properties file is reachable only through a declared field of
						// the launcher's concrete class; if that class has no such field, the
						// export fails.
						Field launchField = launcher.getClass().getDeclaredField("launchPropertiesFile");
						launchField.setAccessible(true);
						File tmpLauncherFile = (File) launchField.get(launcher);

						getProject().copy((spec) -> {
							// The ^.*$ pattern matches any file name, so the temporary file is
							// renamed to, for example, launcher-win.properties.
							spec.from(tmpLauncherFile).rename(Pattern.compile("^.*$"), prop.getName()).into(getDestinationDir());
						});

						launcher.cleanup();
					}
				} catch (Exception e) {
					// This exception is also caught by the outer handler, so callers see "Create
					// run failed" with this one as the cause.
					throw new GradleException("Export of " + run.getPropertiesFile() + " to an executable jar failed", e);
				}
			} catch (Exception e) {
				throw new GradleException("Create run failed", e);
			}
		}
	}

	/**
	 * Declared as outputs so Gradle tracks the three launcher files; the directory itself is
	 * internal.
	 */
	@OutputFiles
	public File[] getLauncherFiles() {
		return launcherFiles;
	}

	public void setLauncherFiles(File... launcherFile) {
		this.launcherFiles = launcherFile;
	}

	@Internal
	public File getDestinationDir() {
		return destinationDir;
	}

	public void setDestinationDir(File destinationDir) {
		this.destinationDir = destinationDir;
	}

}
