/*
 * Stand-in for the Equo app runtime, which no registry serves: only what TestApp calls.
 */
package com.zenlerix.equo.application.api;

import com.zenlerix.equo.application.model.EquoApplicationBuilder;

/**
 * An app, registered as a service; the runtime builds it with a new builder.
 */
public interface IEquoApplication {

	/**
	 * @param appBuilder the builder the runtime hands in
	 * @return the builder, once the app is built
	 */
	EquoApplicationBuilder buildApp(EquoApplicationBuilder appBuilder);
}
