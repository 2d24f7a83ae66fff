package com.onegravity.sudoku.cloudsync.sync;

import android.os.SystemClock;

import com.app.shared.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides the current time as determined from NTP servers, independent of the device clock
 * set by the user.
 */
public final class NtpClock {

    /**
     * syncInProgress stops overlapping syncs. Once lastSyncSucceeded is true, sync() does nothing.
     */
    static AtomicBoolean syncInProgress = new AtomicBoolean(false);
    static AtomicBoolean lastSyncSucceeded = new AtomicBoolean(false);

    static long ntpTimeAtResponse; // estimated NTP time at the moment the response was received
    static long lastSyncElapsed; // client elapsedRealtime() when the response was received
    private static long roundTripDelay; // total delay estimated from clientAtTransmit -> receipt

    static final String[] NTP_SERVERS = {
        "0.pool.ntp.org",
        "1.pool.ntp.org",
        "2.pool.ntp.org",
        "3.pool.ntp.org",
    };

    /**
     * Difference between the device clock and the NTP time. It is subtracted from the device
     * time when getting the time.
     */
    static volatile long localTimeOffset;

    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");

    public static void sync() {
        // getAndSet claims the flag atomically. Either it is released right away here, or
        // NtpSyncRunnable releases it after the query.
        if (!syncInProgress.getAndSet(true)) {
            if (!lastSyncSucceeded.get()) {
                new Thread(new NtpSyncRunnable()).start();
            } else {
                syncInProgress.set(false);
            }
        }
    }

    /**
     * Returns the time computed from the NTP transaction.
     *
     * @return time value (ms since January 1, 1970 UTC)
     */
    public static long now() {
        // device time corrected by the offset to the NTP time
        return System.currentTimeMillis() - localTimeOffset;
    }

    /**
     * Sends an SNTP request to the given host and processes the response.
     *
     * @param host host name of the server.
     * @return true if transaction was successful.
     */
    static boolean querySntp(String host) {
        DatagramSocket socket = null;
        try {
            Logger.debug("CloudSync");
            socket = new DatagramSocket();
            socket.setSoTimeout(20000);
            InetAddress address = InetAddress.getByName(host);
            // 48 bytes is an NTP packet without extension fields. The response later overwrites
            // this same buffer.
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

            /**
             * See the packet format diagram in RFC 2030 for details
             */
            buffer[0] = 0x1B;

            /**
             * Remember the time we sent the request. T1
             */
            long requestTime = System.currentTimeMillis();
            // elapsedRealtime is monotonic and ignores wall-clock changes, so it measures the
            // exchange.
            long requestTicks = SystemClock.elapsedRealtime();

            // set the current time as NTP timestamp in the transmit timestamp (bytes 40-47)
            long seconds = requestTime / 1000;
            // For example, requestTime 1500 gives seconds 1 and milliseconds 500.
            long milliseconds = requestTime - seconds * 1000;
            seconds += 2208988800L; // 2208988800L is the difference between EPOCH (1.1.1970 00:00) and NTP time (01.01.1900 00:00 GMT)
            // Big-endian: the most significant byte goes first.
            buffer[40] = (byte) (seconds >> 24);
            buffer[41] = (byte) (seconds >> 16);
            buffer[42] = (byte) (seconds >> 8);
            buffer[43] = (byte) (seconds >> 0);
            // Milliseconds become a 32-bit binary fraction, e.g. (500 << 32) / 1000 = 0x80000000,
            // which is half a second.
            milliseconds = (milliseconds << 32) / 1000;
            buffer[44] = (byte) (milliseconds >> 24);
            buffer[45] = (byte) (milliseconds >> 16);
            buffer[46] = (byte) (milliseconds >> 8);

            /**
             * The lowest byte of the transmit timestamp is randomized
             */
            buffer[47] = (byte) (Math.random() * 0xff);

            // Send the request to the server
            socket.send(request);

            // Wait for the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);

            /**
             * Record the response time T4
             */
            long responseTicks = SystemClock.elapsedRealtime();
            // T4 is T1 plus monotonic elapsed time, so a wall-clock change during the exchange
            // does not skew it.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // extract the results, T1, T2 and T3
            long originateTime = readNtpTimeMillis(buffer, 24); // T1
            long receiveTime = readNtpTimeMillis(buffer, 32); // T2
            long transmitTime = readNtpTimeMillis(buffer, 40); // T3

            // ((T2-T1)+(T3-T4))/2 + T4 estimates server time at receipt. For example, T1=1000,
            // T2=1600, T3=1610, T4=1020 gives 595 + 1020 = 1615.
            ntpTimeAtResponse = (((receiveTime - originateTime) + (transmitTime - responseTime)) / 2) + responseTime;
            lastSyncElapsed = responseTicks;

            /**
             * Calculates the round-trip delay T(ABA) = (T4-T1) - (T3-T2)
             */
            roundTripDelay = responseTicks - requestTicks - (transmitTime - receiveTime);

            return true;
        }
        catch (Exception e) {
            // Any failure, including a receive timeout, returns false so RetryTask can try another
            // server.
            Logger.error("CloudSync");
        }
        finally {
            // The socket is closed on both success and failure.
            if (socket != null) {
                socket.close();
            }
        }

        return false;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        int a = buffer[offset];
        int b = buffer[offset + 1];
        int c = buffer[offset + 2];
        int d = buffer[offset + 3];

        // convert signed bytes to unsigned values
        if ((a & 0x80) == 0x80) {
            // Same as a & 0xFF, e.g. byte -1 becomes 255.
            a = (a & 0x7F) + 0x80;
        }
        if ((b & 0x80) == 0x80) {
            b = (b & 0x7F) + 0x80;
        }
        if ((c & 0x80) == 0x80) {
            c = (c & 0x7F) + 0x80;
        }
        if ((d & 0x80) == 0x80) {
            d = (d & 0x7F) + 0x80;
        }

        // The first byte is most significant. The result ranges from 0 to 2^32-1 and fits in a
        // long.
        return (((long) a) << 24) + (((long) b) << 16) + (((long) c) << 8) + d;
    }

    /**
     * Reads 8-byte NTP time starting from the given offset.
     *
     * @param buffer The buffer read from.
     * @param offset The offset in the buffer to read from.
     * @return ntp timestamp as a Unix timestamp (ms since January 1, 1970 UTC)
     */
    private static long readNtpTimeMillis(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        // The second word is a fraction in units of 2^-32 s. Times 1000 divided by 2^32 gives ms,
        // e.g. 0x80000000 gives 500.
        return (seconds - 2208988800L) * 1000 + (readUnsigned32(buffer, offset + 4) * 1000) / 0x100000000L;
    }

}
