package com.hc360.config.manager.bo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * @description 客户端推送对象
 */
public class ClientPushObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer configId;
	private String projectName;
	private String fileName;
	private String clientAdd;
	private String pushState;//0：未更新，1：已更新
	private String pushResult;//0：失败，1：成功
	private Timestamp pushTime;//定义为数据库入库时间
	private String failureReasons;
	
	/**
	 * @param configId
	 * @param projectName
	 * @param fileName
	 * @param clientAdd
	 * @param pushResult
	 * @param failureReason
	 */
	public ClientPushObject(int configId,String projectName,String fileName,String clientAdd,boolean pushResult,String failureReason) {
		this.configId = configId;
		this.projectName = projectName;
		this.fileName = fileName;
		this.clientAdd = clientAdd;
		// Records built from a push outcome always get state "2", whatever the result.
		this.pushState = "2";//2:已推送但未知是否推送成功
		this.pushResult = pushResult?"1":"0";
		// Stamped with the current time at construction.
		this.pushTime = new Timestamp(new Date().getTime());
		//记录失败原因,如果客户端推送成功则此列为空
		if(!pushResult){
			// The reason is kept only for failed pushes; a successful push stores an empty string,
			// never null.
			this.failureReasons = failureReason;
		}else{
			this.failureReasons = "";
		}
	}
	
	/**
	 * @param configId
	 * @param projectName
	 * @param fileName
	 * @param clientAdd
	 */
	public ClientPushObject(Integer configId,String projectName,String fileName,String clientAdd) {
		this.configId = configId;
		this.projectName = projectName;
		this.fileName = fileName;
		this.clientAdd = clientAdd;
		// This constructor sets no result, time or reason, so those getters return null until the
		// record is filled elsewhere.
		this.pushState = "0";
	}

	/**
	 * @return the configId
	 */
	public Integer getConfigId() {
		return configId;
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the clientAdd
	 */
	public String getClientAdd() {
		return clientAdd;
	}

	/**
	 * @return the pushState
	 */
	public String getPushState() {
		return pushState;
	}

	/**
	 * @return the pushResult
	 */
	public String getPushResult() {
		return pushResult;
	}

	/**
	 * @return the pushTime
	 */
	public Date getPushTime() {
		return pushTime;
	}

	/**
	 * @return the failureReasons
	 */
	public String getFailureReasons() {
		return failureReasons;
	}
}
