/*
 * Writes a bnd workspace to disk and builds a Gradle project tree over it, then applies the plugin
 * as a settings script would, so tests get a configured root without a Gradle run. Settings and
 * Gradle are JDK dynamic proxies. The plugin's projectsLoaded callback is captured and then
 * invoked by hand.
 */
package com.zenlerix.equo;

import aQute.bnd.build.Workspace;
import aQute.bnd.gradle.BndPlugin;
import aQute.bnd.repository.fileset.FileSetRepository;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.PluginContainer;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * A bnd workspace in a folder, set up by the plugin as a workspace's settings.gradle does: a plain
 * bnd project "lib", an app "viewer" and an app "app" that also has an owner.
 */
class TestWorkspace {

	static Project create(File dir) throws Exception {
		write(new File(dir, "cnf/build.bnd"), "");
		write(new File(dir, "lib/bnd.bnd"), "Bundle-Version: 1.0.0");
		write(new File(dir, "viewer/bnd.bnd"), "-runfw: org.apache.felix.framework\n-runproperties.equo: a=b\nappName: Viewer");
		write(new File(dir, "app/bnd.bnd"), "Bundle-Version: 2.1.0\nappName: My_App 2\nowner: Org\n"
			+ "-runfw: org.apache.felix.framework\n-runbundles: com.google.guava\n-runproperties.equo: equo.app.name=${appName}");

		Workspace workspace = new Workspace(dir);
		// The repository offers only the Felix framework jar and the guava jar, both taken from
		// this test's class path, so -runfw and -runbundles in viewer and app resolve from local
		// files.
		workspace.addBasicPlugin(new FileSetRepository("Central", Arrays.asList(jarOf("org.apache.felix.framework.Felix"), jarOf("com.google.common.collect.Lists"))));
		Project root = ProjectBuilder.builder().withName("main").withProjectDir(dir).build();
		// The plugin reads the workspace from this extra property; failsWithoutBndWorkspace leaves
		// it out and expects an error.
		root.getExtensions().getExtraProperties().set("bndWorkspace", workspace);
		for (String name : new String[] {
			"lib", "viewer", "app"
		}) {
			// Each subproject gets BndPlugin before applyToSettings runs, so it is already in
			// place when the plugin configures the projects.
			ProjectBuilder.builder().withName(name).withParent(root).withProjectDir(new File(dir, name)).build().getPlugins().apply(BndPlugin.class);
		}
		applyToSettings(root);
		return root;
	}

	/**
	 * Applies the plugin to a Settings whose projects are loaded with the given root.
	 */
	@SuppressWarnings("unchecked")
	static void applyToSettings(Project root) {
		// A one-element array lets the lambda below store the callback, since a local variable
		// captured by a lambda must be effectively final.
		Action<Gradle>[] projectsLoaded = new Action[1];
		// Every method of this proxy returns root; only projectsLoaded is recorded, with its first
		// argument as the action.
		Gradle gradle = proxy(Gradle.class, (p, m, args) -> {
			if (m.getName().equals("projectsLoaded"))
				projectsLoaded[0] = (Action<Gradle>) args[0];
			return root;
		});
		PluginContainer plugins = proxy(PluginContainer.class, (p, m, args) -> null);
		// The Settings proxy returns the Gradle proxy for getGradle and the plugin container for
		// any other method; that container answers null to every call, so applying plugins to it
		// does nothing.
		new EquoPlugin().apply(proxy(Settings.class, (p, m, args) -> m.getName().equals("getGradle") ? gradle : plugins));
		// Fires the captured callback as Gradle would once projects are loaded; if the plugin
		// registered none, projectsLoaded[0] is null and this throws NullPointerException.
		projectsLoaded[0].execute(gradle);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {
			type
		}, handler);
	}

	static File jarOf(String className) throws Exception {
		// The code source location is the jar, or class folder, that the class was loaded from.
		return new File(Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	static void write(File file, String text) throws Exception {
		// Creates the parent folders so that nested paths such as cnf/build.bnd can be written
		// into a fresh folder.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
