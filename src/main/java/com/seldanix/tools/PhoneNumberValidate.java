package com.seldanix.tools;

public class PhoneNumberValidate {

	// an 11-digit mobile number of mainland China
	public static boolean isPhoneNumberValid(String phoneNumber)
	{
		// Surrounding spaces are trimmed first. For example, " 13812345678 " passes but
		// "12812345678" does not.
		return phoneNumber != null && phoneNumber.trim().matches("1[3-9]\\d{9}");
	}
}
