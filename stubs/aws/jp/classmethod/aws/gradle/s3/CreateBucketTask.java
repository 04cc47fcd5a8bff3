/*
 * Stand-in for the AWS Gradle plugin (jp.classmethod.aws.gradle), which no registry here serves.
 * Only the members the Equo plugin calls; the S3 work is done by the AWS SDK for Java.
 */
package jp.classmethod.aws.gradle.s3;

import com.amazonaws.services.s3.AmazonS3;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

/**
 * Creates a bucket, or leaves an existing one when ifNotExists is set.
 */
public class CreateBucketTask extends DefaultTask {
	private String	bucketName;
	private boolean	ifNotExists;

	@TaskAction
	public void createBucket() {
		AmazonS3 s3 = AmazonS3PluginExtension.clientOf(getProject());
		if (ifNotExists && s3.doesBucketExistV2(bucketName)) {
			getLogger().info("Bucket {} exists", bucketName);
			return;
		}
		s3.createBucket(bucketName);
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setIfNotExists(boolean ifNotExists) {
		this.ifNotExists = ifNotExists;
	}
}
