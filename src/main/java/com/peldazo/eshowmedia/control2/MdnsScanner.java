/*
 * Finds devices on the local network for a SelectionListener by browsing the _eshow._tcp mDNS
 * service with JmDNS and by probing the Wi-Fi gateway's control port. Each startScan queues a task
 * on a five-thread pool. The task takes a multicast lock, binds JmDNS to a local IPv4 address and
 * registers a listener. Resolved services are added at once, while the gateway device and removed
 * services are delivered together 3 s later, followed by stopScan. The jmdns, listener and lock
 * fields are shared by the scan task, the timer and stopScan.
 */
package com.peldazo.eshowmedia.control2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.peldazo.eshowmedia.R;
import com.peldazo.eshowmedia.listener.SelectionListener;
import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.network.NetworkState;
import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.state.MediaRegistry;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class MdnsScanner {
	private static MdnsScanner instance;
	private static String SERVICE_TYPE="_eshow._tcp.local.";
	ServiceListener listener;
	JmDNS jmdns;
	WifiManager.MulticastLock multicastLock;
	ExecutorService executor;
	String apHost;
	Handler handler;
	private MdnsScanner(){
		executor=Executors.newFixedThreadPool(5);
		// new Handler() binds to the looper of the thread that first calls getInstance, which must
		// have one; the 3 s report in startScan runs on that thread.
		handler=new Handler();
	}
	public static MdnsScanner getInstance(){
		if(instance==null)
			instance=new MdnsScanner();
		return instance;
	}
	
	private void acquireMulticastLock()
	{
		final WifiManager wManager = (WifiManager)MediaService.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String lockTag=MediaService.getAppContext().getPackageName();
		// A scan that has not stopped yet gives up its lock here, as its field is reused.
		if(multicastLock!=null)
			multicastLock.release();
		multicastLock=wManager.createMulticastLock(lockTag);
		// With reference counting each acquire needs a matching release; one acquire is made per
		// scan and is released by stopScan or by the next scan.
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();
	}

	public  void startScan(final  SelectionListener selectionListener){
		// Without Wi-Fi the listener only gets a status title to show; the scan still goes ahead.
		if(!NetworkState.getInstance().isConnected())
		selectionListener.selectByName(MediaService.getAppContext().getResources().getString(R.string.wifistatus_text_title));
		// Collects services reported through serviceRemoved; they go to removeItems together when
		// the 3 s timer fires.
		final HashSet<DeviceModel> devices=new HashSet<DeviceModel>();
		 executor.execute(new Runnable(){
			public void run() {
				acquireMulticastLock();
				InetAddress inetAddress=findLocalAddress();
				// With no IPv4 address there is nothing to bind to, so stopScan releases the lock
				// and nothing is reported.
				if(inetAddress==null){
					stopScan();
					return;
				}
				try {
					jmdns=JmDNS.create(inetAddress);
					} catch (Exception e) {
					e.printStackTrace();
					stopScan();
					}
				listener = new ServiceListener(){

					public void serviceResolved(ServiceEvent event) {
						Log.v("IPTAG", "service resolved ...."+event.getInfo()
								.getName() );
						String name=event.getInfo().getName();
						if(name!=null)
							name=name.trim();
						String address=null;
						if(event.getInfo().getInetAddresses()!=null&&event.getInfo().getInetAddresses().length>0)
						  address=event.getInfo().getInetAddresses()[0].getHostAddress();
						// Only the first address is used, and a service lacking a name or an
						// address is dropped; found devices are added at once rather than in the 3
						// s report.
						if(address!=null&&name!=null){
							final DeviceModel device=new DeviceModel(address, name);
							selectionListener.addItem(device);
						}

					}

					public void serviceRemoved(ServiceEvent event) {
						Log.v("IPTAG", "service removled ...."+event.getInfo().getName() );
						String name=event.getInfo().getName();
						if(name!=null)
							name=name.trim();
						String address=null;
						if(event.getInfo().getInetAddresses()!=null&&event.getInfo().getInetAddresses().length>0)
						  address=event.getInfo().getInetAddresses()[0].getHostAddress();
						// Unlike serviceResolved, a missing name is kept as null; only a missing
						// address drops the event.
						if( address!=null)	{
						final DeviceModel device=new DeviceModel(address, name);
						devices.add(device);
						}
					}

					public void serviceAdded(ServiceEvent event) {
						if (jmdns != null) { 
							// The 1 ms timeout makes this return almost at once; the resolved
							// details arrive later through serviceResolved.
							jmdns.requestServiceInfo(event.getType(),event.getName(), 1);
						}
					}};
					Log.v("IPTAG", "Jmdns add listener .......");
				if (jmdns != null && listener != null) {
					jmdns.addServiceListener(SERVICE_TYPE, listener);
					// This probe runs on the worker thread and can take up to its 1 s connect
					// timeout before the timer is posted.
					final DeviceModel apDevice=discoverApDevice();
					// After 3 s report the AP device and the removed services, then stop scanning
					handler.postDelayed(new Runnable(){

						public void run() {
							if(apDevice!=null)
								selectionListener.addItem(apDevice);
							if(devices.size()>0)
								selectionListener.removeItems(devices);
							stopScan();
							}}, 3000);
				}
			}});
		}
	public void stopScan(){
		Log.v("IPTAG", "stop device scan ....");
		executor.execute(new Runnable(){
			public void run() {
		if(jmdns!=null){
			if(listener!=null){
				jmdns.removeServiceListener(SERVICE_TYPE, listener);
				listener=null;
			}
			try {
				jmdns.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		}
		if(multicastLock != null)
		{
			multicastLock.release();
			multicastLock = null;
			jmdns= null;
		}} });
	}
	/**
	 * Takes the first IPv4 address that is not loopback or link-local, in interface order; returns
	 * null when none exists or enumeration throws.
	 */
	private  InetAddress  findLocalAddress()
	{
		try{
		for(Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();interfaces.hasMoreElements();)
		{
			NetworkInterface iface = interfaces.nextElement();
			for(Enumeration<InetAddress> inetAddrs = iface.getInetAddresses(); inetAddrs.hasMoreElements();)
			{
				final InetAddress inetAddr = inetAddrs.nextElement();
				if(!(inetAddr instanceof Inet6Address) && !inetAddr.isLoopbackAddress() && !inetAddr.isLinkLocalAddress())
				{	
					return inetAddr;
				}
			}
		}}catch(Exception e){e.printStackTrace();}
		return null;
	}
	// Host .1 of the current subnet, or the default AP address when Wi-Fi is off
	private String getApAddress(){
		WifiManager wifimanager = (WifiManager) MediaService.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifimanager.isWifiEnabled())
			return "192.168.118.1";
		WifiInfo wifiinfo = wifimanager.getConnectionInfo();
		int ip = wifiinfo.getIpAddress();
		String ipString =
			String.valueOf(ip & 0xff) + "." +
			String.valueOf(ip >> 8 & 0xff) + "." +
			String.valueOf(ip >> 16 & 0xff) ;
			ipString=ipString+"."+"1";
			return ipString;
	}


	/**
	 * Any failure to connect within timeout milliseconds counts as closed.
	 */
	private boolean isPortOpen(String host, int port, int timeout){
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.close();
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private boolean isApReachable(){
		// apHost is set here and read by discoverApDevice, so this must run first.
		apHost=getApAddress();
		return isPortOpen(apHost,MediaRegistry.controlPort,1000);
	}

	private DeviceModel discoverApDevice(){
		if(isApReachable()){
			WifiManager wifimanager = (WifiManager) MediaService.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String ssid=wifimanager.getConnectionInfo().getSSID();
			// getSSID wraps a readable SSID in double quotes, which are stripped before it is used
			// as the device name.
			ssid=ssid.replace("\"","");
			Log.v("IPTAG", "discoveryApMode ......ssid >>>>"+ssid+"..... mgueaphost >>>>"+apHost);
			DeviceModel deviceModel =new DeviceModel(apHost,ssid);
			return  deviceModel;
		}
		return null;
	}
}
