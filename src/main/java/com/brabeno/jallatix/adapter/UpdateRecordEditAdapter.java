/*
 * Declares only an empty main method, so running it does nothing.
 */
package com.brabeno.jallatix.adapter;

public class UpdateRecordEditAdapter {

	public static void main(String[] args) {
	}

}
