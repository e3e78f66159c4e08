/*
 * Streams PCM audio over UDP. write() collects bytes in a fixed ring buffer, and each time the
 * ring fills it is cut into equal blocks that are copied onto a queue. A StreamThread takes blocks
 * from the head of that queue about every 2 ms and sends each one as a datagram with a 12-byte
 * header carrying a sequence number. The lock object guards the queue and the ring position, which
 * both writers and the sender thread use. Call setDestination before start, since start resolves
 * the host and opens the socket; stop ends the thread, closes the socket and drops the queue.
 */
package com.lorvilia;

import android.content.Context;
import android.util.Log;

import com.peldazo.eshowmedia.control2.RecordManager;
import com.peldazo.eshowmedia.state.MediaRegistry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class AudioStreamer {
String host ;
int port;
/**
 * BLOCK_COUNT times BLOCK_SIZE equals RING_SIZE (10 x 1920 = 19200), so a full ring splits into
 * whole blocks with nothing left over.
 */
private static final int BLOCK_COUNT = 10;
private static final int BLOCK_SIZE = 1920;
DatagramSocket socket;
int sequence = 0;
InetAddress address;
private StreamThread streamThread;
private byte[] packetBuf;
private byte[] ringBuffer;
/**
 * Room for the 12-byte header plus one 1920-byte block, which is 1932 bytes.
 */
private static final int PACKET_BUF_SIZE = 2048;
private static final int RING_SIZE = 19200;
private boolean running = false;
private int counter = 0;
private long sentCount = 0;
/**
 * Zero-length array used only as a monitor for blockList, writePos and ringBuffer.
 */
private byte[] lock = new byte[0];
private long startTime = 0;
private int writePos;
private boolean started;
private Context context;
private ArrayList<DataBlock> blockList;

public AudioStreamer(Context context) {
    super();
    this.context = context;
    packetBuf = new byte[PACKET_BUF_SIZE];
    ringBuffer = new byte[RING_SIZE];
    blockList = new ArrayList<DataBlock>();
    writePos = 0;
    started = false;

}

public int setPort(int port) {
    this.port = port;
    return 0;
}


public int setDestination(String host, int port) {
    this.host = host;
    this.port = port;

    return 0;
}

/**
 * If the socket cannot be opened or the host cannot be resolved, running is reset to false; the
 * thread is still started, but its loop ends at once. Always returns 0.
 */
public int start() {
    running = true;
    Log.v("IPTAG", "AudioStream start .........");
    RecordManager.getInstance().reportStatus(MediaRegistry.AUDIO_START);
    try {
        socket = new DatagramSocket();
        socket.setReuseAddress(true);
        socket.setSendBufferSize(2048);
        address = InetAddress.getByName(this.host);

    } catch (SocketException e) {
        e.printStackTrace();
        running = false;
    } catch (UnknownHostException e) {
        e.printStackTrace();
        running = false;
    }
    // Started once the socket and address are set, so that the thread sees them.
    streamThread = new StreamThread();
    streamThread.setName("AudioStreamer");
    streamThread.setPriority(Thread.MAX_PRIORITY - 2);
    streamThread.start();
    return 0;

}

public int stop() {

    running = false;
    Log.v("IPTAG", "audioStream stop ......");
    RecordManager.getInstance().reportStatus(MediaRegistry.AUDIO_STOP);
    // The interrupt wakes the thread from its sleep, and join waits until run has seen running
    // false. Only then is the socket closed, so the thread can no longer be sending on it.
    streamThread.interrupt();
    try {
        streamThread.join();
    } catch (InterruptedException e) {

    }
    if (socket != null) {
        socket.close();
        socket = null;
    }
    synchronized (lock) {
        clearBlockList(blockList);
    }
    blockList = null;
    return 0;
}

/**
 * Drops every queued block that has not been sent and restarts the ring at 0, which also discards
 * any partly filled ring.
 */
public void flush() {
    synchronized (lock) {
        clearBlockList(blockList);
        writePos = 0;
    }
}

/**
 * Only the stream thread calls this, so the shared packetBuf is built by one thread. Bytes 2-3
 * carry the low 16 bits of sequence, so the number on the wire wraps from 65535 to 0; bytes 4-11
 * stay zero.
 */
private void sendPacket(byte[] data, int offset, int length) {
    int psize = (length <= 1920) ? length : 1920;
    packetBuf[0] = (byte) 0x80;
    packetBuf[1] = 97;
    packetBuf[2] = (byte) ((sequence & 0xff00) >> 8);
    packetBuf[3] = (byte) ((sequence & 0x00ff));
    packetBuf[4] = 0;// timestamp
    packetBuf[5] = 0;
    packetBuf[6] = 0;
    packetBuf[7] = 0;
    packetBuf[8] = 0;
    packetBuf[9] = 0;
    packetBuf[10] = 0;
    packetBuf[11] = 0;
    sequence++;
    System.arraycopy(data, offset, packetBuf, 12, psize);
    try {
        DatagramPacket dp = new DatagramPacket(packetBuf, length + 12, address, port);
        socket.send(dp);
    } catch (IOException e) {
        e.printStackTrace();
    }

}

/**
 * Example: with writePos 18000 and len 3840, the total is 21840, which is not below 19200.
 * ringLeft is 1200 and fills the ring, ten blocks are queued, the other 2640 bytes go to index 0,
 * and writePos becomes 2640. Input that ends exactly at RING_SIZE also takes the else branch,
 * which leaves writePos at 0.
 */
public void write(byte[] buf, int len) {
    this.started = true;
    synchronized (lock) {
        int ringLeft = RING_SIZE;
        if ((writePos + len) < RING_SIZE) {
            System.arraycopy(buf, 0, ringBuffer, writePos, len);//复制前PCM数据
            writePos += len;
        } else {
            int extraLen;

            if (len > RING_SIZE) {
                extraLen = 0;
            } else {
                ringLeft = RING_SIZE - writePos;
                extraLen = len - ringLeft;
            }

            System.arraycopy(buf, 0, ringBuffer, writePos, ringLeft);

            synchronized (lock) {
                // Caps the backlog: once more than 255 blocks are waiting, all of them are dropped
                // before ten more are added, so at most 265 blocks are ever queued.
                if (blockList.size() > 255) {
                    clearBlockList(blockList);
                }
                for (int i = 0; i < BLOCK_COUNT; i++) {

                    // Each block copies its slice, so later writes that reuse the ring leave the
                    // queued data unchanged.
                    DataBlock b = new DataBlock(ringBuffer, BLOCK_SIZE * i, BLOCK_SIZE);
                    blockList.add(b);//按块添加数据
                }
            }

            System.arraycopy(buf, ringLeft, ringBuffer, 0, extraLen);
            writePos = extraLen;
        }
    }
}

protected void clearBlockList(ArrayList<DataBlock> blockList) {
    Log.i("IPTAG", "clearDataBlockList... ");

    int size = blockList.size();

    for (int i = 0; i < size; i++) {
        DataBlock b = blockList.get(i);
        b.data = null;
    }

    blockList.clear();
}

/**
 * Owns a private copy of size bytes taken from offset; length is set to size even when data is
 * null and nothing is copied.
 */
protected class DataBlock {

    public DataBlock(byte[] data, int offset, int size) {

        this.data = new byte[size];
        if (this.data != null && data != null) {
            System.arraycopy(data, offset, this.data, 0, size);
        }
        this.length = size;
    }

    public byte[] data;
    public int length;
}

class StreamThread extends Thread {

    @Override
    public void run() {

        while (running) {

            long nowTime;
            if (sentCount == 0) {
                startTime = System.currentTimeMillis();
            }
            nowTime = System.currentTimeMillis();
            DataBlock b = null;
            // Only the removal runs under the lock. The send happens outside it, so write is not
            // held up by network I/O.
            synchronized (lock) {
                if (!blockList.isEmpty()) {//列表不为空,循环提取数据块
                    b = blockList.get(0);
                    blockList.remove(0);
                }
            }
            if (b != null) {//发送数据块
                sendPacket(b.data, 0, b.length);
                sentCount++;
                b.data = null;
            }
            try {
                // At most one block is sent per pass, so the send rate is bounded by this sleep
                // plus the send time.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
}
