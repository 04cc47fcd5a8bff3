/*
 * Base upload task that targets the project's equo space with a public-read ACL header and waits
 * for the shared createSpace task; the file and key are set elsewhere, as the metadata subclass
 * does.
 */
package com.zenlerix.equo;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.google.common.collect.Lists;

import jp.classmethod.aws.gradle.s3.AmazonS3FileUploadTask;

public class UploadFileTask extends AmazonS3FileUploadTask {

	public UploadFileTask() {
		// The project must already have a DOPluginExtension, or getByType fails in the
		// constructor.
		DOPluginExtension ext = getProject().getExtensions().getByType(DOPluginExtension.class);
		setGroup(null);
		String space = EquoPlugin.uploadSpace(getProject(), ext);
		setBucketName(space);
		ObjectMetadata md = new ObjectMetadata();
		md.setHeader("x-amz-acl", "public-read");
		setObjectMetadata(md);
		setDependsOn(Lists.newArrayList(EquoPlugin.createBucketTask(getProject(), space)));
	}
}
