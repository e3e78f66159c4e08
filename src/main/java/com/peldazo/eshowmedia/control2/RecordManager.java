/*
 * Drives a streaming session. startRecording prepares ScreenRecorder for the host, connects
 * IpSocketClient to its control port, sends the screen size and a start status, and holds a
 * dim-screen wake lock; stopRecording sends a stop status and undoes these steps. restartRecording
 * reuses the context and intent saved by startRecording, so it needs a prior start. The recording
 * flag keeps a second start from running while one is active. The send helpers post to a
 * MessageHandler and keep at most one pending message per what code.
 */
package com.peldazo.eshowmedia.control2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.peldazo.eshowmedia.record.MessageHandler;
import com.peldazo.eshowmedia.record.ScreenRecorder;
import com.peldazo.eshowmedia.socket.IpSocketClient;
import com.peldazo.eshowmedia.service.MediaService;
import com.peldazo.eshowmedia.state.MediaRegistry;
import com.peldazo.eshowmedia.state.PreferenceStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that starts, restarts and stops screen streaming to a host. The steps run in turn on
 * one worker thread so callers never block.
 */
public class RecordManager {
	private static RecordManager instance;
	/**
	 * Created and acquired only when null, so a session holds it once; stopRecording releases it
	 * and clears the field.
	 */
	PowerManager.WakeLock wakeLock;
	boolean recording;
	private Bitmap overlayBitmap;
	Context context;
	Intent intent;
	public MessageHandler handler=new MessageHandler();
	ExecutorService executor;
	private RecordManager(){
		 executor=Executors.newSingleThreadExecutor();
	}
	public static RecordManager getInstance(){
		if(instance==null)
			instance=new RecordManager();
		return instance;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public void startRecording(final Context context1, final String hostIp, final Intent intent1){
		executor.execute(new Runnable(){
			public void run() {
				// A start while recording is dropped; if prepare fails the flag stays false and
				// nothing connects, so a later start can try again.
				if(isRecording())
					return;
				intent=intent1;
				context=context1;
				ScreenRecorder.getInstance().setHostIp(hostIp);
				int dimens=PreferenceStore.getInstance().getDimens();
				boolean prepared=ScreenRecorder.getInstance().prepare(context,intent,dimens);
				if(prepared){
					setRecording(true);
					IpSocketClient.getInstance().connect(ScreenRecorder.getInstance().getHostIp(),MediaRegistry.controlPort);
					int width=ScreenRecorder.getInstance().getWidth();
					int height=ScreenRecorder.getInstance().getHeight();
					Log.v("IPTAG", "start record video width ....."+width+"......height....."+height);
					IpSocketClient.getInstance().setScreenSize(MediaRegistry.HOST_INFO,width,height);
					reportStatus(MediaRegistry.STATUS_START);
					if(wakeLock==null){
						try{
							PowerManager powerManager= (PowerManager) MediaService.getAppContext().getSystemService(Context.POWER_SERVICE);
							wakeLock=powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eshowpro_");
							wakeLock.acquire();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}});
	}
	public void restartRecording(){
		executor.execute(new Runnable(){
			public void run() {
				ScreenRecorder.getInstance().stopRecording();
				// The flag goes true before prepare and then takes prepare's result, so a failed
				// restart leaves recording false; the connection opened by startRecording is
				// reused, not reopened.
				setRecording(true);
				int dimens=PreferenceStore.getInstance().getDimens();
				boolean prepared=ScreenRecorder.getInstance().prepare(context,intent,dimens);
				setRecording(prepared);
				if(prepared){
					int width=ScreenRecorder.getInstance().getWidth();
					int height=ScreenRecorder.getInstance().getHeight();
					Log.v("IPTAG", "restart media record width ....."+width+".......height....."+height);
					IpSocketClient.getInstance().setScreenSize(MediaRegistry.HOST_INFO,width,height);
					reportStatus(MediaRegistry.STATUS_START);
					ScreenRecorder.getInstance().startStreaming();

					if(wakeLock==null){
						try{
							PowerManager powerManager= (PowerManager) MediaService.getAppContext().getSystemService(Context.POWER_SERVICE);
							wakeLock=powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "eshowpro_");
							wakeLock.acquire();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
	}});}
	public void stopRecording(){
		executor.execute(new Runnable(){
			public void run() {
				setRecording(false);
				// The stop status is sent before disconnect so it still goes out over the open
				// connection.
				reportStatus(MediaRegistry.STATUS_STOP);
				ScreenRecorder.getInstance().stopRecording();
				IpSocketClient.getInstance().disconnect();
				if(wakeLock!=null){
					wakeLock.release();
					wakeLock=null;
				}
			}});
	}
	public void reportStatus(int status){
		IpSocketClient.getInstance().sendCommand(status);
	}
	
	public void setOverlayResource(Context context,int res){
		overlayBitmap = BitmapFactory.decodeResource(context.getResources(), res);
	}
	public Bitmap getOverlayBitmap(){

		return overlayBitmap;
	}
	/**
	 * removeMessages drops any queued message with the same what before the new one is sent, so
	 * only the latest text for each code is pending; the lock keeps the remove and send of two
	 * callers from interleaving.
	 */
	public void sendMessage(int what,String message){
		if(handler!=null){
			synchronized (handler) {
				Message msg=handler.obtainMessage(what, 0, 0, message);
				handler.removeMessages(what);
				handler.sendMessage(msg);
			}
		}
	}
	public void sendMessageWithValue(int what,int value,String message){
		if(handler!=null){
			synchronized (handler) {
				Message msg=handler.obtainMessage(what, value, 0, message);
				handler.removeMessages(what);
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * The delayed variants likewise cancel a pending message of the same code, so calling again
	 * restarts the delay rather than adding a second message.
	 */
	public void sendDelayedMessageWithValue(int what,int value,long delayTime){
		if(handler!=null){
			synchronized (handler) {
				Message msg=handler.obtainMessage(what, value, 0, null);
				handler.removeMessages(what);
				handler.sendMessageDelayed(msg, delayTime);
			}
		}
	
	}
	public void sendDelayedMessage(int what,long delayTime){
		if(handler!=null){
			synchronized (handler) {
				Message msg=handler.obtainMessage(what, 0, 0, null);
				handler.removeMessages(what);
				handler.sendMessageDelayed(msg, delayTime);
			}
		}
		
	}
}
