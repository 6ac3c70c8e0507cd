/*
 * Both static methods take a line of text and have empty bodies, so calls do nothing.
 */
package com.velnenix.tech.utils;

public class TextLogHelper {

	public static void appendLog(String text) {

	}

	public static void appendLog2(String text) {

	}

}
