package com.belvilor.android.general_child.dlna.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import unnamed.AndroidProtocolFactory;
import unnamed.DefaultConfiguration;
import unnamed.DeviceControlPoint;
import unnamed.DeviceRegistry;
import unnamed.NetworkFactory;
import unnamed.UpnpBinder;
import unnamed.UpnpConfiguration;
import unnamed.UpnpProtocol;
import unnamed.UpnpStack;
import unnamed.UpnpStackImpl;

/**
 * Service owning one UpnpStack from onCreate to onDestroy and exposing it through
 * UpnpServiceBinder.
 */
public class AndroidUpnpServiceImpl extends Service {

	protected UpnpStack upnpService;
	protected UpnpServiceBinder binder = new UpnpServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();

		// getConfiguration returns a new instance per call, so the stack and its protocol factory
		// each get their own configuration.
		upnpService = new UpnpStackImpl(getConfiguration()) {

			// Overridden so the protocol factory receives this service as its Context.
			@Override
			protected UpnpProtocol createProtocol(NetworkFactory netwk, DeviceRegistry rgstry) {
				// getConfiguration() here is the service's own configuration
				return createProtocolFactory(getConfiguration(), netwk, AndroidUpnpServiceImpl.this);
			}

			@Override
			public synchronized void shutdown() {
				((AndroidProtocolFactory) getProtocolFactory()).release();
				// The factory is released before the stack shuts down. The cast needs
				// getProtocolFactory to hold an AndroidProtocolFactory.
				super.shutdown(true);
			}
		};
	}

	protected UpnpConfiguration getConfiguration() {
		return new DefaultConfiguration();
	}

	protected AndroidProtocolFactory createProtocolFactory(UpnpConfiguration config, NetworkFactory networkFactory, Context context) {
		return new AndroidProtocolFactory(config, networkFactory, context);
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

	public class UpnpServiceBinder extends Binder implements UpnpBinder {
		protected UpnpServiceBinder() {		
		}

		@Override
		public UpnpStack getUpnpService() {
			return AndroidUpnpServiceImpl.this.upnpService;
		}

		@Override
		public UpnpConfiguration getConfigurationInstance() {
			return AndroidUpnpServiceImpl.this.upnpService.getConfiguration();
		}

		@Override
		public DeviceRegistry getRegistry() {
			return AndroidUpnpServiceImpl.this.upnpService.getRegistry();
		}
		
		@Override
		public DeviceControlPoint getControlPoint() {
			return AndroidUpnpServiceImpl.this.upnpService.getControlPoint();
		}
	}
}
