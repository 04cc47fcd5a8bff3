/*
 * Sync task that mirrors the project's cnf/release folder to <channel>/repo/ in the project's
 * space, publicly readable, after the shared createSpace task.
 */
package com.zenlerix.equo;

import com.google.common.collect.Lists;

import jp.classmethod.aws.gradle.s3.SyncTask;

public class UploadRepoTask extends SyncTask {

	public UploadRepoTask() {
		DOPluginExtension ext = getProject().getExtensions().getByType(DOPluginExtension.class);
		setGroup("release");
		setDescription("Publish the release");

		String space = EquoPlugin.uploadSpace(getProject(), ext);
		setBucketName(space);
		setPrefix(ext.getChannel() + "/repo/");
		// Resolved against this task's project directory, unlike publishRelease, which reaches
		// ../cnf/release from a subproject.
		setSource(getProject().file("cnf/release"));
		setAcl("PublicRead");
		setDelete(true);
		setDependsOn(Lists.newArrayList(EquoPlugin.createBucketTask(getProject(), space)));
		
	}
}
