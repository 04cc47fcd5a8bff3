/*
 * Stand-in for the Equo app runtime, which no registry serves.
 */
package com.zenlerix.equo.application.internal;

import com.zenlerix.equo.application.api.IEquoApplication;
import com.zenlerix.equo.application.model.EquoApplicationBuilder;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * Builds each app that is registered as an IEquoApplication service.
 */
@Component
public class ApplicationRuntime {

	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC)
	void addApplication(IEquoApplication application) {
		application.buildApp(new EquoApplicationBuilder());
	}

	void removeApplication(IEquoApplication application) {
		// The renderer stand-in keeps no view that could be closed.
	}
}
