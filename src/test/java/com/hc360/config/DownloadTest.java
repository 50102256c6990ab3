/*
 * Checks downloading from the centre. It covers the local copy under /monitor/configure/<project>,
 * the cache that keeps giving the first content, the fallback to the local copy and then null,
 * parsing by file extension, and the refusals of addListener.
 */
package com.hc360.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.hc360.config.manager.util.ConfigUtils;
import com.hc360.config.manager.util.ServerInvokerHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.sf.json.JSONObject;

import org.apache.commons.configuration.Configuration;
import org.dom4j.Document;
import org.junit.Test;

public class DownloadTest extends CentreTestBase {

	@Test
	public void downloadWritesTheLocalCopyAndServesTheCacheAfterwards() throws Exception {
		String project = newProject();
		serve(project, "app.txt", "one");
		assertEquals("one", text(ConfigureCentreHelper.downloadConfig(project, "app.txt")));
		String path = ConfigureCentreHelper.getLocalFilePath(project, "app.txt");
		assertEquals("/monitor/configure/" + project + "/app.txt", path);
		assertEquals("one", text(Files.readAllBytes(Paths.get(path))));
		serve(project, "app.txt", "two");
		// The centre now holds "two", but no push or notify was sent, so the cached "one" is still
		// returned.
		assertEquals("one", text(ConfigureCentreHelper.downloadConfig(project, "app.txt")));
	}

	@Test
	public void fallsBackToTheLocalCopyThenNull() throws Exception {
		String project = newProject();
		// The centre serves nothing for this project; only the local copy exists, and the download
		// falls back to it.
		write(new File(ConfigUtils.getFilePath(project), "app.txt"), "local");
		assertEquals("local", text(ConfigureCentreHelper.downloadConfig(project, "app.txt")));
		// When neither the centre nor the local folder has the file, both the raw download and the
		// parsed form give null.
		assertNull(ConfigureCentreHelper.downloadConfig(project, "none.txt"));
		assertNull(ServerInvokerHelper.getSysConfigFile(project, "none.txt"));
	}

	@Test
	public void parsesTheFileByItsType() throws Exception {
		String project = newProject();
		serve(project, "app.xml", "<config><db pool=\"8\"/></config>");
		serve(project, "app.properties", "pool=8");
		serve(project, "app.json", "{\"pool\":8,\"hosts\":[\"a\",\"b\"]}");
		serve(project, "app.txt", "pool=8");
		// The extension picks the parser: .xml gives a dom4j Document, .properties a commons
		// Configuration, and .json a JSONObject. A .txt file gives null even though "pool=8" would
		// parse as properties.
		Document xml = (Document) ServerInvokerHelper.getSysConfigFile(project, "app.xml");
		assertEquals("8", xml.getRootElement().element("db").attributeValue("pool"));
		assertEquals(8, ((Configuration) ServerInvokerHelper.getSysConfigFile(project, "app.properties")).getInt("pool"));
		JSONObject json = (JSONObject) ServerInvokerHelper.getSysConfigFile(project, "app.json");
		assertEquals(8, json.getInt("pool"));
		assertEquals(2, json.getJSONArray("hosts").size());
		assertNull(ServerInvokerHelper.getSysConfigFile(project, "app.txt"));
	}

	@Test
	public void addListenerRefusesTheSamePairTwiceAndANullName() {
		String project = newProject();
		listen(project, "app.xml");
		// Names are compared after trimming, so " app.xml " counts as the pair already registered
		// and throws.
		assertThrows(RuntimeException.class, () -> listen(project, " app.xml "));
		// A null project name is refused with a RuntimeException as well.
		assertThrows(RuntimeException.class, () -> listen(null, "app.xml"));
	}
}
