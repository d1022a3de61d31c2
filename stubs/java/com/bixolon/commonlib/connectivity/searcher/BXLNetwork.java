/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: the network
 * printer search. It probes the printer port on the hosts that the setting bxl.network.hosts
 * names (comma separated; default this machine, 127.0.0.1) and returns those that answer.
 */
package com.bixolon.commonlib.connectivity.searcher;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.Set;

public class BXLNetwork {

    /** The raw printing port that the app connects to. */
    public static final int PRINTER_PORT = 9100;

    private static int sTries = 1;
    private static int sTimeoutMs = 1000;

    /** Each host is tried up to tries times, waiting up to timeoutSeconds for each answer. */
    public static void setWifiSearchOption(int tries, float timeoutSeconds) {
        sTries = Math.max(1, tries);
        sTimeoutMs = Math.max(1, (int) (timeoutSeconds * 1000));
    }

    /**
     * The addresses (strings) of the hosts whose printer port answers. The stand-in has one way of
     * searching, so mode is not used.
     */
    public static Set getNetworkPrinters(Context context, int mode) {
        Set<String> printers = new LinkedHashSet<String>();
        for (String host : System.getProperty("bxl.network.hosts", "127.0.0.1").split(",")) {
            host = host.trim();
            for (int i = 0; i < sTries && !host.isEmpty(); i++) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, PRINTER_PORT), sTimeoutMs);
                    printers.add(host);
                    break;
                } catch (IOException e) {
                    // no answer this time
                }
            }
        }
        return printers;
    }
}
