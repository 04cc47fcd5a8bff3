/*
 * Registers an OSGi component that builds the application by giving the supplied builder a single
 * view at one fixed URL, then starting it.
 */
package com.zenlerix.equo.testapp;

import com.zenlerix.equo.application.api.IEquoApplication;
import com.zenlerix.equo.application.model.EquoApplicationBuilder;

import org.osgi.service.component.annotations.Component;

@Component
public class TestApp implements IEquoApplication {

	@Override
	public EquoApplicationBuilder buildApp(EquoApplicationBuilder appBuilder) {
		return appBuilder.withSingleView("http://app.example")
		.start();
	}

}
