/*
 * Shared string constants naming the two URL schemes, "http" and "https".
 */
package com.zenlerix.equo.server.offline.provider.utils;

/**
 * Fields declared in an interface are implicitly public, static and final.
 */
public interface IConstants {
	
	String HTTP_PROTOCOL = "http";
	String HTTPS_PROTOCOL = "https";
	
}
