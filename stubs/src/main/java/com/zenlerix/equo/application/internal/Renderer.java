/*
 * Stand-in for the renderer of the Equo app runtime: no browser is started, it only says which
 * URL it opens.
 */
package com.zenlerix.equo.application.internal;

public class Renderer {

	public static void open(String url) {
		System.out.println("Renderer stand-in: opening " + url);
	}
}
