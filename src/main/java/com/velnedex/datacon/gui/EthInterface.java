/*
 * Connects to the device over TCP and moves text lines between the socket and the shared
 * DeviceInterface queues through two polling threads. connect() tries the socket up to three
 * times, then builds the reader and writer and unpauses them before starting them. The reader
 * splits incoming bytes into lines and puts each one on inQ or in a diagnostics text area. The
 * writer drains outQ to the socket. Both threads apply the keep-alive interval, and on any error
 * either thread starts DataconUI.disconnect() on a new thread. disconnect() pauses and interrupts
 * both threads, closes the streams and clears both queues; the byte methods use the streams
 * directly.
 */
package com.velnedex.datacon.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EthInterface extends DeviceInterface {
    private static final Logger logger = LogManager.getLogger(EthInterface.class);
    private InetAddress ipAddress;
    private int ipPort;
    private Socket socket;

    /**
     * Polls the input stream every 10 ms rather than blocking in read(), so the keep-alive timers
     * are checked even when no data arrives, and interrupt() stops it at the next sleep.
     */
    public static class EthernetReader extends Thread {
        InputStream in;
        /**
         * Volatile because pause() is called from other threads while run() loops.
         */
        volatile boolean pauseOn;
        /**
         * When set, lines starting with ">COM" go here instead of to inQ.
         */
        private JTextArea textArea;

        public EthernetReader(InputStream in) {
            this.in = in;
            this.pauseOn = false;
        }

        public void pause(boolean on) {
            this.pauseOn = on;
        }

        public void setDiag(JTextArea textArea) {
            this.textArea = textArea;
        }

        /**
         * With a keep-alive interval of 10000 ms, 10 s of silence queues one return for the
         * writer, and 100 s of silence throws and triggers a disconnect. Any received byte resets
         * both timers.
         */
        public void run() {
            byte buffer[] = new byte[1024];
            int c;
            int len = 0;
            String s;
            long trecv;
            boolean sent;

            try {
                trecv = System.currentTimeMillis();
                sent = false;
                for (;;) {
                    //
                    // reset transmit and receive timers
                    //
                    if (pauseOn) {
                        // While paused the timers are held at the current time, so a long pause
                        // cannot cause a timeout as soon as it ends.
                        trecv = System.currentTimeMillis();
                        sent = false;
                    }
                    //
                    // check if keep alive interval is active
                    //
                    if (DeviceInterface.keepAliveInterval > 0) {
                        //
                        // if no data has been received in 10 * the keep alive interval
                        // throw an exception
                        //
                        if ((System.currentTimeMillis() > (trecv + 10 * DeviceInterface.keepAliveInterval))) {
                            throw new Exception("Ethernet port timed out");
                        } else
                        //
                        // if no data has been received in the keep alive interval
                        // send return to process queue
                        //
                        if (!sent && (System.currentTimeMillis() > (trecv + DeviceInterface.keepAliveInterval))) {
                            DeviceInterface.outQ.add("\r");
                            // sent limits this to one return per quiet period until data arrives
                            // again.
                            sent = true;
                        }
                    }
                    //
                    // don't process data if process is paused
                    //
                    if (!pauseOn && (in.available() != 0)) {
                        trecv = System.currentTimeMillis();
                        sent = false;
                        c = in.read();
                        // A CR or LF ends a line, and so does a full 1024-byte buffer.
                        if ((c != '\n') && (c != '\r') && (len < 1024)) {
                            //  build receive string
                            buffer[len++] = (byte) c;
                            continue;
                        }
                        //
                        // ignore return if buffer is empty
                        //
                        if (len == 0) {
                            continue;
                        }
                        s = new String(buffer, 0, len);
                        if ((this.textArea != null) && s.startsWith(">COM")) {
                            //
                            // send data to diagnostics window
                            //
                            this.textArea.append(s + "\n");
                            //  auto scroll to bottom
                            if (this.textArea.getLineCount() > 0) {
                                // Moves the caret to the start of the last line so the area
                                // scrolls to the newest output.
                                this.textArea.setCaretPosition(this.textArea.getLineStartOffset(this.textArea.getLineCount() - 1));
                            }
                        } else {
                            //
                            // enque receive string
                            //
                            DeviceInterface.inQ.add(s);
                        }
                        len = 0;
                        continue;
                    }
                    sleep(10);
                }
            } catch (InterruptedException ie) {
                logger.trace("Interrupted EthernetReader ... Terminating");
            } catch (Exception e) {
                logger.trace(e);
                // The disconnect runs on its own thread, because DataconUI.disconnect() may
                // interrupt and wait on this very thread.
                new Thread(() -> DataconUI.disconnect()).start();
            }
        }
    }

    /**
     * Sends at most one queued string every 10 ms and keeps the socket active by queueing a return
     * once the keep-alive interval passes with nothing sent.
     */
    public static class EthernetWriter extends Thread {
        OutputStream out;
        boolean pauseOn;

        public EthernetWriter(OutputStream out) {
            this.out = out;
            this.pauseOn = false;
        }

        public void pause(boolean on) {
            this.pauseOn = on;
        }

        public void run() {
            long txmit;

            try {
                txmit = System.currentTimeMillis();
                for (;;) {
                    // While paused nothing is sent and the idle timer is held, but outQ keeps
                    // whatever is queued until the pause ends.
                    if (pauseOn) {
                        //
                        // reset transmit timer
                        //
                        txmit = System.currentTimeMillis();

                    } else if (!DeviceInterface.outQ.isEmpty()) {
                        //
                        // send out data, if any
                        //
                        String s = DeviceInterface.outQ.remove();
                        out.write(s.getBytes());
                        //
                        // reset transmit timer
                        //
                        txmit = System.currentTimeMillis();

                    } else if ((DeviceInterface.keepAliveInterval > 0) && (System.currentTimeMillis() > txmit + DeviceInterface.keepAliveInterval)) {
                        //
                        // send out data if an interval has elapsed (to keep socket alive)
                        //
                        DeviceInterface.outQ.add("\r");

                    }
                    sleep(10);
                }
            } catch (InterruptedException ie) {
                logger.trace("Interrupted EthernetWriter ... Terminating");
            } catch (Exception e) {
                logger.trace(e);
                new Thread(() -> DataconUI.disconnect()).start();
            }
        }
    }

    private EthernetReader reader;
    private EthernetWriter writer;
    private InputStream in;
    private OutputStream out;

    /**
     * Creates the interface with empty queues and the default IP port.
     */
    public EthInterface() {
        // The queues are static fields of DeviceInterface, so creating an interface replaces any
        // queues the previous one used.
        inQ = new ConcurrentLinkedQueue<String>();
        outQ = new ConcurrentLinkedQueue<String>();
        socket = null;
        ipPort = 49771;
    }

    public void setIpAddress(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIpPort(int ipPort) {
        this.ipPort = ipPort;
        logger.trace("ipPort " + ipPort);
    }

    /**
     * Each of the three tries waits up to the inherited timeout; a failed socket is closed and
     * nulled, so a null socket after the loop means every try failed.
     */
    void connect() throws Exception {
        //
        // connect to socket address
        //
        int i;

        for (i = 0; i < 3; ++i) {
            logger.trace("start ethernet connect attempt " + i);
            try {
                SocketAddress sockaddr = new InetSocketAddress(ipAddress, ipPort);
                socket = new Socket();
                socket.connect(sockaddr, timeout);
            } catch (Exception e) {
                logger.trace(e);
                try {
                    socket.close();
                } catch (Exception e1) {
                }
                socket = null;
                continue;
            }
            break;
        }
        if (socket == null) {
            throw new Exception("Unable to connect to device: " + ipAddress.getHostAddress() + " : " + ipPort);
        }
        in = socket.getInputStream();
        out = socket.getOutputStream();
        //
        // create socket reader and writer threads
        //
        reader = new EthernetReader(in);
        writer = new EthernetWriter(out);
        //
        // set pause to false -- enables queues
        //
        pause(false);
        //
        // start r/w threads
        //
        reader.start();
        writer.start();
        logger.trace("end ethernet connect");
    }

    /**
     * Closes the socket and stops the reader and writer threads.
     *
     */
    public void disconnect() {
        // The status bar message in finally is shown even when there was no socket and nothing was
        // closed.
        try {
            if (socket == null) return;
            logger.trace("start disconnect");
            //
            // pause threads
            //
            pause(true);
            //
            // kill reader/writer threads
            //
            reader.interrupt();
            writer.interrupt();
            try {
                //
                // close streams and socket
                //
                out.close();
                in.close();
                socket.close();
            } catch (Exception e) {
                logger.trace("Can't disconnect from IP port", e);
            }
            socket = null;
            //
            // zero the queues
            //
            inQ.clear();
            // Clearing both queues keeps stale lines from reaching a later connection.
            outQ.clear();
            logger.trace("end disconnect");
        } finally {
            StatusBar.set(1, "Ethernet port has disconnected");
        }
    }

    /**
     * Pause stops the reader and writer threads from processing data.
     *
     * @param on true to pause, false to resume
     */
    public void pause(boolean on) {
        // Needs connect() to have created reader and writer first.
        reader.pause(on);
        writer.pause(on);
    }

    public void setDiag(JTextArea textArea) {
        // Ignored before connect() has created the reader.
        if (reader != null) reader.setDiag(textArea);
    }

    /**
     * Reads straight from the socket stream and returns -1 on an I/O error, the same value as end
     * of stream. These direct methods share the stream with the reader thread, so they only see
     * all the data while the threads are paused.
     */
    public int inByte() {
        int b;

        try {
            b = in.read();
        } catch (IOException e) {
            logger.trace("Can't read byte", e);
            b = -1;
        }
        return b;
    }

    public void outByte(int b) {
        try {
            out.write(b);
        } catch (IOException e) {
            logger.trace("Can't write byte", e);
        }
    }

    public void outBuf(byte[] b, int n) {
        try {
            out.write(b, 0, n);
        } catch (IOException e) {
            logger.trace("Can't write byte buffer", e);
        }
    }
}
