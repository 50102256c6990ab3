/*
 * Holds one loaded configuration file: its version string, the object parsed from it, and its raw
 * bytes, each of which can be replaced through setters.
 */
package com.hc360.config.manager.bo;

/**
 * translate ConfigObj to Object
 * 
 */
public class ConfigureInstance {
	private String configFileVersion;	// 配置文件版本号
	private Object document;			// 根据配置文件类型得到的文件对象
	private byte[] configFileData;		// 文件的二进制数据
	
	public ConfigureInstance(String configFileVersion, Object document, byte[] configFileData){
		// A null version is stored as an empty string, so the getter returns non-null right after
		// construction; the setter does no such replacement.
		this.configFileVersion = configFileVersion == null ? "" : configFileVersion;
		this.document = document;
		this.configFileData = configFileData;
	}

	public String getConfigFileVersion() {
		return configFileVersion;
	}

	public void setConfigFileVersion(String configFileVersion) {
		this.configFileVersion = configFileVersion;
	}

	public Object getDocument() {
		return document;
	}

	public void setDocument(Object document) {
		this.document = document;
	}

	public byte[] getConfigFileData() {
		return configFileData;
	}

	public void setConfigFileData(byte[] configFileData) {
		this.configFileData = configFileData;
	}
	
}
