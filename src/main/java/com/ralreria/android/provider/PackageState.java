package com.ralreria.android.provider;

/**
 * 定义应用程序包单状态枚举类<br/> 
 * UNKNOW:未知状态<br/> 
 * INSTALL_DOWNLOADING:正在下载<br/> 
 * INSTALL_DOWNLOADING_PAUSED:下载暂停<br/> 
 * INSTALL_DOWNLOAD_FAILED:下载失败<br/>
 * INSTALL_WAIT:等待安装<br/>
 * INSTALLING:正在安装<br/> 
 * INSTALL_FAILED:安装失败<br/> 
 * INSTALLED:未运行<br/>
 * UPDATE_DOWNLOADING:正在下载<br/> 
 * UPDATE_DOWNLOADING_PAUSED:下载暂停<br/> 
 * UPDATE_WAIT:等待升级<br/>
 * UPDATING:正在升级<br/> 
 * UPDATE_FAILED:升级失败<br/> 
 * UPDATED:未运行<br/> 
 * UNINSTALLING:正在卸载<br/> 
 * UNINSTALLED: 卸载完成<br/>
 */
public enum PackageState {
	/**
	 * The constant names are stored as text in the state column and read back with valueOf, so
	 * renaming a constant breaks existing rows.
	 */
	UNKNOW,
	INSTALL_DOWNLOADING,
	INSTALL_DOWNLOADING_PAUSED,
	INSTALL_DOWNLOAD_FAILED,
	INSTALL_WAIT,
	INSTALLING,
	INSTALL_FAILED,
	INSTALLED,
	UPDATE_DOWNLOADING,
	UPDATE_DOWNLOADING_PAUSED,
	UPDATE_DOWNLOAD_FAILED,
	UPDATE_WAIT,
	UPDATING,
	UPDATE_FAILED,
	UPDATED,
	UNINSTALLING,
	UNINSTALLED
}
