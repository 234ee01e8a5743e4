/*
 * Holds the shop's host name as a shared constant.
 */
package com.quavitor;

public class URLs {

	public final static String HOST = "shop.example";
	
}
