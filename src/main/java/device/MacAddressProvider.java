/*
 * Reads a MAC address as lowercase hex bytes joined by colons. It takes the first network
 * interface that reports a non-empty hardware address, and it falls back to a fixed address when
 * listing fails or no interface has one. One shared instance serves all callers.
 */
package device;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class MacAddressProvider {
    private static final MacAddressProvider instance = new MacAddressProvider();

    public static MacAddressProvider getInstance() {
        return instance;
    }

    /**
     * The first hardware address found on a network interface, as aa:bb:cc:dd:ee:ff, or
     * 02:00:00:00:00:00 when none can be read.
     */
    public String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // An interface with a null or empty hardware address is skipped, and the search
                // goes on to the next one.
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    // The separator goes before every byte but the first, and %02x prints a
                    // negative byte such as -1 as ff, so six bytes give 17 characters.
                    builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}
