/*
 * Polls for configuration files whose versions have changed. Each pass compares the version map
 * held by ServerInvokerHelper; for each changed key it clears that key's version, downloads the
 * file again and notifies the listeners. The loop runs until stop() or an interrupt clears
 * keepRunning.
 */
package com.hc360.config.manager.util;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * this listener run in client for get configfile from system
 * 
 */
public class ClientGetConfigFileListener implements Runnable {
	private static final Logger log = Logger
			.getLogger(ClientGetConfigFileListener.class);
	/**
	 * Volatile so that a stop() call from another thread is seen by the loop, which checks the
	 * flag only at the top of each pass.
	 */
	private volatile boolean keepRunning = true;
	private static final long THREAD_SLEEP_TIME = 30000;//30秒

	public ClientGetConfigFileListener() {
		log.error("client get config file listener is init.");
	}

	@Override
	public void run() {
		while(true){
			if(!keepRunning){
				break;
			}
			log.debug("ClientGetConfigFileListener is starts.");
			try {
				// Together with the sleep in the finally block, each pass waits about 60 seconds
				// in all.
				Thread.sleep(THREAD_SLEEP_TIME);
				// 判断某配置文件是否有更新
				Map<String, String> versionMap = ServerInvokerHelper
						.getConfigFileVersionMap();
				if(versionMap.size()>0){
					String[] updateFiles = ServerInvokerHelper
							.configFileVersionCompare(versionMap);
					if(updateFiles !=null && updateFiles.length >0){
						for(int i=0;i<updateFiles.length;i++){
							String str = updateFiles[i];
							if(str==null || "".equals(str)){
								continue;
							}
							// Keys have the form "project|file", split at the first '|', so
							// "shop|app.xml" gives "shop" and "app.xml".
							String project = ConfigUtils.getProjectName(str);
							String fileName = ConfigUtils.getFileName(str);

							//清空版本号
							ServerInvokerHelper.removeMapElement(str);
							//下载配置文件到本地
							ServerInvokerHelper.getSysConfigFileByte(project,fileName);
							// 通知监控服务，客户端已收到变更通知
							ServerNotifyService.notifyClient(fileName, project);
						}
					}
				}
				log.debug("ClientGetConfigFileListener is over ");
			} catch (InterruptedException e) {
				// An interrupt ends the loop, as stop() does.
				keepRunning = false;
			} catch (Exception e) {
				log.error("ClientGetConfigFileListener.run() is throws Exception.",
						e);
			} finally {
				try {
					Thread.sleep(THREAD_SLEEP_TIME);
				} catch (InterruptedException e) {
					// An interrupt is logged and ends the loop, as stop() does.
					keepRunning = false;
					log
							.error(
									"ClientGetConfigFileListener.run():::: throw Exception.",
									e);
				}
			}
		}
	}

	/**
	 * 停止定时线无限循环
	 */
	public final void stop(){
		this.keepRunning = false;
	}

}
