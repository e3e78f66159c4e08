package com.peldazo.eshowmedia.control2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.peldazo.eshowmedia.listener.SelectionListener;
import com.peldazo.eshowmedia.model.DeviceModel;
import com.peldazo.eshowmedia.service.MediaService;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticastSearcher {
	public static MulticastSearcher instance;
	private MulticastSearcher(){}
	public static MulticastSearcher getInstance(){
		if(instance==null)
			instance=new MulticastSearcher();
		return instance;
	}
	WifiManager.MulticastLock multicastLock;
	WifiManager wifiManager;
	private MulticastSocket socket;
	private InetAddress group;
	private final String GROUP_ADDRESS="224.0.1.2";
	private final int PORT=50000;
	private String buildSearchMessage() throws Exception{
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("MsgName", "SearchDevice");
		jsonObject.put("Device_Type", "DeviceManagerSoftware");
		jsonObject.put("Odm_Name","MR");
		jsonObject.put("Product_Id","PELDAZO");
		return jsonObject.toString();
	}
	public void startSearch(final SelectionListener selectionListener){
		// Closing the last search's socket ends its receive loop.
		if(socket!=null)
			socket.close();
		wifiManager = (WifiManager)MediaService.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("Device");
		// The lock lets the device receive multicast over Wi-Fi; it is released once the request
		// is sent, or at once if the socket cannot be opened.
		multicastLock.acquire();
		try{
			group=InetAddress.getByName(GROUP_ADDRESS);
			socket=new MulticastSocket(PORT);
			socket.joinGroup(group);
		}catch(Exception e){e.printStackTrace();multicastLock.release();return;}

		// The loop ends on the first socket error; a packet that is not valid JSON is skipped.
		new Thread(new Runnable(){
			public void run() {
				try{
					byte[] receiveData=new byte[1024];
					while(true){
						DatagramPacket packet=new DatagramPacket(receiveData, receiveData.length);
						socket.receive(packet);
						String temp=new String(packet.getData()).trim();
						JSONObject json;
						try{
							json=new JSONObject(temp);
						}catch(JSONException e){
							continue;
						}
						// optString gives an empty string for a missing key, so a reply without
						// these fields yields an empty name or address rather than null.
						String ack=json.optString("MsgName");
						String name=json.optString("Wifi_SSID");
						String address=json.optString("Wired_IpAddr");
						// Any other MsgName is skipped, including the SearchDevice request itself
						// if the socket receives its own multicast.
						if(!ack.equals("SearchDeviceAck"))
							continue;

						final DeviceModel deviceModel=new DeviceModel(address, name);
						Log.v("IPTAG", "multi devices........."+deviceModel.name);
						selectionListener.addItem(deviceModel);
					}}catch (Exception e) {
						e.printStackTrace();
					}

			}}).start();
		// The request is sent only after the receive thread has been started, so an early reply is
		// not missed while the listener is being set up.
		new Thread(new Runnable(){
			public void run(){
				try{		
					byte[] sendata=buildSearchMessage().getBytes();
					DatagramPacket packet=new DatagramPacket(sendata, sendata.length);
					packet.setAddress(group);
					packet.setPort(PORT);
					socket.send(packet);
					if(multicastLock!=null)
						multicastLock.release();
				}catch (Exception e) {e.printStackTrace();}
			}}).start();
	}
}
