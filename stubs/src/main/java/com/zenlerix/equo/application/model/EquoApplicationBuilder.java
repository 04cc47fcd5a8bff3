/*
 * Stand-in for the Equo app runtime, which no registry serves: only what TestApp calls.
 */
package com.zenlerix.equo.application.model;

import com.zenlerix.equo.application.internal.Renderer;

/**
 * Builds an app with a single view and starts it.
 */
public class EquoApplicationBuilder {
	private String url;

	/**
	 * @param url the URL the app's single view shows
	 * @return this builder
	 */
	public EquoApplicationBuilder withSingleView(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Starts the app by opening its view in the renderer.
	 *
	 * @return this builder
	 */
	public EquoApplicationBuilder start() {
		Renderer.open(url);
		return this;
	}
}
