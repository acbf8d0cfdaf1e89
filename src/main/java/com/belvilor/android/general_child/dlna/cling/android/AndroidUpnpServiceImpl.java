package com.belvilor.android.general_child.dlna.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.android.AndroidRouter;
import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;

/**
 * Service owning one UpnpService from onCreate to onDestroy and exposing it through
 * UpnpServiceBinder.
 */
public class AndroidUpnpServiceImpl extends Service {

	protected UpnpService upnpService;
	protected UpnpServiceBinder binder = new UpnpServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();

		// getConfiguration returns a new instance per call; the stack's router shares the stack's.
		upnpService = new UpnpServiceImpl(getConfiguration()) {

			// Overridden so the router receives this service as its Context.
			@Override
			protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
				// getConfiguration() here is the stack's configuration
				return AndroidUpnpServiceImpl.this.createRouter(getConfiguration(), protocolFactory, AndroidUpnpServiceImpl.this);
			}

			@Override
			public synchronized void shutdown() {
				((AndroidRouter) getRouter()).release();
				// The router is released before the stack shuts down. The cast needs
				// getRouter to hold an AndroidRouter.
				super.shutdown(true);
			}
		};
		upnpService.startup();
	}

	protected UpnpServiceConfiguration getConfiguration() {
		return new DefaultUpnpServiceConfiguration();
	}

	protected AndroidRouter createRouter(UpnpServiceConfiguration config, ProtocolFactory protocolFactory, Context context) {
		return new AndroidRouter(config, protocolFactory, context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The stack is stopped before the service itself is destroyed.
		upnpService.shutdown();
		super.onDestroy();
	}

	public class UpnpServiceBinder extends Binder implements AndroidUpnpService {
		protected UpnpServiceBinder() {		
		}

		@Override
		public UpnpService getUpnpService() {
			return AndroidUpnpServiceImpl.this.upnpService;
		}

		@Override
		public UpnpServiceConfiguration getConfigurationInstance() {
			return AndroidUpnpServiceImpl.this.upnpService.getConfiguration();
		}

		@Override
		public Registry getRegistry() {
			return AndroidUpnpServiceImpl.this.upnpService.getRegistry();
		}
		
		@Override
		public ControlPoint getControlPoint() {
			return AndroidUpnpServiceImpl.this.upnpService.getControlPoint();
		}
	}
}
