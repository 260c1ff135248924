package com.renvanex.tenddata;

interface Reporter {
	/**
	 * setData must be called before send, because send reads this array.
	 */
	void setData(Object[] data);

	void send();
}
