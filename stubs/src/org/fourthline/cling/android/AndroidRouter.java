package org.fourthline.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;

import unnamed.LogUtils;
import unnamed.NetworkUtils;

/**
 * Stands in for Cling's AndroidRouter (org.fourthline.cling.android.AndroidRouter), which jUPnP
 * does not have; written over jUPnP's RouterImpl. The router is switched off when the device loses
 * its network and on again when a network connects; release stops listening.
 */
public class AndroidRouter extends RouterImpl {
	private final Context context;
	private final BroadcastReceiver connectivityReceiver;
	private boolean connected;

	public AndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory, Context context) {
		super(configuration, protocolFactory);
		this.context = context;
		connected = NetworkUtils.isNetworkAvailable(context);
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onConnectivityChange();
			}
		};
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private void onConnectivityChange() {
		boolean nowConnected = NetworkUtils.isNetworkAvailable(context);
		if (nowConnected == connected) {
			return;
		}
		connected = nowConnected;
		try {
			if (nowConnected) {
				enable();
			} else {
				disable();
			}
		} catch (RouterException e) {
			LogUtils.log(e);
		}
	}

	public void release() {
		context.unregisterReceiver(connectivityReceiver);
	}
}
