package com.hc360.config;

import com.hc360.config.manager.util.ConfigUtils;
import com.hc360.config.standin.StandInCentre;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in centre on a free localhost port and points the library at it. The client is
 * built once per JVM and its caches are static, so each test takes a project of its own.
 */
public abstract class CentreTestBase {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	protected static StandInCentre centre;
	private static final List<String> projects = new ArrayList<String>();

	@BeforeClass
	public static void startCentre() throws IOException {
		centre = new StandInCentre(0, folder.getRoot());
		ConfigureCentreHelper.setDoamin("localhost");
		ConfigureCentreHelper.setPort(String.valueOf(centre.getPort()));
	}

	@AfterClass
	public static void removeLocalCopies() {
		for (String project : projects) {
			File dir = new File(ConfigUtils.getFilePath(project));
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			dir.delete();
		}
	}

	protected static String newProject() {
		String project = "test-" + UUID.randomUUID();
		projects.add(project);
		return project;
	}

	/**
	 * Writes the file the centre serves for the project.
	 */
	protected static void serve(String project, String fileName, String content) throws IOException {
		write(new File(new File(folder.getRoot(), project), fileName), content);
	}

	protected static void write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	protected static String text(byte[] data) {
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/**
	 * Registers a listener for the pair; the queue receives "project|file" for each notification.
	 */
	protected static BlockingQueue<String> listen(String project, String fileName) {
		BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		ConfigureCentreHelper.addListener(project, fileName, new ConfigureCentreNotify() {
			@Override
			public void notifyUpdate(String projectName, String configFileName) {
				heard.add(projectName + "|" + configFileName);
			}
		});
		return heard;
	}
}
