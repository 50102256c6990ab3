package com.hc360.config.manager.bo;

import com.hc360.config.manager.po.ConfigFile;

import java.io.Serializable;

/**
 * 配置文件对象。适用于文件上传、下载，内存传递，以及客户端监听接收
 * 
 */
public class ConfigFileObj implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fileVer;
	private String fileName;
	private String fileType;
	private byte[] configFileData;
	private String projectName;
	private Integer configFileId;
	private boolean updateFlag;

	/**
	 * All fields stay null and updateFlag false until set.
	 */
	public ConfigFileObj() {

	}


	/**
	 * 通过一个PO对象组装一个Obj对象
	 * @param configFile	ConfigFile对象
	 */
	public ConfigFileObj(ConfigFile configFile) {
		this.configFileId = configFile.getConfigId();
		this.fileVer = String.valueOf(configFile.getVersion());
		this.fileName = configFile.getFileName();
		// The type is everything after the last '.', as in ConfigUtils.getFileType, so
		// "app.prod.xml" gives "xml", and a name with no '.' gives the whole name. Unlike
		// getFileType, the case is kept.
		this.fileType = configFile.getFileName().substring(
				configFile.getFileName().lastIndexOf(".") + 1,
				configFile.getFileName().length());
		this.projectName = configFile.getProjectName();
		this.configFileData = configFile.getFileData();
		// An object built from a stored record is always marked as updated.
		this.updateFlag = true;
	}
	
	/**
	 * 通过版本字串返回结果
	 * @param updateFlag
	 * @param version
	 */
	public ConfigFileObj(boolean updateFlag, String version) {
		// A version-only result: name, type, data and id stay null.
		this.fileVer = version;
		this.updateFlag = updateFlag;
	}

	/**
	 * @return the fileVer
	 */
	public String getFileVer() {
		return fileVer;
	}

	/**
	 * @param fileVer
	 *            the fileVer to set
	 */
	public void setFileVer(String fileVer) {
		this.fileVer = fileVer;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileType
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * @param fileType
	 *            the fileType to set
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * The array itself is returned, not a copy, so changes made by the caller are seen by this
	 * object.
	 */
	public byte[] getConfigFileData() {
		return configFileData;
	}

	public void setConfigFileData(byte[] configFileData) {
		this.configFileData = configFileData;
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @param projectName
	 *            the projectName to set
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @return the configFileId
	 */
	public Integer getConfigFileId() {
		return configFileId;
	}

	/**
	 * @param configFileId
	 *            the configFileId to set
	 */
	public void setConfigFileId(Integer configFileId) {
		this.configFileId = configFileId;
	}


	/**
	 * @return the updateFlag
	 */
	public boolean getUpdateFlag() {
		return updateFlag;
	}


	/**
	 * @param updateFlag the updateFlag to set
	 */
	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}

}
