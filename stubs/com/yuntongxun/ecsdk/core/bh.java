/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the parsed native send result,
 * a = result code (200 accepted), b = serial number. A result that does not parse gives code -1.
 */
package com.yuntongxun.ecsdk.core;

public final class bh {

	public final int a;
	public final int b;

	private bh(int code, int serialNumber) {
		a = code;
		b = serialNumber;
	}

	public static bh a(String result) {
		try {
			String[] parts = result.split("\\|");
			return new bh(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
		} catch (RuntimeException e) {
			return new bh(-1, 0);
		}
	}
}
