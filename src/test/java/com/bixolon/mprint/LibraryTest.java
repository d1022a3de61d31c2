package com.bixolon.mprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.mprint.utility.BXLUtility;
import com.bixolon.mprint.utility.FTPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void ftpDownloadsNamedFileFromItsServer() throws Exception {
        FakeFtpServer server = new FakeFtpServer();
        // Port 0 lets the fake server take any free port. The real port is read back after start
        // and handed on through ftp.port.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("printer", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/android/apks"));
        // The APK name is stored in lower case, while the download below asks for it in upper
        // case.
        files.add(new FileEntry("/android/apks/mprint-2.0.apk", "apk bytes"));
        files.add(new FileEntry("/fonts/font.bin", "font bytes"));
        server.setFileSystem(files);
        server.start();
        // The downloader finds the server, port and account through these system properties, so
        // they must be set before any FTPUtils call.
        System.setProperty("ftp.server", "127.0.0.1");
        System.setProperty("ftp.port", Integer.toString(server.getServerControlPort()));
        System.setProperty("ftp.user", "printer");          // the account is a setting
        System.setProperty("ftp.password", "secret");
        try {
            // The one-argument form finds the APK by a name that differs only in case and returns
            // a file named as stored. A version that is not on the server gives null.
            assertEquals("mprint-2.0.apk", new FTPUtils().DownloadContents("MPRINT-2.0.apk").getName());
            assertNull(new FTPUtils().DownloadContents("mprint-3.0.apk"));

            // With a directory given, the result is a stream of the file's contents, closed here
            // by try-with-resources.
            try (InputStream in = new FTPUtils().DownloadContents("font.bin", "/fonts")) {
                assertEquals("font bytes", new String(in.readAllBytes()));
            }
            assertNull(new FTPUtils().DownloadContents("other.bin", "/fonts"));
        } finally {
            // The properties are cleared in finally so that later tests do not reach a server that
            // has been stopped.
            System.clearProperty("ftp.server");
            System.clearProperty("ftp.port");
            System.clearProperty("ftp.user");
            System.clearProperty("ftp.password");
            server.stop();
        }
    }

    @Test
    public void hexTextTakesBytesAbove7F() {
        // 0x80 and 0xFF are negative as Java bytes, so the parse must not reject values past 0x7F.
        assertArrayEquals(new byte[]{0x1B, (byte) 0x80, (byte) 0xFF}, BXLUtility.stringToBytes("1B 80 FF"));
    }

    @Test
    public void parserPassesStatusAndDataToCallback() {
        Robolectric.buildActivity(MainActivity.class).setup();   // loads the native library
        List<String> events = new ArrayList<>();
        BXLParser parser = new BXLParser(1);
        // With ASB mode on, the parser treats the leading four bytes of received data as status
        // and the rest as printer data.
        parser.SetAsbMode(true);
        byte[] status = {0x10, 0x00, 0x00, 0x0F};
        byte[] received = {0x10, 0x00, 0x00, 0x0F, 'O', 'K'};
        // This call comes before any callback is registered, so the parser must handle data that
        // it has nobody to hand to.
        parser.DataParser(received, received.length);
        assertEquals(0, events.size());   // nothing is passed on without a callback

        parser.RegisterCallback(new BXLParser.CallBackFunc() {
            public void onPrinterAsbCB(int type, byte[] data, int len) {
                assertArrayEquals(status, data);
                events.add("status " + len);
            }

            public void onPrinterDataCB(int type, byte[] data, int len) {
                events.add("data " + new String(data, 0, len));
            }

            public void onSmartCardDataCB(int type, byte[] data, int len) {
            }

            public void onPrinterPowerStatusCB(int type, byte[] data, int len) {
            }

            public void onReceiveBgateAlarmCB(int type, int port, int portType, int alarm) {
            }

            public void onReceiveBgatePnPCB(int type, int port, byte[] data) {
            }
        });
        // Once a callback is registered, the same six bytes split into a 4-byte status call,
        // checked against status, and a data call carrying OK.
        parser.DataParser(received, received.length);
        assertEquals(List.of("status 4", "data OK"), events);

        // With ASB mode off no status is split off, so all six bytes, the status bytes included,
        // arrive as data.
        parser.SetAsbMode(false);
        events.clear();
        parser.DataParser(received, received.length);
        assertEquals(List.of("data " + new String(received)), events);
    }

    @Test
    public void bluetoothLeLinkReadsThePrinterModel() throws Exception {
        // Starts the app as a POS printer user, since openPrinter below needs this activity as its
        // context.
        MainActivity main = Jobs.startApp(Jobs.POS);
        StandInPrinter printer = new StandInPrinter("SPP-R310", null);
        PipedInputStream printerInput = new PipedInputStream();
        PipedOutputStream written = new PipedOutputStream(printerInput);
        // the printer's service: what the app writes reaches the printer, its replies are notified
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                try {
                    written.write(value);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                // The value is still stored after the copy, so the characteristic keeps its usual
                // behaviour.
                return super.setValue(value);
            }
        };
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // This is the standard client characteristic configuration descriptor, which a client
        // writes to turn notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        // The shadow adapter hands back a device for this fixed address without any radio.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("74:F0:7D:00:00:01");
        // The interceptor runs when the app opens a GATT connection. It exposes the service and
        // starts the printer serving its pipe. Only after that does it report the link as
        // connected, so both are ready before the app acts on the connection.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            printer.serveInBackground(printerInput, new OutputStream() {
                @Override
                public void write(int b) {
                    // Single bytes go through the array form, so each reply becomes exactly one
                    // notification.
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    byte[] value = Arrays.copyOfRange(b, off, off + len);
                    notify.setValue(value);
                    // Each chunk the printer writes is set on the notify characteristic and
                    // delivered to the app's GATT callback as a change, as an LE notification
                    // would be.
                    shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
                }
            });
            shadowOf(gatt).notifyConnection(device.getAddress());
        });

        // Opens the link on interface 3 with the device's address. openPrinter must return 0 here,
        // and the model below is read over this link.
        assertEquals(0, MainActivity.mBixolonPrinter.openPrinter(main, 3, device.getAddress()));
        assertEquals("SPP-R310", MainActivity.mServiceManager.getPrinterModel());
        assertEquals(ConnectivityManager.STATE_CONNECTED, MainActivity.mBixolonPrinter.isConnected());
        // The link is closed here so that it does not stay open into later tests.
        MainActivity.mBixolonPrinter.closePrinter();
    }
}
