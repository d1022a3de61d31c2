package com.bixolon.mprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bixolon.commonlib.parser.BXLParser;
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

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void ftpDownloadsNamedFileFromItsServer() throws Exception {
        FakeFtpServer server = new FakeFtpServer();
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/android/apks"));
        files.add(new FileEntry("/android/apks/mprint-2.0.apk", "apk bytes"));
        files.add(new FileEntry("/fonts/font.bin", "font bytes"));
        server.setFileSystem(files);
        server.start();
        System.setProperty("ftp.server", "127.0.0.1");
        System.setProperty("ftp.port", Integer.toString(server.getServerControlPort()));
        try {
            assertEquals("mprint-2.0.apk", new FTPUtils().DownloadContents("MPRINT-2.0.apk").getName());
            assertNull(new FTPUtils().DownloadContents("mprint-3.0.apk"));

            try (InputStream in = new FTPUtils().DownloadContents("font.bin", "/fonts")) {
                assertEquals("font bytes", new String(in.readAllBytes()));
            }
            assertNull(new FTPUtils().DownloadContents("other.bin", "/fonts"));
        } finally {
            System.clearProperty("ftp.server");
            System.clearProperty("ftp.port");
            server.stop();
        }
    }

    @Test
    public void parserPassesStatusAndDataToCallback() {
        Robolectric.buildActivity(MainActivity.class).setup();   // loads the native library
        List<String> events = new ArrayList<>();
        BXLParser parser = new BXLParser(1);
        parser.SetAsbMode(true);
        byte[] status = {0x10, 0x00, 0x00, 0x0F};
        byte[] received = {0x10, 0x00, 0x00, 0x0F, 'O', 'K'};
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
        parser.DataParser(received, received.length);
        assertEquals(List.of("status 4", "data OK"), events);

        parser.SetAsbMode(false);
        events.clear();
        parser.DataParser(received, received.length);
        assertEquals(List.of("data " + new String(received)), events);
    }
}
