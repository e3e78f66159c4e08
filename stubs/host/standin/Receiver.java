/*
 * The constructor binds the control server, the video socket (port 0 picks a free one) and the
 * shared audio port, then starts daemon threads. One thread accepts senders, reading each link to
 * its end before it accepts the next. Each UDP socket has its own thread feeding a counter and a
 * queue. The public queues and fields are written by those threads and read by tests. close frees
 * every socket.
 */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

/**
 * Stand-in for the receiver (a TV), a plain Java program. It serves the TCP control port (each
 * frame a 4-byte big-endian length, then the payload), answers the sender's 0x99 handshake with a
 * 0x99 frame naming its UDP video port at frame offsets 8..11, prints each frame it gets (for the
 * host-info frame the width and height), and counts the UDP packets on its video port and on the
 * audio port 39999. announce() adds the mDNS service, answerSearch() the answers to SearchDevice
 * on 224.0.1.2:50000. Commands on stdin send frames: cancel, audio on, audio off, reset
 * RESOLUTION, stopvideo.
 *
 * Run: java -cp CLASSPATH standin.Receiver ADDRESS [CONTROL_PORT [VIDEO_PORT [NAME]]]
 */
public class Receiver {
    public static final int AUDIO_PORT = 39999;
    /** Frames from the sender: the command byte, 0x30 for host-info, -1 when the link closes. */
    public final BlockingQueue<Integer> frames = new LinkedBlockingQueue<Integer>();
    public final AtomicInteger videoPackets = new AtomicInteger();
    public final AtomicInteger audioPackets = new AtomicInteger();
    /** The latest UDP packets, header included; the oldest stay when they fill up. */
    public final BlockingQueue<byte[]> videoData = new ArrayBlockingQueue<byte[]>(4096);
    public final BlockingQueue<byte[]> audioData = new ArrayBlockingQueue<byte[]>(4096);
    public volatile int width;
    public volatile int height;
    public final int controlPort;
    public final int videoPort;
    private final String name;
    private final InetAddress address;
    private final ServerSocket server;
    private final DatagramSocket video;
    private final DatagramSocket audio;
    private volatile Socket client;
    private JmDNS jmdns;
    private MulticastSocket search;

    public Receiver(String name, InetAddress address, int controlPort, int videoPort) throws IOException {
        this.name = name;
        this.address = address;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, controlPort));
        this.controlPort = server.getLocalPort();
        video = new DatagramSocket(videoPort, address);
        this.videoPort = video.getLocalPort();
        audio = new DatagramSocket(null);
        audio.setReuseAddress(true);
        audio.bind(new InetSocketAddress(AUDIO_PORT));
        daemon(new Runnable() {
            public void run() {
                serve();
            }
        });
        count(video, videoPackets, videoData);
        count(audio, audioPackets, audioData);
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void count(final DatagramSocket socket, final AtomicInteger counter, final BlockingQueue<byte[]> data) {
        daemon(new Runnable() {
            public void run() {
                byte[] buf = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        socket.receive(packet);
                        counter.incrementAndGet();
                        data.offer(Arrays.copyOf(buf, packet.getLength()));
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    private void serve() {
        try {
            while (true) {
                Socket socket = server.accept();
                client = socket;
                System.out.println("sender connected from " + socket.getInetAddress().getHostAddress());
                read(socket);
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length < 1 || length > 4096) {
                    break;
                }
                byte[] payload = new byte[length];
                in.readFully(payload);
                int command = payload[0] & 0xff;
                if (command == 0x30 && length >= 9) {
                    width = le(payload, 1);
                    height = le(payload, 5);
                    System.out.println("host-info " + width + "x" + height);
                } else {
                    System.out.println("frame 0x" + Integer.toHexString(command));
                }
                if (command == 0x99) {
                    byte[] answer = new byte[17];
                    answer[0] = (byte) 0x99;
                    answer[4] = (byte) (videoPort >> 24);
                    answer[5] = (byte) (videoPort >> 16);
                    answer[6] = (byte) (videoPort >> 8);
                    answer[7] = (byte) videoPort;
                    send(answer);
                }
                frames.add(command);
            }
        } catch (IOException e) {
            // the sender closed the link
        }
        System.out.println("link closed");
        frames.add(-1);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    /** Sends one frame with this payload, behind its length. */
    public synchronized void send(byte[] payload) throws IOException {
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /** Sends a 17-byte command frame; arg goes in the byte after the command (0x20's resolution). */
    public void command(int command, int arg) throws IOException {
        byte[] payload = new byte[17];
        payload[0] = (byte) command;
        payload[1] = (byte) arg;
        send(payload);
    }

    /** The next frame from the sender, or null after the timeout. */
    public Integer nextFrame(long timeoutMs) throws InterruptedException {
        return frames.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Announces the service by mDNS, once it is announced. */
    public void announce() throws IOException {
        jmdns = JmDNS.create(address, name);
        ServiceInfo service = ServiceInfo.create("_eshow._tcp.local.", name, controlPort, "receiver");
        jmdns.registerService(service);
        ((ServiceInfoImpl) service).waitForAnnounced(10000);
        System.out.println("announced " + name + " on " + address.getHostAddress());
    }

    /** Answers SearchDevice on 224.0.1.2:50000 with SearchDeviceAck. */
    public void answerSearch() throws IOException {
        search = new MulticastSocket(50000);
        final InetAddress group = InetAddress.getByName("224.0.1.2");
        search.joinGroup(group);
        daemon(new Runnable() {
            public void run() {
                byte[] buf = new byte[1024];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        search.receive(packet);
                        String message = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                        if (message.contains("\"SearchDevice\"")) {
                            byte[] ack = ("{\"MsgName\":\"SearchDeviceAck\",\"Wifi_SSID\":\"" + name
                                    + "\",\"Wired_IpAddr\":\"" + address.getHostAddress() + "\"}").getBytes(StandardCharsets.UTF_8);
                            search.send(new DatagramPacket(ack, ack.length, group, 50000));
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    public void close() throws IOException {
        if (jmdns != null) {
            jmdns.close();
        }
        if (search != null) {
            search.close();
        }
        server.close();
        video.close();
        audio.close();
        if (client != null) {
            client.close();
        }
    }

    public static void main(String[] args) throws Exception {
        InetAddress address = InetAddress.getByName(args[0]);
        int controlPort = args.length > 1 ? Integer.parseInt(args[1]) : 10000;
        int videoPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        final Receiver receiver = new Receiver(args.length > 3 ? args[3] : "Receiver", address, controlPort, videoPort);
        receiver.announce();
        receiver.answerSearch();
        System.out.println("control port " + receiver.controlPort + ", video port " + receiver.videoPort);
        daemon(new Runnable() {
            public void run() {
                int shown = -1;
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    int packets = receiver.videoPackets.get() + receiver.audioPackets.get();
                    if (packets != shown) {
                        shown = packets;
                        System.out.println("video packets " + receiver.videoPackets.get() + ", audio packets " + receiver.audioPackets.get());
                    }
                }
            }
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (line.trim().equals("cancel")) {
                    receiver.command(0x14, 0);
                } else if (line.trim().equals("audio on")) {
                    receiver.command(0x15, 0);
                } else if (line.trim().equals("audio off")) {
                    receiver.command(0x16, 0);
                } else if (words[0].equals("reset") && words.length == 2) {
                    receiver.command(0x20, Integer.parseInt(words[1]));
                } else if (line.trim().equals("stopvideo")) {
                    receiver.command(0x77, 0);
                } else if (!line.trim().isEmpty()) {
                    System.out.println("commands: cancel, audio on, audio off, reset 5|6|7, stopvideo");
                }
            } catch (IOException | NullPointerException e) {
                System.out.println("no sender connected");
            }
        }
        receiver.close();
    }
}
