/*
 * Stand-in for the host's USB stack under Robolectric, whose own shadow of UsbDeviceConnection
 * sends every bulk transfer out, IN ones included: a claimed interface is linked to the attached
 * stand-in printer, bulk OUT transfers reach it and bulk IN transfers read its replies.
 * Registered in robolectric.properties.
 */
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

@Implements(UsbDeviceConnection.class)
public class ShadowUsbPrinterConnection {

    private static StandInPrinter sPrinter;
    private PipedOutputStream mToPrinter;
    private PipedInputStream mFromPrinter;

    /** The printer that the interfaces claimed from now on are linked to. */
    public static void attach(StandInPrinter printer) {
        sPrinter = printer;
    }

    @Resetter
    public static void reset() {
        sPrinter = null;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        if (sPrinter == null) return false;
        try {
            PipedInputStream printerIn = new PipedInputStream();
            mToPrinter = new PipedOutputStream(printerIn);
            mFromPrinter = new PipedInputStream();
            sPrinter.serveInBackground(printerIn, new PipedOutputStream(mFromPrinter));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        try {
            if (mToPrinter != null) mToPrinter.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                mToPrinter.write(buffer, offset, length);
                mToPrinter.flush();
                return length;
            }
            int available = Math.min(length, mFromPrinter.available());
            return available > 0 ? mFromPrinter.read(buffer, offset, available) : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
