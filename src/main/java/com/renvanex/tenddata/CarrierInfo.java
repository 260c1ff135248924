package com.renvanex.tenddata;

/**
 * The fields stay "" when there is no telephony or no usable operator code.
 */
final class CarrierInfo {
	String name = "";
	String mcc = "";
	String mnc = "";
}
