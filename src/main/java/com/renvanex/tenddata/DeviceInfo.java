package com.renvanex.tenddata;

/**
 * The field names become JSON keys in the "device" report.
 */
final class DeviceInfo {
	String manufacturer;
	String model;
	String resolution;
	String cpuAbi;
	String cpuInfo;
	String memoryInfo;
	String storageInfo;
	String language;
	int timeZone;
	String osVersion;
	int rootState;
	String country;
	String imei;
	String imsi;
	String macAddress;
	String carrierName;
	String mcc;
	String mnc;
}
