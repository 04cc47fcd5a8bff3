/*
 * Checks that applying the plugin through a Settings sets up the root and each bnd project. The
 * root gets the AWS plugin and the equo extension. An export task appears only on projects with a
 * run framework, and the app with an owner gets a space plus two sync tasks that publish its
 * release repository and its export. Each test builds a fresh workspace in a temporary folder
 * through TestWorkspace, so tests share no state.
 */
package com.zenlerix.equo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import jp.classmethod.aws.gradle.AwsPlugin;
import jp.classmethod.aws.gradle.s3.CreateBucketTask;
import jp.classmethod.aws.gradle.s3.SyncTask;

import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EquoPluginTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void configuresTheWorkspaceFromSettings() throws Exception {
		// The three projects differ on purpose: lib has no -runfw, viewer has -runfw but no owner,
		// and app has both, so the asserts below tell each case apart.
		Project root = TestWorkspace.create(tmp.getRoot());

		assertTrue(root.getPlugins().hasPlugin(AwsPlugin.class));
		assertNotNull(root.getExtensions().getByName("equo"));
		Project lib = root.project("lib"), viewer = root.project("viewer"), app = root.project("app");
		assertNull(lib.getTasks().findByName("equo"));
		assertTrue(viewer.getTasks().getByName("equo") instanceof ExportTask);
		// viewer has a run framework but no owner, so it gets an export task but no publish task.
		assertNull(viewer.getTasks().findByName("publish"));
		assertTrue(app.getTasks().getByName("equo") instanceof ExportTask);
		// owner "Org" and appName "My_App 2"
		assertEquals("equo-org-myapp2", ((CreateBucketTask) app.getTasks().getByName("createSpace")).getBucketName());
	}

	@Test
	public void failsOnAReceiverThatIsNoSettingsOrProject() {
		try {
			// The receiver is a plain String, neither Settings nor Project, so apply must throw;
			// fail() is reached only if it does not.
			new EquoPlugin().apply("settings");
			fail();
		} catch (GradleException e) {
			assertEquals("The receiver settings is not a Settings or a Project", e.getMessage());
		}
	}

	@Test
	public void failsWithoutBndWorkspace() {
		// This root lacks the bndWorkspace extra property that TestWorkspace.create sets, and the
		// message is checked on the cause because the error arrives wrapped.
		Project root = ProjectBuilder.builder().withProjectDir(tmp.getRoot()).build();
		ProjectBuilder.builder().withName("app").withParent(root).build();
		try {
			TestWorkspace.applyToSettings(root);
			fail();
		} catch (GradleException e) {
			assertEquals("No property bndWorkspace", e.getCause().getMessage());
		}
	}

	@Test
	public void publishSyncsTheReleaseAndTheExportWithMetadata() throws Exception {
		Project app = TestWorkspace.create(tmp.getRoot()).project("app");
		Task createSpace = app.getTasks().getByName("createSpace");
		ExportTask equo = (ExportTask) app.getTasks().getByName("equo");

		SyncTask release = (SyncTask) app.getTasks().getByName("publishRelease");
		assertEquals("equo-org-myapp2", release.getBucketName());
		assertEquals("rls/repo/", release.getPrefix());
		// Both sides are made canonical so that differing spellings of the same temporary path
		// still compare equal.
		assertEquals(new File(tmp.getRoot(), "cnf/release").getCanonicalFile(), release.getSource().getCanonicalFile());
		assertEquals("PublicRead", release.getAcl());
		assertTrue(release.isDelete());
		// The order is release after createSpace, and publish after the export, createSpace and
		// the release sync, so the repository under rls/repo/ is in place before the export lands
		// under rls/.
		assertTrue(release.getDependsOn().contains(createSpace));

		SyncTask publish = (SyncTask) app.getTasks().getByName("publish");
		assertEquals("equo-org-myapp2", publish.getBucketName());
		assertEquals("rls/", publish.getPrefix());
		assertEquals(equo.getDestinationDir(), publish.getSource());
		assertEquals("PublicRead", publish.getAcl());
		assertTrue(publish.getDependsOn().containsAll(java.util.Arrays.asList(equo, createSpace, release)));

		// Only the first registered action of publish is run; the test relies on it writing
		// metadata.json into the export folder, with version 2.1.0 taken from the Bundle-Version
		// in app/bnd.bnd.
		publish.getActions().get(0).execute(publish);
		String metadata = new String(Files.readAllBytes(new File(equo.getDestinationDir(), "metadata.json").toPath()));
		assertTrue(metadata, metadata.startsWith("{\"version\": \"2.1.0\", \"created\": \""));
	}
}
