package com.milelix.recovery;

/**
 * A generated class to help reference resources
 */
public class BR {
	public static final int _all = 0;
	public static final int model = 1;
}
