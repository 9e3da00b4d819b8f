/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves and whose native
 * code cannot load here: only the members the app calls. The address of a fix; the stand-in
 * finds none, so it is empty.
 */
package com.baidu.location;

public class Address {

	public final String address;

	Address(String address) {
		this.address = address;
	}
}
