/*
 * Checks the equo extension on the root and the upload task types a root build declares, against a
 * fresh workspace from TestWorkspace for each test. Bucket names follow the project: tasks on the
 * root use "equo-main", built from the root's name "main", and tasks on app use the space built
 * from its owner and name. The extension's datacenter, space and channel flow into the S3 client's
 * endpoint and into the bucket, key and prefix of tasks created afterwards.
 */
package com.zenlerix.equo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.nio.file.Files;

import jp.classmethod.aws.gradle.s3.CreateBucketTask;

import org.gradle.api.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The equo extension of a workspace's root and the upload tasks a root build.gradle declares.
 */
public class UploadTasksTest {
	@Rule
	public TemporaryFolder	tmp	= new TemporaryFolder();
	private Project			root;
	private DOPluginExtension	equo;

	@Before
	public void setUp() throws Exception {
		root = TestWorkspace.create(tmp.getRoot());
		equo = root.getExtensions().getByType(DOPluginExtension.class);
	}

	@Test
	public void extensionSetsTheEndpointSpaceAndChannel() {
		equo.setDatacenter("fra1");
		equo.setSpace("site");
		equo.setChannel("beta");
		// The client is cast to AmazonS3Client to read its URL form and signer region; the
		// expected URL shows the space as a host prefix on the datacenter endpoint and the channel
		// as the key prefix.
		AmazonS3Client client = (AmazonS3Client) equo.getClient();
		assertEquals("https://site.fra1.digitaloceanspaces.com/beta/metadata.json", client.getUrl("site", "beta/metadata.json").toString());
		assertEquals("fra1", client.getSignerRegionOverride());

		// These tasks are created after the setters, so they take space "site" and channel "beta"
		// in place of the "equo-main" and "rls" seen in the other tests.
		UploadMetadataTask metadata = root.getTasks().create("uploadMetadata", UploadMetadataTask.class);
		assertEquals("site", metadata.getBucketName());
		assertEquals("beta/metadata.json", metadata.getKey());
		assertEquals("beta/repo/", root.getTasks().create("uploadRepo", UploadRepoTask.class).getPrefix());
	}

	@Test
	public void uploadFileIsPublicInTheRootSpaceAfterCreateSpace() {
		UploadFileTask upload = root.getTasks().create("uploadIcon", UploadFileTask.class);
		assertEquals("equo-main", upload.getBucketName());
		// Public reading is set as a raw x-amz-acl header on the object metadata, which the file
		// upload task passes to putObject with the file.
		assertEquals("public-read", upload.getObjectMetadata().getRawMetadataValue("x-amz-acl"));
		CreateBucketTask createSpace = (CreateBucketTask) root.getTasks().getByName("createSpace");
		assertEquals("equo-main", createSpace.getBucketName());
		assertTrue(upload.getDependsOn().contains(createSpace));
	}

	@Test
	public void uploadsOnAnAppGoToItsPublishSpace() {
		Project app = root.project("app");
		// On the app project every upload type and createSpace target the one space built from
		// owner Org and appName My_App 2.
		assertEquals("equo-org-myapp2", app.getTasks().create("uploadIcon", UploadFileTask.class).getBucketName());
		assertEquals("equo-org-myapp2", app.getTasks().create("uploadRepo", UploadRepoTask.class).getBucketName());
		assertEquals("equo-org-myapp2", ((CreateBucketTask) app.getTasks().getByName("createSpace")).getBucketName());
	}

	@Test
	public void uploadMetadataWritesTheVersionAtConfiguration() throws Exception {
		// The file is read right after the task is created, without running it, so the JSON must
		// be written during creation and takes the version set here.
		root.setVersion("3.0");
		UploadMetadataTask upload = root.getTasks().create("uploadMetadata", UploadMetadataTask.class);
		assertEquals("rls/metadata.json", upload.getKey());
		// The metadata file lives under the root's .gradle folder.
		assertEquals(new File(tmp.getRoot(), ".gradle/metadata.json"), upload.getFile());
		String json = new String(Files.readAllBytes(upload.getFile().toPath()));
		// created must be a UTC timestamp: a four-digit year, then month, day, hours, minutes and
		// seconds, ending in Z. Trailing whitespace is allowed after the closing brace.
		assertTrue(json, json.matches("\\{\"version\": \"3.0\", \"created\": \"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ\", "
			+ "\"downloadInstallPath\": \"artifacts.jar\", \"downloadUpdatePath\": \"content.jar\"}\\s*"));
	}

	@Test
	public void uploadRepoSyncsTheReleaseRepository() {
		UploadRepoTask upload = root.getTasks().create("uploadRepo", UploadRepoTask.class);
		assertEquals("equo-main", upload.getBucketName());
		assertEquals("rls/repo/", upload.getPrefix());
		// The source is the workspace's cnf/release folder, and delete removes keys under
		// rls/repo/ that no longer have a local file.
		assertEquals(new File(tmp.getRoot(), "cnf/release"), upload.getSource());
		assertEquals("PublicRead", upload.getAcl());
		assertTrue(upload.isDelete());
	}
}
