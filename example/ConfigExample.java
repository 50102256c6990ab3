/*
 * Example: a business system reading its configuration files through the library and hearing of
 * their changes. Run as the README shows:
 *   java -cp "target/classes:target/lib/*" example/ConfigExample.java <port> <project> <file>...
 */
import com.hc360.config.ConfigureCentreHelper;
import com.hc360.config.ConfigureCentreNotify;
import com.hc360.config.manager.util.ServerInvokerHelper;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationConverter;
import org.dom4j.Document;

/**
 * Prints how each named file of one project reads through the library, then keeps running so that
 * change notifications can still be printed.
 */
public class ConfigExample {
	public static void main(String[] args) throws Exception {
		// The host and port are set before any listener or download, in the same order the test
		// base uses.
		ConfigureCentreHelper.setDoamin("localhost");
		ConfigureCentreHelper.setPort(args[0]);
		String project = args[1];
		// Arguments from index 2 onward are file names. For example, "8080 shop a.xml
		// b.properties" handles a.xml and then b.properties.
		for (int i = 2; i < args.length; i++) {
			String file = args[i];
			// Naming the same file twice on the command line makes the second addListener throw,
			// as the tests expect for a repeated pair.
			ConfigureCentreHelper.addListener(project, file, new ConfigureCentreNotify() {
				@Override
				public void notifyUpdate(String projectName, String configFileName) {
					// The callback downloads the file again, which after a change gives the new
					// content rather than the cached one.
					System.out.println("changed " + projectName + "|" + configFileName + ", now:\n"
							+ text(ConfigureCentreHelper.downloadConfig(projectName, configFileName)));
				}
			});
			System.out.println("== " + project + "|" + file);
			System.out.println("downloadConfig:\n" + text(ConfigureCentreHelper.downloadConfig(project, file)));
			System.out.println("getLocalFilePath: " + ConfigureCentreHelper.getLocalFilePath(project, file));
			// The parsed form depends on the extension; a .txt file prints "null".
			System.out.println("getSysConfigFile: " + parsed(ServerInvokerHelper.getSysConfigFile(project, file)));
		}
		System.out.println("waiting for changes (Ctrl-C stops)");
		// Joining its own thread never returns, so the process stays up to receive callbacks until
		// it is killed.
		Thread.currentThread().join();
	}

	private static String text(byte[] data) {
		// The download gives null when neither the centre nor the local copy has the file. The
		// bytes are decoded with the platform's default charset.
		return data == null ? "null" : new String(data);
	}

	private static String parsed(Object document) {
		if (document instanceof Document) {
			return "Document " + ((Document) document).asXML();
		}
		if (document instanceof Configuration) {
			return "Configuration " + ConfigurationConverter.getProperties((Configuration) document);
		}
		// Types other than the two above, such as the JSONObject returned for .json files, print
		// through their toString.
		return document == null ? "null" : document.getClass().getSimpleName() + " " + document;
	}
}
