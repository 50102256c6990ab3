/*
 * Stand-in for the configuration centre, a server that can't be had. Started with a port and a
 * folder, it serves <folder>/<project>/<file> to clients of the stand-in RPC framework, with the
 * project's own ConfigureService on each connection. A file's version is the CRC32 of its content,
 * so it changes when the content changes. Commands typed on standard input:
 *   push <project> <file>    the current file to every client that downloaded it
 *   notify <project> <file>  the key "project|file" to every client, which downloads it again
 */
package com.hc360.config.standin;

import com.hc360.config.manager.bo.ClientPushObject;
import com.hc360.config.manager.bo.ConfigFileObj;
import com.hc360.config.manager.po.ConfigFile;
import com.hc360.config.manager.util.ConfigUtils;
import com.hc360.config.service.ConfigureService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class StandInCentre {
	private final File folder;
	private final ServerSocket server;
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

	/**
	 * Port 0 takes a free port; getPort() tells which.
	 */
	public StandInCentre(int port, File folder) throws IOException {
		this.folder = folder;
		this.server = new ServerSocket(port);
		daemon(this::accept);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private void accept() {
		try {
			while (true) {
				Connection connection = new Connection(server.accept());
				connections.add(connection);
				daemon(connection);
			}
		} catch (IOException e) {
			System.out.println("no longer accepting: " + e);
		}
	}

	/**
	 * Runs one typed command and answers what it sent and to how many clients.
	 */
	public String command(String line) throws IOException {
		String[] words = line.trim().split("\\s+");
		if (words.length != 3 || !("push".equals(words[0]) || "notify".equals(words[0]))) {
			return "commands: push <project> <file> | notify <project> <file>";
		}
		String key = words[1] + "|" + words[2];
		int clients = 0;
		if ("notify".equals(words[0])) {
			for (Connection connection : connections) {
				if (connection.push("configFileVersionCompareService", new String[] { key })) {
					clients++;
				}
			}
			return "notified " + key + " to " + clients + " client(s)";
		}
		ConfigFileObj file = read(words[1], words[2]);
		if (file == null) {
			return "no file " + key + " in " + folder;
		}
		for (Connection connection : connections) {
			if (connection.downloaded.contains(key) && connection.push("getConfigFileFromConfigure", file)) {
				clients++;
			}
		}
		return "pushed " + key + " version " + file.getFileVer() + " to " + clients + " client(s)";
	}

	/**
	 * The folder's current file as a download answers it, or null when it isn't there.
	 */
	private ConfigFileObj read(String projectName, String fileName) throws IOException {
		File file = new File(new File(folder, projectName), fileName);
		if (!file.isFile()) {
			return null;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		CRC32 crc = new CRC32();
		crc.update(data);
		ConfigFile configFile = new ConfigFile();
		configFile.setConfigId((projectName + "|" + fileName).hashCode());
		configFile.setVersion(crc.getValue());
		configFile.setProjectName(projectName);
		configFile.setFileName(fileName);
		configFile.setFileData(data);
		return new ConfigFileObj(configFile);
	}

	/**
	 * One client's connection: its calls run on this object, which keeps the keys it downloaded.
	 */
	private class Connection implements ConfigureService, Runnable {
		private final Socket socket;
		private final ObjectOutputStream out;
		private final Set<String> downloaded = ConcurrentHashMap.newKeySet();

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new ObjectOutputStream(socket.getOutputStream());
		}

		@Override
		public void run() {
			try {
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				while (true) {
					Object[] call = (Object[]) in.readObject();
					Object result = null;
					Throwable error = null;
					try {
						result = ConfigureService.class.getMethod((String) call[0], (Class<?>[]) call[1])
								.invoke(this, (Object[]) call[2]);
					} catch (InvocationTargetException e) {
						error = e.getCause();
					} catch (Exception e) {
						error = e;
					}
					send(new Object[] { null, result, error });
				}
			} catch (Exception e) {
				connections.remove(this);
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}

		private synchronized void send(Object[] message) throws IOException {
			out.writeObject(message);
			out.reset();
			out.flush();
		}

		boolean push(String serviceName, Serializable payload) {
			try {
				send(new Object[] { serviceName, payload, null });
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public ConfigFileObj getConfigFileFromConfigure(String projectName, String fileName) throws Exception {
			ConfigFileObj file = read(projectName, fileName);
			if (file != null) {
				downloaded.add(projectName + "|" + fileName);
			}
			System.out.println("download " + projectName + "|" + fileName + ": "
					+ (file == null ? "no such file" : "version " + file.getFileVer()));
			return file;
		}

		@Override
		public String[] configFileVersionCompareService(Map<String, String> clientCompareObj) throws Exception {
			List<String> changed = new ArrayList<String>();
			for (Map.Entry<String, String> entry : clientCompareObj.entrySet()) {
				String key = entry.getKey();
				ConfigFileObj file = read(ConfigUtils.getProjectName(key), ConfigUtils.getFileName(key));
				if (file != null && !file.getFileVer().equals(entry.getValue())) {
					changed.add(key);
				}
			}
			System.out.println("version check of " + clientCompareObj.size() + " file(s), changed: " + changed);
			return changed.toArray(new String[0]);
		}

		@Override
		public boolean updateServerPushState(Integer id, List<ClientPushObject> list) throws Exception {
			System.out.println("updateServerPushState " + id + ": " + list);
			return true;
		}

		@Override
		public boolean serverReceivedUpdateNotify(String key) {
			System.out.println("serverReceivedUpdateNotify " + key);
			return true;
		}
	}

	public static void main(String[] args) throws Exception {
		StandInCentre centre = new StandInCentre(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stand-in centre on port " + centre.getPort() + ", serving " + args[1]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.trim().isEmpty()) {
				System.out.println(centre.command(line));
			}
		}
		// Standard input closed: go on serving.
		Thread.currentThread().join();
	}
}
