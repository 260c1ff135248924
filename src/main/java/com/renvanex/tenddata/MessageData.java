package com.renvanex.tenddata;

import java.util.Map;

/**
 * One custom event or error on its way to the local store.
 */
final class MessageData {
	/**
	 * This record is filled by the caller and then stored in the event or error table.
	 */
	String eventId;
	String label;
	Map params;
	int value;
	long timestamp;
	String stackTrace;
	String errorHash;
}
