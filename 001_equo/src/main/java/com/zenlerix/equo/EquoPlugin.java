/*
 * Gradle plugin that can be applied either in settings or to a project. From settings it applies
 * the bnd workspace plugin; once projects load, it gives the root project the AWS plugin, an
 * "equo" extension and this plugin again, which then takes the Project branch. On a project it
 * walks each subproject. Bnd projects get the bnd plugin, app projects with a bnd.bnd file also
 * get an "equo" export task, and those that define an owner get tasks that create a space and sync
 * the release repository and exported files to it. The static helpers share the createSpace task
 * and space naming with the upload tasks.
 */
package com.zenlerix.equo;

import aQute.bnd.build.Workspace;
import aQute.bnd.gradle.BndPlugin;
import aQute.bnd.gradle.BndProperties;
import aQute.bnd.gradle.BndWorkspacePlugin;

import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import jp.classmethod.aws.gradle.AwsPlugin;
import jp.classmethod.aws.gradle.s3.CreateBucketTask;
import jp.classmethod.aws.gradle.s3.SyncTask;

import org.gradle.api.GradleException;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;

public class EquoPlugin implements Plugin<Object> {
	private static final String	EQUO	= "equo";

	public void apply(final Object receiver) {
		if (receiver instanceof Settings) {
			final Settings settings = (Settings) receiver;

			settings.getPlugins().apply(BndWorkspacePlugin.class);
			// Deferred until projects are loaded, because the root project does not exist while
			// settings are evaluated.
			settings.getGradle().projectsLoaded((gradle) -> {
				gradle.getRootProject().getPlugins().apply(AwsPlugin.class);
				gradle.getRootProject().getExtensions().create(EQUO, DOPluginExtension.class, gradle.getRootProject());
				gradle.getRootProject().getPlugins().apply(EquoPlugin.class);

			});
		} else if (receiver instanceof Project) {
			configureProject((Project) receiver);
		} else {
			throw new GradleException("The receiver " + receiver + " is not a Settings or a Project");
		}
	}

	private void configureProject(final Project receiver) {
		receiver.configure(Collections.singleton(receiver), project -> {
			project.subprojects((subproject) -> {
				// The bndWorkspace property is checked on the project the plugin was applied to,
				// once per subproject; without it, configuration stops. A value that is not a
				// Workspace leaves the subproject untouched.
				if (!project.hasProperty("bndWorkspace"))
					throw new GradleException("No property bndWorkspace");

				Object workspace = project.property("bndWorkspace");
				if (workspace instanceof Workspace) {
					Workspace bndWorkspace = (Workspace) workspace;

					// App projects are tested first because every app project is also a bnd
					// project.
					if (isBndAppProject(subproject, bndWorkspace)) {
						subproject.getPlugins().apply(BndPlugin.class);

						File runFile = subproject.file("bnd.bnd");
						if (runFile.isFile()) {
							ExportTask task = createExportTask(subproject, bndWorkspace, runFile);
							// Publishing is set up only when bnd.bnd exists and defines owner, and
							// the export task becomes a dependency of publish.
							if (hasOwner(subproject)) {
								applyPublishPlugin(subproject, task, bndWorkspace);
							}
						}
					} else if (isBndProject(subproject, bndWorkspace)) {
						subproject.getPlugins().apply(BndPlugin.class);
					}
				}
			});
		});
	}

	private void applyPublishPlugin(final Project subp, final ExportTask equoTask, final Workspace bndWorkspace) {
		// DigitalOcean binary server
		subp.getPluginManager().apply(AwsPlugin.class);
		subp.getExtensions().create(EQUO, DOPluginExtension.class, subp);
		DOPluginExtension ext = subp.getExtensions().getByType(DOPluginExtension.class);

		Object appName = subp.getConvention().getByType(BndProperties.class).get("appName", subp.getName());
		Object owner = subp.getConvention().getByType(BndProperties.class).get("owner", "noorg");

		String channel = ext.getChannel();
		// Channel and space are read once, here. For example, owner Org_1 with no appName on
		// subproject desktop gives spaceName("Org_1-desktop"), which is equo-org1-desktop.
		String space = ext.getSpace() != null ? ext.getSpace() : spaceName(owner + "-" + appName);
		CreateBucketTask createBucket = createBucketTask(subp, space);

		// Publish the release repository

		SyncTask syncRepo = subp.getTasks().create("publishRelease", SyncTask.class);
		// A null group keeps publishRelease out of the grouped task listing; it runs as a
		// dependency of publish.
		syncRepo.setGroup(null);
		syncRepo.setBucketName(space);

		syncRepo.setPrefix(channel + "/repo/");
		syncRepo.setSource(subp.file("../cnf/release"));
		syncRepo.setDependsOn(Lists.newArrayList(createBucket));
		// With delete on, removals in cnf/release are mirrored under the channel's repo prefix.
		syncRepo.setDelete(true);
		syncRepo.setAcl(CannedAccessControlList.PublicRead.name());

		/*
		 * Upload all the exported files
		 */

		SyncTask sync = subp.getTasks().create("publish", SyncTask.class);

		// The metadata file is written into the export directory just before the sync copies it,
		// so it is uploaded next to the launcher files. The Bundle-Version is read at run time and
		// defaults to 1.0.0.
		sync.doFirst((task) -> {
			Object version = subp.getConvention().getByType(BndProperties.class).get("Bundle-Version", "1.0.0");

			try {
				UploadMetadataTask.writeMetadata(new File(equoTask.getDestinationDir(), UploadMetadataTask.METADATA), version.toString());
			} catch (IOException e) {
				throw new GradleException(e.getMessage());
			}
		});

		sync.setGroup("export");
		sync.setDescription("Publish the Equo app " + subp.getName());
		sync.setBucketName(space);
		sync.setPrefix(channel + "/");
		sync.setSource(equoTask.getDestinationDir());
		// The equo export and publishRelease (which itself waits for createSpace) must finish
		// before this upload.
		sync.setDependsOn(Lists.newArrayList(equoTask, createBucket, syncRepo));
		sync.setAcl(CannedAccessControlList.PublicRead.name());
	}

	/**
	 * maybeCreate returns the existing createSpace task when there is one, so all callers on a
	 * project share one task and the last caller's space name wins. setIfNotExists asks it to
	 * create the bucket only when it is missing.
	 */
	public static CreateBucketTask createBucketTask(Project subp, String space) {
		CreateBucketTask createBucket = subp.getTasks().maybeCreate("createSpace", CreateBucketTask.class);
		createBucket.setGroup(null);
		createBucket.setIfNotExists(true);
		createBucket.setBucketName(space);
		return createBucket;
	}

	// The space of an upload task: the explicit one, else the one the project's createSpace already
	// makes (an app's publish space, which is kept), else one named from the project.
	static String uploadSpace(Project project, DOPluginExtension ext) {
		CreateBucketTask createSpace = project.getTasks().withType(CreateBucketTask.class).findByName("createSpace");
		return ext.getSpace() != null ? ext.getSpace()
			: createSpace != null ? createSpace.getBucketName() : spaceName(project.getName());
	}

	public static String spaceName(String orgApp) {
		// Lowercases the name, then strips dots, slashes, underscores, whitespace and any other
		// character that is not a word character or hyphen. For example, "noorg-My_App 2" becomes
		// equo-noorg-myapp2.
		return EQUO + "-" + orgApp.toLowerCase().replaceAll("[./_\\s]|[^\\w-]", "");
	}

	/*
	 * Create an equo task
	 */
	private ExportTask createExportTask(final Project project, final Workspace bndWorkspace, final File runFile) {
		return project.getTasks().create(EQUO, ExportTask.class);
	}

	/**
	 * An app project is a bnd project whose properties set -runfw, -runproperties.equo and
	 * appName. Any exception while checking counts as not an app.
	 */
	private boolean isBndAppProject(final Project subp, final Workspace bndWorkspace) {
		try {
			if (!isBndProject(subp, bndWorkspace))
				return false;
			boolean hasrun = subp.getConvention().getByType(BndProperties.class).is("-runfw");
			boolean hasEquo = subp.getConvention().getByType(BndProperties.class).is("-runproperties.equo");
			boolean hasAppName = subp.getConvention().getByType(BndProperties.class).is("appName");
			return hasrun && hasEquo && hasAppName;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean hasOwner(final Project subp) {
		return subp.getConvention().getByType(BndProperties.class).is("owner");
	}

	/**
	 * A project counts as bnd when the workspace has a project of the same name; lookup errors
	 * count as no.
	 */
	private boolean isBndProject(final Project subp, final Workspace bndWorkspace) {
		try {
			return bndWorkspace.getProject(subp.getName()) != null;
		} catch (Exception e) {
			return false;
		}
	}

}
