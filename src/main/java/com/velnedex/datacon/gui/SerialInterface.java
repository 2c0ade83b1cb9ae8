/*
 * Drives a jssc serial port: connect opens and configures it from the setter values, then starts a
 * reader thread and a writer thread that share the static port with the queues and settings the
 * nested classes use. The reader gathers incoming bytes into lines for inQ, or for a diagnostic
 * text area when a line starts with ">COM"; the writer sends each string taken from outQ. Both
 * queue a carriage-return keep-alive after silence. Any non-interrupt exception in either thread
 * starts DataconUI.disconnect on a new thread. disconnect interrupts both threads, closes the port
 * and empties the queues.
 */
package com.velnedex.datacon.gui;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;

import jssc.SerialPort;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialInterface extends DeviceInterface {
    private static final Logger logger = LogManager.getLogger(SerialInterface.class);

    private String portName;
    private int baudRate;
    private int dataBits;
    private int stopBits;
    private int parity;
    /**
     * Static so the static nested reader and writer can use it; null whenever no port is open.
     */
    private static SerialPort serialPort;
    private SerialReader reader;
    private SerialWriter writer;

    public SerialInterface() {
        inQ = new ConcurrentLinkedQueue<>();
        outQ = new ConcurrentLinkedQueue<>();

        // Used when a setter is not called before connect.
        portName = "COM4";
        baudRate = 9600;
        dataBits = 8;
        stopBits = 1;
        parity = 0;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    // -------------------------------------------------------------------------
    void connect() throws Exception {
        logger.trace("start serial connect to " + portName);

        // try to open port
        try {
            // Opens, then turns flow control off, then sets line parameters; any failure closes
            // the port and throws a message naming it, with the cause only traced.
            serialPort = new SerialPort(portName);
            serialPort.openPort();
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            serialPort.setParams(baudRate, dataBits, stopBits, parity);
        } catch (Exception e) {
            logger.trace(e);
            try {
                serialPort.closePort();
            } catch (Exception e1) {
            } // might not even open
            serialPort = null;
            throw new Exception("Unable to connect to device: " + portName);
        }

        // start reader and writer threads
        reader = new SerialReader();
        writer = new SerialWriter();
        reader.start();
        writer.start();
        logger.trace("end serial connect");
    }

    // -------------------------------------------------------------------------
    public void disconnect() {
        try {
            // Null after a failed connect or an earlier disconnect, so repeat calls return here;
            // the finally block still posts the status message.
            if (serialPort == null)
                return;
            logger.trace("start disconnect");
            // Both loops sleep, and the resulting InterruptedException ends each run without
            // calling DataconUI.disconnect.
            reader.interrupt();
            writer.interrupt();
            if (serialPort != null) {
                try {
                    serialPort.closePort();
                } catch (Exception e) {
                    logger.trace("can't disconnect serial", e);
                }
                serialPort = null;
                inQ.clear();
                outQ.clear();
            }
        } finally {
            StatusBar.set(1, "Serial port has disconnected");
        }
    }

    // -------------------------------------------------------------------------
    public void pause(boolean on) {
        // Needs a prior successful connect, which creates reader and writer.
        reader.pause(on);
        writer.pause(on);
    }

    // -------------------------------------------------------------------------
    public void setDiag(JTextArea textArea) {
        // Passing null sends ">COM" lines back to inQ.
        reader.setDiag(textArea);

    }

    // -------------------------------------------------------------------------
    // Data movers

    // read the next byte in from the serial input (blocked)
    public int inByte() {
        int b[];
        try {
            // readIntArray(1) waits for one byte; on any error this returns -1.
            b = serialPort.readIntArray(1);
        } catch (Exception e) {
            logger.trace("Can't read byte", e);
            b = new int[] { -1 };
        }
        return b[0];
    }

    // write a byte out to the serial port (blocked)
    public void outByte(int b) {
        try {
            serialPort.writeInt(b);
        } catch (Exception e) {
            logger.trace("Can't write byte", e);
        }
    }

    // write a buffer out to the serial port (blocked)
    public void outBuf(byte[] b, int n) {
        try {
            // Sends the first n bytes of b; an n beyond b.length pads with zero bytes, per
            // Arrays.copyOfRange.
            serialPort.writeBytes(Arrays.copyOfRange(b, 0, n));
        } catch (Exception e) {
            logger.trace("Can't write byte buffer", e);
        }
    }

    // -------------------------------------------------------------------------
    public static class SerialReader extends Thread {
        volatile boolean pauseOn = false;
        private JTextArea textArea = null;

        public void pause(boolean on) {
            pauseOn = on;
        }

        public void setDiag(JTextArea textArea) {
            this.textArea = textArea;
        }

        public void run() {
            final int maxLine = 4095;
            // Holds up to 4096 bytes of one line; a byte arriving while the buffer is full makes
            // the held bytes a line and is itself not kept.
            byte[] buffer = new byte[maxLine + 1];
            int len = 0;

            try {
                long trecv = System.currentTimeMillis();
                boolean sent = false;
                while (true) {
                    if (pauseOn) {
                        // While paused the silence clock keeps restarting, so a pause never counts
                        // toward a keep-alive or the time-out.
                        trecv = System.currentTimeMillis();
                        sent = false;
                    }

                    // test for time-out and send keep alive, if its time
                    if (keepAliveInterval > 0) {
                        // Times are in ms: with a keepAliveInterval of 10000, one "\r" is queued
                        // after 10 s without input and the port counts as dead after 100 s; sent
                        // limits it to one per quiet spell.
                        if (System.currentTimeMillis() > (trecv + 10 * keepAliveInterval))
                            throw new Exception("Serial port timed out");
                        if (!sent && System.currentTimeMillis() > trecv + keepAliveInterval) {
                            outQ.add("\r");
                            sent = true;
                        }
                    }

                    if (pauseOn || serialPort.getInputBufferBytesCount() == 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    trecv = System.currentTimeMillis();
                    sent = false;
                    // Any received byte resets the silence clock; a readBytes time-out exception
                    // ends the reader through the generic catch.
                    byte[] c = serialPort.readBytes(1, timeout);
                    if (c[0] != '\n' && c[0] != '\r' && len <= maxLine) {
                        buffer[len++] = c[0];
                        continue;
                    }
                    // CR and LF each end a line, so a CRLF pair leaves an empty line to skip.
                    if (len == 0)
                        continue; // skip blank lines

                    // convert to String and add to inQ
                    String s = new String(buffer, 0, len);
                    // With a diag area set, ">COM" lines appear there and stay out of inQ.
                    if (textArea != null && s.startsWith(">COM")) {
                        textArea.append(s + "\n");
                        textArea.setCaretPosition(textArea.getDocument().getLength());
                    } else
                        inQ.add(s);
                    len = 0; // reset the buffer
                }
            } catch (InterruptedException e) {
                logger.trace("Interrupted SerialReader ... Terminating");
            } catch (Exception e) {
                logger.trace(e);
                (new Thread(() -> {
                    DataconUI.disconnect();
                })).start();
            }
        }
    }

    // -------------------------------------------------------------------------
    public static class SerialWriter extends Thread {
        boolean pauseOn = false;

        public void pause(boolean on) {
            pauseOn = on;
        }

        public void run() {
            try {
                long txmit = System.currentTimeMillis();

                while (true) {
                    // While paused nothing is sent and the keep-alive clock restarts.
                    if (pauseOn)
                        txmit = System.currentTimeMillis();
                    else if (!outQ.isEmpty()) {
                        // At most one queued string goes out per 10 ms pass, and txmit marks the
                        // write.
                        String s = outQ.remove();
                        serialPort.writeBytes(s.getBytes());
                        txmit = System.currentTimeMillis();
                    } else if (keepAliveInterval > 0 && System.currentTimeMillis() > txmit + keepAliveInterval) {
                        // Send empty line to keep connection alive
                        outQ.add("\r");
                    }
                    // A keep-alive queued above goes out on the next pass, which resets txmit; an
                    // interrupt here ends the writer.
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                logger.trace("Interrupted SerialWriter ... Terminating");
            } catch (Exception e) {
                logger.trace(e);
                StatusBar.set(1, "Serial port has disconnected");
                (new Thread(() -> {
                    DataconUI.disconnect();
                })).start();
            }
        }
    }
}
