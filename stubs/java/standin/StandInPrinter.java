/*
 * Stand-in for the printer (a device): listens on 127.0.0.1, answers the model queries that the
 * app sends when it connects and keeps every other byte it receives, in memory and in its output
 * file. It can also serve a pair of streams, such as a Bluetooth socket's in a test.
 *
 * Settings (system properties): standin.port (9100), standin.model (SRP-350III),
 * standin.output (target/standin-printer.bin).
 *
 * Run: java -cp target/classes standin.StandInPrinter
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class StandInPrinter implements Closeable {

    /** ESC/POS "transmit printer ID" (GS I C): the reply is '_', the model and NUL. */
    static final byte[] POS_MODEL_QUERY = {0x1D, 'I', 'C'};
    /** Label printer model query: the reply is the model and CR LF. */
    static final byte[] LABEL_MODEL_QUERY = "^PI0\r\n".getBytes(StandardCharsets.US_ASCII);

    private final String mModel;
    private final File mOutput;
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    private ServerSocket mServer;

    public StandInPrinter(String model, File output) {
        mModel = model;
        mOutput = output;
        if (output != null) output.delete();
    }

    /** Accepts connections on 127.0.0.1:port, each served on its own thread. */
    public void listen(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mServer.setReuseAddress(true);
        Thread acceptor = new Thread(() -> {
            while (!mServer.isClosed()) {
                try {
                    Socket socket = mServer.accept();
                    serveInBackground(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // closed
                }
            }
        }, "stand-in printer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void serveInBackground(InputStream in, OutputStream out) {
        Thread thread = new Thread(() -> serve(in, out), "stand-in printer link");
        thread.setDaemon(true);
        thread.start();
    }

    /** Serves one link until it closes. */
    public void serve(InputStream in, OutputStream out) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                for (int i = 0; i < n; i++) {
                    pending.write(buffer[i]);
                    take(pending, out, kept);
                }
                keep(kept.toByteArray());
                kept.reset();
            }
        } catch (IOException e) {
            // link closed
        }
    }

    /** Answers a complete query, waits while pending may still become one, keeps the rest. */
    private void take(ByteArrayOutputStream pending, OutputStream out, ByteArrayOutputStream kept) throws IOException {
        byte[] bytes = pending.toByteArray();
        while (bytes.length > 0) {
            if (Arrays.equals(bytes, POS_MODEL_QUERY)) {
                reply(out, "_" + mModel + "\0");
            } else if (Arrays.equals(bytes, LABEL_MODEL_QUERY)) {
                reply(out, mModel + "\r\n");
            } else if (startOf(bytes, POS_MODEL_QUERY) || startOf(bytes, LABEL_MODEL_QUERY)) {
                break;
            } else {
                kept.write(bytes[0]);
                bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
                continue;
            }
            bytes = new byte[0];
        }
        pending.reset();
        pending.write(bytes);
    }

    private static boolean startOf(byte[] bytes, byte[] query) {
        return bytes.length < query.length && Arrays.equals(bytes, Arrays.copyOf(query, bytes.length));
    }

    private void reply(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private synchronized void keep(byte[] bytes) throws IOException {
        mReceived.write(bytes);
        if (mOutput != null && bytes.length > 0) {
            try (FileOutputStream file = new FileOutputStream(mOutput, true)) {
                file.write(bytes);
            }
        }
    }

    /** Every byte received so far that was not a model query. */
    public synchronized byte[] received() {
        return mReceived.toByteArray();
    }

    @Override
    public void close() throws IOException {
        if (mServer != null) mServer.close();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("standin.port", 9100);
        String model = System.getProperty("standin.model", "SRP-350III");
        File output = new File(System.getProperty("standin.output", "target/standin-printer.bin"));
        new StandInPrinter(model, output).listen(port);
        System.out.println("Stand-in printer " + model + " on 127.0.0.1:" + port + ", output " + output);
        Thread.currentThread().join();
    }
}
