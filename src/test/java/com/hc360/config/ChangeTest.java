/*
 * Checks the ways the library hears of a changed file: a push from the centre, a notify of the
 * key, a listener on the whole project, and the library's own background check. Each test works in
 * a new project. It downloads app.txt with content "one" and then rewrites it to "two". The
 * centre's version is the CRC32 of the content, so after the rewrite the centre's version no
 * longer matches what the client holds.
 */
package com.hc360.config;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hc360.config.manager.po.ConfigFileNotify;
import com.hc360.config.manager.util.ServerInvokerHelper;
import com.hc360.config.manager.util.ServerNotifyService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class ChangeTest extends CentreTestBase {

	/**
	 * Downloads app.txt with a listener on it, then changes it in the centre's folder.
	 */
	private static BlockingQueue<String> downloadThenChange(String project) throws Exception {
		// The listener is added before the download, and the file changes only after it, so the
		// client caches "one" while the centre already serves "two".
		serve(project, "app.txt", "one");
		BlockingQueue<String> heard = listen(project, "app.txt");
		ConfigureCentreHelper.downloadConfig(project, "app.txt");
		serve(project, "app.txt", "two");
		return heard;
	}

	@Test
	public void pushedFileIsWrittenCachedAndToldOnce() throws Exception {
		String project = newProject();
		BlockingQueue<String> heard = downloadThenChange(project);
		// The centre pushes only to connections that have downloaded this key, so the single
		// client here gives "to 1 client(s)".
		assertTrue(centre.command("push " + project + " app.txt").endsWith("to 1 client(s)"));
		assertEquals(project + "|app.txt", heard.poll(10, SECONDS));
		assertEquals("two", text(ConfigureCentreHelper.downloadConfig(project, "app.txt")));
		String path = ConfigureCentreHelper.getLocalFilePath(project, "app.txt");
		assertEquals("two", text(Files.readAllBytes(Paths.get(path))));
		// Pushing the same version a second time must bring no second notification within the 2
		// seconds.
		centre.command("push " + project + " app.txt");
		assertNull(heard.poll(2, SECONDS));
		// Once the key "project|app.txt" is removed from this map, the same push is expected to be
		// heard again.
		ServerInvokerHelper.removeMapElement(project + "|app.txt");
		centre.command("push " + project + " app.txt");
		assertEquals(project + "|app.txt", heard.poll(10, SECONDS));
	}

	@Test
	public void notifiedKeyIsDownloadedAgain() throws Exception {
		String project = newProject();
		BlockingQueue<String> heard = downloadThenChange(project);
		// A notify carries only the key. The client downloads the file again, so the following
		// download returns "two".
		centre.command("notify " + project + " app.txt");
		assertEquals(project + "|app.txt", heard.poll(10, SECONDS));
		assertEquals("two", text(ConfigureCentreHelper.downloadConfig(project, "app.txt")));
	}

	@Test
	public void projectListenerHearsTheProjectName() throws Exception {
		String project = newProject();
		BlockingQueue<String> heard = downloadThenChange(project);
		BlockingQueue<String> projectHeard = new LinkedBlockingQueue<String>();
		// The project listener is given the project name alone, and the file listener on app.txt
		// still hears the same push.
		ServerNotifyService.addListener(project, new ConfigFileNotify() {
			@Override
			public void notifyUpdate(String projectName) {
				projectHeard.add(projectName);
			}
		});
		centre.command("push " + project + " app.txt");
		assertEquals(project, projectHeard.poll(10, SECONDS));
		assertEquals(project + "|app.txt", heard.poll(10, SECONDS));
	}

	/**
	 * Waits for the library's own check, which runs about once a minute.
	 */
	@Test
	public void backgroundCheckDownloadsAChangedFile() throws Exception {
		String project = newProject();
		BlockingQueue<String> heard = downloadThenChange(project);
		// Waiting 150 seconds leaves room for more than two rounds of a check that runs about once
		// a minute.
		assertEquals(project + "|app.txt", heard.poll(150, SECONDS));
		assertEquals("two", text(ConfigureCentreHelper.downloadConfig(project, "app.txt")));
	}
}
