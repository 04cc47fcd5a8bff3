/*
 * Stand-in for the AWS Gradle plugin (jp.classmethod.aws.gradle), which no registry here serves.
 * Only the members the Equo plugin calls; the S3 work is done by the AWS SDK for Java.
 */
package jp.classmethod.aws.gradle.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.iterable.S3Objects;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

/**
 * Uploads every file under source to prefix + its path relative to source, with the canned ACL
 * named by acl. With delete, the keys under prefix that have no local file are removed.
 */
public class SyncTask extends DefaultTask {
	private String	bucketName;
	private String	prefix	= "";
	private File	source;
	private boolean	delete;
	private String	acl;

	@TaskAction
	public void uploadAction() {
		AmazonS3 s3 = AmazonS3PluginExtension.clientOf(getProject());
		CannedAccessControlList cannedAcl = CannedAccessControlList.valueOf(acl);
		Set<String> keys = new HashSet<>();
		getProject().fileTree(source).visit((details) -> {
			if (!details.isDirectory()) {
				String key = prefix + details.getRelativePath().getPathString();
				keys.add(key);
				s3.putObject(new PutObjectRequest(bucketName, key, details.getFile()).withCannedAcl(cannedAcl));
			}
		});
		if (delete) {
			for (S3ObjectSummary object : S3Objects.withPrefix(s3, bucketName, prefix)) {
				if (!keys.contains(object.getKey())) {
					s3.deleteObject(bucketName, object.getKey());
				}
			}
		}
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public File getSource() {
		return source;
	}

	public void setSource(File source) {
		this.source = source;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public String getAcl() {
		return acl;
	}

	public void setAcl(String acl) {
		this.acl = acl;
	}
}
