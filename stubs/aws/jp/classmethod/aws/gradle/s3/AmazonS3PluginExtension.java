/*
 * Stand-in for the AWS Gradle plugin (jp.classmethod.aws.gradle), which no registry here serves.
 * Only the members the Equo plugin calls; the S3 work is done by the AWS SDK for Java.
 */
package jp.classmethod.aws.gradle.s3;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

import org.gradle.api.Project;

/**
 * Holds the S3 client of a project. The client is made once, by {@link #initClient()}, and handed
 * to the S3 tasks of the project.
 */
public class AmazonS3PluginExtension {
	private AmazonS3 client;

	public AmazonS3PluginExtension(Project project) {}

	public AmazonS3 getClient() {
		if (client == null) {
			client = initClient();
		}
		return client;
	}

	/**
	 * @return a mutable client, with credentials from the SDK's default chain
	 */
	@SuppressWarnings("deprecation")
	protected AmazonS3 initClient() {
		return new AmazonS3Client();
	}

	static AmazonS3 clientOf(Project project) {
		return project.getExtensions().getByType(AmazonS3PluginExtension.class).getClient();
	}
}
