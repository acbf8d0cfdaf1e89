package org.fourthline.cling.android;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Stands in for Cling's AndroidUpnpService (org.fourthline.cling.android.AndroidUpnpService), the
 * binder interface of the UPnP service, which jUPnP does not have.
 */
public interface AndroidUpnpService {
	UpnpService getUpnpService();

	UpnpServiceConfiguration getConfigurationInstance();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
