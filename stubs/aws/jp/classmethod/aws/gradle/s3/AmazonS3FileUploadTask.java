/*
 * Stand-in for the AWS Gradle plugin (jp.classmethod.aws.gradle), which no registry here serves.
 * Only the members the Equo plugin calls; the S3 work is done by the AWS SDK for Java.
 */
package jp.classmethod.aws.gradle.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

/**
 * Puts a file under a key, with the given metadata.
 */
public class AmazonS3FileUploadTask extends DefaultTask {
	private String			bucketName;
	private String			key;
	private File			file;
	private ObjectMetadata	objectMetadata;

	@TaskAction
	public void upload() {
		AmazonS3PluginExtension.clientOf(getProject())
			.putObject(new PutObjectRequest(bucketName, key, file).withMetadata(objectMetadata));
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public ObjectMetadata getObjectMetadata() {
		return objectMetadata;
	}

	public void setObjectMetadata(ObjectMetadata objectMetadata) {
		this.objectMetadata = objectMetadata;
	}
}
