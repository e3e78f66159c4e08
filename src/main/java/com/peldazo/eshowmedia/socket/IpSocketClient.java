/*
 * Keeps one TCP control link to a receiver on a single background thread and turns the receiver's
 * framed replies into RecordManager messages. connect records the address and starts the thread.
 * The thread opens a non-blocking channel with a selector, sends a 0x99 handshake frame, and then
 * loops: it writes the one queued command and parses incoming frames. Other callers hand work to
 * the thread by setting shared fields (pendingCmd, screen size, running) and waking it through
 * this object's monitor or the selector. Queued commands go out only after the peer's 0x99 reply
 * sets playing. A channel failure resets that state and posts message 0, and the loop then
 * reconnects.
 */
package com.peldazo.eshowmedia.socket;

import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.peldazo.eshowmedia.control2.RecordManager;
import com.peldazo.eshowmedia.state.MediaRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

public class IpSocketClient {
	private static final long DEFAULT_HEARTBEAT_RATE = 10000; // msec
	private long timeoutMs = DEFAULT_HEARTBEAT_RATE;
	private InetSocketAddress address;
	private String host;
	private static final String LOG_TAG = "IPTAG";
	/**
	 * Single-slot outgoing command, where 0 means none. A newer command overwrites one the I/O
	 * thread has not sent yet, and the slot is sent only while playing is true.
	 */
	private byte pendingCmd = 0;

	/**
	 * Command last written by the I/O thread. It is checked for 0x13 right after the write, read
	 * by processReceived for a 0x77 reply, and cleared after each received frame.
	 */
	private byte lastCmd=0;
	private Selector selector = null;
	private SocketChannel socketChannel = null;
	/**
	 * Holds each outgoing frame between buildPacket's flip and the write. The I/O thread also
	 * reuses it as scratch space for every read before processReceived copies the bytes out.
	 */
	private ByteBuffer writeBuffer = ByteBuffer.allocate(256);
	/**
	 * Accumulates received bytes across reads and stays in write mode, so its position is the
	 * count of buffered bytes, which processReceived parses from index 0.
	 */
	private ByteBuffer readBuffer = ByteBuffer.allocate(256); // for receive
	/**
	 * Keeps the I/O loop and openChannel's polling alive; connect sets it and disconnect clears
	 * it.
	 */
	private boolean running = false;
	/**
	 * Set by the peer's 0x99 reply and cleared by disconnect and closeChannel; it gates the
	 * sending of pendingCmd.
	 */
	private boolean playing = false;
	private boolean writeSuspended=false;
    /**
     * I/O thread.
     */
    private Thread ioThread = null;

	private static IpSocketClient instance;

	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static IpSocketClient getInstance() {
		if (instance == null) {
			instance = new IpSocketClient();
		}
		return instance;
	}
	
	public boolean isPlaying() {
		return this.playing;
	}

	private IpSocketClient() {
		((Buffer) this.readBuffer).clear();
	}
	
	/**
	 * Video port taken from the peer's 0x99 reply. openChannel resets it to 0 on each attempt, and
	 * the I/O thread reposts it after a 0x13 write only while it is above 0.
	 */
	private int videoPort=0;
	
	/**
	 * Any "_suffix" on the host is removed. A host or port that differs from the current one tears down the running
	 * thread. Otherwise an existing thread is only woken so it retries at once.
	 */
	public boolean connect(String host, int port) {
		
		// Everything from the first underscore is cut, so "hostA_2" becomes "hostA".
		if(host.contains("_")) {
			host =host.substring(0, host.indexOf("_"));
		}
		// With a thread already running, a new host (compared without case) or a new port makes
		// disconnect stop and join it. Because running is set true again below, startIoThread then
		// builds a fresh thread for the new address.
		if (ioThread != null
				&& (this.host==null|| !host.equalsIgnoreCase(this.host)
				|| port != this.address.getPort())) {
			// 重新new 线程
			this.disconnect();
			this.address = new InetSocketAddress(host, port);
			this.host=host;
			
		} else {
			if (ioThread == null) {
				this.address = new InetSocketAddress(host, port);
				this.host=host;
			} else { // 已经在线程中启动了，直接利用，重新连接 <-- 喚醒
				synchronized (this) {
					this.notify();
				}
			}

		}

		// Any command queued for an earlier link is dropped. running must be true before
		// startIoThread, or the new loop would exit at once.
		pendingCmd = 0;
		running = true;
		

		startIoThread();
		// Wakes a loop parked in wait. The method returns true without knowing whether the connect
		// will succeed.
		synchronized (this) {
			this.notify();
		}

		return true;
	}
	
	public void startIoThread() {
		if (ioThread == null) {

			ioThread = new Thread(new Runnable() {
				@Override
				public void run() {
					long ticks = SystemClock.elapsedRealtime();

					Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
					while (running) {

						// openChannel blocks this thread for up to about 12 s while it polls the
						// connect.
						if (socketChannel == null) {
							openChannel();
						}
						// disconnect may have cleared running during that wait.
						if (!running) {
							break;
						}

						// The connect failed, so wait up to 2 s before retrying, or less if
						// connect or disconnect notifies.
						if (socketChannel == null) {
							try {
								synchronized (IpSocketClient.this) {
									IpSocketClient.this.wait(2000);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							continue;
						}

						// re-test need sending pending packet
						if (pendingCmd != 0 && playing) {
							buildPacket(writeBuffer, pendingCmd);

							// lastCmd keeps the sent command for the 0x13 check below and for a
							// 0x77 reply. Clearing pendingCmd frees the slot that sendCommand and
							// setScreenSize wait on.
							lastCmd = pendingCmd;
							pendingCmd = 0;

							ticks = SystemClock.elapsedRealtime();

							try {
								// A negative count or any exception drops the channel through
								// closeChannel, which also clears playing and the queue.
								int n = socketChannel.write(writeBuffer);
								if (n < 0) {
									closeChannel();
								} else {
									// After a 0x13 frame goes out, the port learned from the 0x99
									// reply is posted again together with START_STREAMING. While
									// the port is 0, nothing is posted.
									if (lastCmd == 0x13 && videoPort>0) {
										RecordManager.getInstance().sendMessageWithValue(MediaRegistry.VIDEO_PORT, videoPort, null);
										RecordManager.getInstance().sendMessage(MediaRegistry.START_STREAMING, null);
									}
								}
							} catch (Exception e) {
								closeChannel();
							}
						}

						// closeChannel above may have removed the channel and the selector.
						if (socketChannel == null) {
							continue;
						}

						try {
							// Waits up to 20 ms for ready keys; sendCommand and disconnect call
							// wakeup to end the wait early.
							if (selector.select(20) > 0) {
								Set<SelectionKey> keys = selector
										.selectedKeys();
								for (SelectionKey key : keys) {

									if (!key.isValid()) {
										continue;
									}
									if (key.isReadable()) {

										int n;
										try {
											ticks = SystemClock
													.elapsedRealtime();
											((Buffer) writeBuffer).clear();
											((Buffer) writeBuffer).limit(readBuffer.remaining());
											// The limit caps each read at readBuffer's free space,
											// so processReceived can copy every byte into the
											// accumulator without overflowing it. A read of zero
											// or fewer bytes is treated as a closed peer.
											n = socketChannel.read(writeBuffer);
											if (n < 1) {
												closeChannel();
											} else {
												((Buffer) writeBuffer).flip();
												// flip exposes only the bytes just read.
												// processReceived may itself call closeChannel on a
												// bad frame.
												processReceived(writeBuffer);
											}
										} catch (Exception e) {
											closeChannel();
										}

									} else if (key.isWritable()) {
										if (!writeSuspended) {
											try {
												int n = socketChannel
														.write(writeBuffer);
												if (n < 0) {
													closeChannel();
												}
											} catch (Exception e) {
												closeChannel();
											}
										}
									} else if (key.isValid()) {

									}
									// A read or write failure has closed the channel and the
									// selector, so the rest of this key set is abandoned.
									if (socketChannel == null) {
										break;
									}
								}
								// Handled keys leave the selected set, so that the next select
								// reports them again.
								if (selector != null) {
									keys.clear();
								}
							} else { // select() timed out.
								// No key was ready, so pause a further 40 ms unless notified; an
								// idle link wakes about once every 60 ms (20 + 40).
								try {
									synchronized (IpSocketClient.this) {
										IpSocketClient.this.wait(40);
									}
								} catch (InterruptedException e) {
									Log.v(LOG_TAG, "Interrupted exception ..."
											+ e.getMessage());
								}
							}
						} catch (IOException e) {
							// Selector errors are only logged, and the loop goes round again.
							Log.v(LOG_TAG,
									"IOException ..." + e.getMessage());
						} catch (CancelledKeyException e) {
							e.printStackTrace();
						}

					}
				}
			});
			ioThread.start();
		}
	}

	/**
	 * Does nothing unless running. Unlike closeChannel it posts no message 0, and it blocks the
	 * caller until the I/O thread has ended.
	 */
	public void disconnect() {
		Log.v(LOG_TAG, "tcp is stop ......" + running);
		if (running) {
			// Lets a queued command, such as the 0x14 a stop sends, go out before the link closes.
			for (int tryCount = 0; tryCount < 8 && pendingCmd != 0 && playing; tryCount++) {
				// Gives the thread up to 8 × 20 ms, about 160 ms, to send the queued command. The
				// loop stops early once the command is sent or playing drops.
				synchronized (this) {
					this.notify();
				}
				try { Thread.sleep(20); }catch(Exception e){}
			}
			pendingCmd = 0;
			// Clearing running ends the loop, and the notify below cuts short a 2 s or 40 ms wait.
			running = false;
			playing = false;
			
			writeSuspended = false;
			synchronized (this) {
				this.notify();
			}

			try {
				if (selector != null) {
					selector.wakeup();
				}
                if (socketChannel != null) {
                    socketChannel.close();
                }
			} catch (Exception e) {
			}
            socketChannel = null;
            try
            {
                if (ioThread != null) {
					// join returns once the loop sees running is false. Inside openChannel's
					// polling, that check happens after at most one 40 ms select.
					ioThread.join();
				}
                ioThread = null;
            }
            catch (InterruptedException e) {
            }
            ioThread = null;
            socketChannel = null;
            if (selector != null) {
                try {
                	selector.selectNow();
                    selector.close();
                } catch (IOException e) {
                }
                selector = null;
            }
		}
	}
	

	/**
	 * Adds a command for sending.
	 * 
	 * @param cmd
	 *            command to send
	 */
	public void sendCommand(int cmd) {
        Log.v(LOG_TAG, "sendCmd 0x" + Integer.toHexString(cmd));
        synchronized (this) {
        	if(socketChannel != null) {
        		// With a channel open, allows up to 8 × 20 ms for an earlier queued command to go
        		// out. While playing is false the thread never takes that command, so the full 160
        		// ms passes.
        		int tryCount = 0;
        		while(tryCount++<8 && pendingCmd != 0) {
        			this.notify();
                	if(selector!= null) {
                		selector.wakeup();
                	}
        			
        			// wait, unlike sleep, lets the I/O thread take the monitor and send it
        			try { this.wait(20); }catch(Exception e){}
        		}
        	}
        	
            // Only the low byte is kept, so 0x114 queues 0x14 and 0x100 queues 0, which means
            // nothing is queued. Any command still pending after the wait is overwritten.
            pendingCmd = (byte) (cmd & 0xFF);
            this.notify();
        	// notify ends a 40 ms or 2 s wait and wakeup ends the 20 ms select, so the next pass
        	// sends the command.
        	if(selector!= null) {
        		selector.wakeup();
        	}
        }
    }

    /**
     * Drops the pending command and queues the "cancel" command.
     */
    public void cancelCommand() {
        if (!running) {
			return;
		}

        // Without a channel, it only wakes the selector and queues no 0x14.
        if(socketChannel == null) {
        	try {
        		if(selector != null) {
        			selector.wakeup();
        		}
        	}catch(Exception e) {
        		e.printStackTrace();
        	}
        	return;
        }
        
        if(pendingCmd != 0) {
        	try {
        		if(selector != null) {
        			selector.wakeup();
        		}
        		
        	}catch(Exception e) {
        		e.printStackTrace();
        	}

        	// Gives the I/O thread 60 ms to send the queued command before it is dropped, so the
        	// 0x14 below does not simply replace it.
        	try { Thread.sleep(60); }catch(Exception e){}
        	pendingCmd = 0;
        }
        Log.v(LOG_TAG, "execute cancel cmd ........");
        
        // The 0x14 goes through sendCommand and, like any command, is written only while playing
        // is true.
        this.sendCommand( 0x14);
        
    }
	
    /**
     * Drops the link after an I/O or framing failure; the loop then sees socketChannel as null and
     * calls openChannel on its next pass. Message 0 is posted only when a channel was open. The
     * state reset below runs every time, and the result is always true.
     */
    private boolean closeChannel() {
        if (socketChannel != null) {
        	Log.v(LOG_TAG, "closeSocketChannel method.......");
        	RecordManager.getInstance().sendMessage(0, null);
            try {
                if (socketChannel != null) {
                    socketChannel.socket().shutdownInput();
                    socketChannel.close();
                }
            } catch (Exception e) {
            }
            socketChannel = null;
            try{
                if(selector != null) {
					selector.selectNow();
					selector.close();
				}

            }catch(Exception e) {
                Log.v(LOG_TAG, "closeSocketChannel "+e.getMessage());
            }

            selector = null;

        }

        // The queue, last command, flags and both buffers are reset even when no channel was open.
        // Clearing readBuffer discards any partial frame, so the next link starts parsing at a
        // frame boundary.
        pendingCmd = 0;
        lastCmd = 0;
        writeSuspended = false;
        playing = false;
        
        ((Buffer) writeBuffer).clear();
        ((Buffer) readBuffer).clear();
        
        return true;
    }
    
	/**
	 * Clears videoPort on every attempt. Polls up to 300 x 40 ms, about 12 s, for the connect to
	 * finish. On success it sends the handshake frame (command 0x99) and publishes the channel. On
	 * failure it closes the connector and selector and posts message 0 if still running.
	 */
	private boolean openChannel() {
        boolean hasConnected = false;
        videoPort = 0;
        
        try{
            // Reuses an existing selector, or opens a new one after closeChannel or a failed
            // attempt closed the old one.
            if(selector == null) {
                selector = Selector.open();
            }
        }catch(IOException e) {
            Log.v(LOG_TAG, "Open to selector failed: IOException");
            return false;
        }
        SocketChannel tmpConnector = null;
		try {
            tmpConnector = SocketChannel.open();
            // Non-blocking, so connect below only starts the connection, and finishConnect
            // completes it once OP_CONNECT fires.
            tmpConnector.configureBlocking(false);

            Socket sck = tmpConnector.socket();
            sck.setReuseAddress(true);

            tmpConnector.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ );
            tmpConnector.connect(address);
            
            int loopCount = 0;
            // Exits once connected, when running is cleared, when the connector closes, or after
            // 300 polls.
            while(running && !hasConnected && tmpConnector.isOpen() && (loopCount++) < 300) {
            	
            	if(selector.select(40) > 0) {
            		Iterator<SelectionKey> itr = selector.selectedKeys().iterator();

                    while (itr.hasNext()) {
                        SelectionKey key = itr.next();
                        if (!key.isValid())
                            continue;

                        if (key.isConnectable()) {
                            SocketChannel keyChannel = (SocketChannel) key.channel();
                            // finishConnect returning false means the connect is still pending.
                            // The break ends this key scan, and the outer loop polls again.
                            if (keyChannel.isConnectionPending() && !keyChannel.finishConnect()) {
                                Log.w(LOG_TAG, "not finishConnect");
                            }else {
                                // The handshake is the plain 21-byte frame for command 0x99; the
                                // peer's reply to it sets playing in processReceived.
                                buildPacket(writeBuffer);
                                try {
                                    keyChannel.write(writeBuffer);
                                } catch (Exception exception) {
                                    Log.e(LOG_TAG,host+" "+videoPort +" "+ exception.getMessage() );
                                    // 关闭，再重新来
                                    keyChannel.close();
                                    keyChannel = null;
                                }

                                if (keyChannel != null) {
                                    keyChannel.configureBlocking(false);
                                    writeSuspended=true;
                                    hasConnected = true;
                                    // The channel is published only after the handshake write
                                    // succeeds. A non-null socketChannel is what the loop and
                                    // sendCommand treat as connected.
                                    socketChannel = tmpConnector;
                                }
                            }
                            break;
                        }
                    }
            	}
            }

        }catch(Exception e) {
        	Log.v(LOG_TAG, "start: "+e.getMessage());
        }
        
        // On failure the connector and the selector are both closed, so the next attempt opens
        // them afresh. Message 0 is skipped when disconnect caused the stop.
        if(!hasConnected) {
            
            try{
                if(tmpConnector != null && tmpConnector.isOpen()) {
                    tmpConnector.close();
                }
                selector.selectNow();
                selector.close();
                selector = null;
                
            }catch(Exception e) {
                
            }
            if(running) {
                Log.v(LOG_TAG, "openSocketChannel method.......");
            	RecordManager.getInstance().sendMessage(0, null);
            }
            
        }
        return hasConnected;
    }

	/**
	 * Builds the handshake frame: command 0x99 with no leading block.
	 */
	public void buildPacket(ByteBuffer outBuf) {
		buildPacket(outBuf, (byte) 0x99);
	}

	/**
	 * Fills outBuf from position 0 and flips it, ready to write. Each frame is a 4-byte big-endian
	 * length, then the command byte and 16 zero bytes; 0x11 is 17, the count of bytes after the
	 * prefix. Command 0x13 is preceded by a 77-byte frame carrying the screen size, 98 bytes in
	 * all.
	 */
	public void buildPacket(ByteBuffer outBuf, byte cmd) {
		((Buffer) outBuf).clear();
		
		 // In the leading frame, the length 0x49 is 73, which is 77 minus its own 4-byte prefix;
		 // command 0x30 follows.
		 if(cmd == 0x13 ) {
         	outBuf.put((byte) 0x0);
         	outBuf.put((byte) 0x0);
         	outBuf.put((byte) 0x0);
         	outBuf.put((byte) 0x49);

             outBuf.put((byte) 0x30);
                                    
             // Width and height are written little-endian, unlike the length prefixes; a width of
             // 1920 (0x780) becomes 80 07 00 00.
             outBuf.put((byte)(screenWidth&0xff));
             outBuf.put((byte)((screenWidth>>8)&0xff));
             outBuf.put((byte)((screenWidth>>16)&0xff));
             outBuf.put((byte)((screenWidth>>24)&0xff));
                                    
             outBuf.put((byte)(screenHeight&0xff));
             outBuf.put((byte)((screenHeight>>8)&0xff));
             outBuf.put((byte)((screenHeight>>16)&0xff));
             outBuf.put((byte)((screenHeight>>24)&0xff));
             outBuf.put((byte) 7);
             outBuf.put((byte) 0);
             outBuf.put((byte) 0);
             outBuf.put((byte) 0);

             // The size fields and the int 7 end at byte 24. The string and 23 zeros bring the
             // frame to 47 bytes, leaving 30 bytes for the host IP.
             outBuf.put("android".getBytes());
             for (int i = 0; i < 23; i++) {
            	 outBuf.put((byte) 0x0);
             }
             
            if(!TextUtils.isEmpty(MediaRegistry.currentHostIp)) {
            	outBuf.put(MediaRegistry.currentHostIp.getBytes());
            }
            
             // Zero-pads the frame up to 77 bytes; with an empty IP, 30 zeros are added.
             for(int i=outBuf.position();i<77;i++) {
            	 outBuf.put((byte) 0x0);
             }
             
		 }
		
		outBuf.put((byte) 0x00);
		outBuf.put((byte) 0x00);
		outBuf.put((byte) 0x00);
		outBuf.put((byte) 0x11);
		
		outBuf.put((byte) cmd);
		for (int i = 0; i < 16; i++) {
			outBuf.put((byte) 0x0);
		}
		
		((Buffer) outBuf).flip();
		
	}
	/**
	 * Set by setScreenSize and read only when a 0x13 frame is built.
	 */
	private int screenWidth, screenHeight;
	/**
	 * infoCode is not used. Waits for a pending command as sendCommand does; the new size goes
	 * into the next 0x13 frame.
	 */
	public void setScreenSize(int infoCode, int width, int height) {
		 synchronized (this) {
	        	if(socketChannel != null) {
	        		int tryCount = 0;
	        		while(tryCount++<8 && pendingCmd != 0) {
	        			this.notify();
	                	if(selector!= null) {
	                		selector.wakeup();
	                	}
	        			
	        			try { this.wait(20); }catch(Exception e){}
	        		}
	        	}
	        	
	        	// A 0x13 still queued after the wait is built with these new values, because
	        	// buildPacket reads the fields at send time.
	        	screenWidth = width;
	     		screenHeight = height;
		 }
		 
		 Log.v(LOG_TAG, "send host info width ....."+width+">>>>>>>height ......"+height);
	}

    /**
     * Appends the new bytes to readBuffer, then takes out each complete frame in order and keeps a
     * trailing partial frame for the next read. readbuf's remaining bytes must fit in readBuffer's
     * free space, which the read limit in the I/O thread ensures.
     */
    private void processReceived(ByteBuffer readbuf) {

        while(readbuf.hasRemaining()) {
            readBuffer.put(readbuf.get());
        }

        while (readBuffer.position() >= 4) {
             
             int len = readBuffer.position();
             int command = 0x0;
             
             // big-endian length prefix, followed by the payload
             int payloadLen = (readBuffer.get(0)&0xFF)<<24 | (readBuffer.get(1)&0xFF)<<16 | (readBuffer.get(2)&0xFF)<<8 | (readBuffer.get(3)&0xFF)<<0;
             // A length of 0 or above 252 (capacity 256 minus the prefix) can never fit, so the
             // link is dropped; closeChannel also empties readBuffer.
             if (payloadLen < 1 || payloadLen > readBuffer.capacity() - 4) {
            	 Log.v(LOG_TAG, "invalid packet length " + payloadLen);
            	 closeChannel();
            	 return;
             }
             len = payloadLen + 4;
             // The frame is incomplete, so the bytes are kept until more data arrives.
             if (readBuffer.position() < len) {
            	 break;
             }
                 
            command = readBuffer.get(4)&0xFF;

            // Minimum frame sizes for the fixed offsets read below: 0x99 reads bytes 8 to 11, 0x20
            // reads byte 13, and other commands read only byte 4.
            int requiredLen = command == 0x99 ? 12 : (command == 0x20 ? 14 : 5);
            if (len < requiredLen) {
            	Log.v(LOG_TAG, "short packet for cmd 0x" + Integer.toHexString(command));
            	closeChannel();
            	return;
            }

            if(command == 0x19) {
            	Log.v(LOG_TAG, "send media cmd bj01 share cancel ....25" );
            	RecordManager.getInstance().sendDelayedMessageWithValue(MediaRegistry.RECEIVER_CANCEL, 25, 500);
            }else if(command == 0x99) {
            	
            	Log.v(LOG_TAG, "receive connection send media task play ...." );
            	// This is the reply to the handshake; setting playing lets queued commands go out.
            	playing = true;
            	RecordManager.getInstance().sendDelayedMessage(MediaRegistry.CODE_102, 20);
            	// The UDP video port is big-endian at offsets 8..11; a later 0x13 posts it again.
            	videoPort = (readBuffer.get(11)&0xFF) | ((readBuffer.get(10)&0xFF)<<8) | ((readBuffer.get(9)&0xFF)<<16) | ((readBuffer.get(8)&0xFF)<<24);
				RecordManager.getInstance().sendMessageWithValue(MediaRegistry.VIDEO_PORT, videoPort, null);
				RecordManager.getInstance().sendDelayedMessage(MediaRegistry.START_STREAMING, 300);
            }else if(command == 0x14 || command == 0x17) {
            	Log.v(LOG_TAG, "send share cancel cmd 0x........" + Integer.toHexString(command));
            	RecordManager.getInstance().sendDelayedMessage(MediaRegistry.RECEIVER_CANCEL,0);
            }else if(command ==  0x77) {
            	Log.v(LOG_TAG, "................stop video");
        		// lastCmd tells which command this 0x77 follows. Since it is cleared after every
        		// frame, only the first frame after a send can match it.
        		if(lastCmd == 0x18) {
        			RecordManager.getInstance().sendMessage(MediaRegistry.PLAYBACK_COMMAND, null);
        		}else if(lastCmd == 0x14) {
        			RecordManager.getInstance().sendMessage(MediaRegistry.CODE_8198, null);
        		}
        	}else if(command == 102) {
				// 102 is decimal here (0x66), unlike the hex codes around it.
				RecordManager.getInstance().sendDelayedMessage(MediaRegistry.CODE_102, 20);
			}else if(command == 0x31) {
				Log.v(LOG_TAG, "handleCmd method cmd 0x31");
				RecordManager.getInstance().sendMessage(0, null);
			}else if(command == 0x15) {
				RecordManager.getInstance().sendMessage(MediaRegistry.AUDIO_START, null);
			}else if(command == 0x16) {
				RecordManager.getInstance().sendMessage(MediaRegistry.AUDIO_STOP, null);
			}else if(command == 0x55) {
				 Log.v(LOG_TAG, "handlecmd input code...... 0x"+Integer.toHexString(command));
				RecordManager.getInstance().sendMessage(MediaRegistry.CODE_85, null);
			}else if(command == 0x20) {
				Log.v(LOG_TAG, "handlecmd msg encoderreset...... 0x"+Integer.toHexString(command));
				// Only the resolution code is passed on; the frame rate and GOP are just logged.
				int resolution = readBuffer.get(5)&0xFF;
				int frameRate = readBuffer.get(9)&0xFF;
				int gop = readBuffer.get(13)&0xFF;
				Log.v(LOG_TAG,"frame_rate="+frameRate+" group of picture="+gop+" resolution="+ (resolution==5? "1080p" : (resolution==6? "720P" : (resolution==7?"480P":"unkown_"+resolution) )));
				
				RecordManager.getInstance().sendDelayedMessageWithValue(MediaRegistry.ENCODER_RESET, resolution, 0);
				
			}
        
            lastCmd = 0;
             // left over data
             int dropped = 0;
             // Shifts the bytes after this frame to the front. With 30 bytes buffered and a
             // 21-byte frame, 9 bytes move to 0..8 and the position becomes 9.
             while (dropped + len < readBuffer.position()) {
                 readBuffer.put(dropped, readBuffer.get(dropped + len));
                 dropped++;
             }
             ((Buffer) readBuffer).position(dropped);
         }
	}

}
