/*
 * Maps a project name to a local configuration directory chosen by operating system. It also
 * splits "project|file" keys, takes file extensions and reads a local file into bytes.
 */
package com.hc360.config.manager.util;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;

/**
 * 工具类
 * 
 */
public class ConfigUtils {
	private static Logger log = Logger.getLogger(ConfigUtils.class);
	private static final String WindowsOSName = "Windows";
	
	/**
	 * return operation system name: Windows XP Linux,...
	 * 
	 * @return String operation system name
	 */
	public static String getOSName() {
		String osName = System.getProperty("os.name");
		// Any OS name that contains "Windows", such as "Windows 10", is cut to "Windows" so that
		// getFilePath can compare it exactly.
		if (osName.indexOf(WindowsOSName) != -1) {
			osName = osName.substring(0, WindowsOSName.length());
		}
		return osName;
	}

	/**
	 * linux: / windows: \
	 * 
	 * @return String OS file separator
	 */
	public static String getFileSeparator() {
		return System.getProperty("file.separator");
	}

	/**
	 * 通过获取操作系统的名字，得到不用操作系统下的路径名称
	 * 
	 * @return String filePath
	 * 
	 */
	public static String getFilePath(String projectName) {
		String filePath = null;
		// 通过当前操作系统path
		if (WindowsOSName.equals(getOSName())) {
			// On Windows this gives C:\configfile\<project>\ and elsewhere
			// /monitor/configure/<project>/; both end with a separator so a file name can be
			// appended.
			filePath = new StringBuilder("C:"+getFileSeparator()).append("configfile").append(getFileSeparator()).append(
					projectName).append(getFileSeparator()).toString();
		} else {
			filePath = new StringBuilder(getFileSeparator()).append("monitor").append(
					getFileSeparator()).append("configure").append(getFileSeparator()).append(
					projectName).append(getFileSeparator()).toString();
		}
		return filePath;
	}

	/**
	 * 得到文件名的后缀名字如 test.xml 返回xml
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileType(String fileName) {
		if(fileName == null){
			return "";
		}
		// With no '.', lastIndexOf returns -1 and the whole name is returned in lower case;
		// "Test.XML" gives "xml".
		String fileType = fileName.substring(fileName.lastIndexOf('.') + 1,
				fileName.length()).toLowerCase();
		return fileType;
	}

	public static String getFileName(String key) {
		if(key ==null){
			return "";
		}
		String fileName = key.substring(key.indexOf("|") + 1, key.length());
		return fileName;
	}

	public static String getProjectName(String key) {
		if(key ==null){
			return "";
		}
		// For a key with no '|', indexOf returns -1 and substring throws, while getFileName on the
		// same key returns the whole key.
		String projectName = key.substring(0, key.indexOf("|"));
		return projectName;
	}
	
	/**
	 * 读取配置文件byte
	 * @param projectName 所属项目名称
	 * @param fileName    配置文件名称
	 * @return byte[]
	 */
	public static byte[] getConfigFileByte(String projectName,String fileName) throws Exception{
		String filePath = getFilePath(projectName);
		byte[] data = null;
		try{
			File	file = new File(filePath, fileName);
			FileInputStream fis = new FileInputStream(file);
			try{
				// available() is used as the buffer size and a single read is made for that many
				// bytes; any failure, a missing file included, is logged and yields null instead
				// of being thrown.
				int length = fis.available();
				data = new byte[length];
				fis.read(data, 0, length);
			}finally{
				fis.close();
			}
		}catch(Exception e){
			data = null;
			log.error(new StringBuilder("ReadLocalFileHelper.readLocalFile(filePath ").append(filePath)
					.append(",fileName ").append(fileName).append(")读取文件异常.").toString(), e);
		}
		return data;
	}

}
