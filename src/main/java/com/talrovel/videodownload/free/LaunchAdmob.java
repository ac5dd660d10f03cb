/*
 * An empty class whose only constructor does nothing.
 */
package com.talrovel.videodownload.free;

public class LaunchAdmob {
	public LaunchAdmob() {
		
	}
}
