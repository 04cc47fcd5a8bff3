/*
 * Stand-in for the AWS Gradle plugin (jp.classmethod.aws.gradle), which no registry here serves.
 * Only the members the Equo plugin calls; the S3 work is done by the AWS SDK for Java.
 */
package jp.classmethod.aws.gradle;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Marks a project as using AWS. The S3 client comes from the project's
 * {@link jp.classmethod.aws.gradle.s3.AmazonS3PluginExtension}, with credentials from the SDK's
 * default chain, so there is nothing to configure here.
 */
public class AwsPlugin implements Plugin<Project> {

	@Override
	public void apply(Project project) {}
}
