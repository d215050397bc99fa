package com.welretix.texttospeech;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import backend.BackendStub;

/**
 * Runs the backend stand-in on 127.0.0.1 for one test, with the JVM's HTTP and HTTPS proxies pointed
 * at it and its certificate trusted.
 */
public class BackendRule extends ExternalResource {
    private BackendStub stub;
    private File musicDir;

    @Override
    protected void before() throws IOException {
        musicDir = Files.createTempDirectory("store").toFile();
        // Set before the JVM's default TLS context is first made, which then keeps it.
        System.setProperty("javax.net.ssl.trustStore", BackendStub.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", BackendStub.KEY_PASSWORD);
        stub = new BackendStub(0, musicDir, new File("stubs/giftcards.txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.start()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.tunnelPort()));
    }

    @Override
    protected void after() {
        stub.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Puts a copy of the app's builtin MP3 into the store as path ("group/name.mp3") at coins. */
    public File addTrack(String path, int coins) throws IOException {
        File file = new File(musicDir, path);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("src/main/res/raw/diamond.mp3"), file.toPath());
        Files.write(new File(musicDir, "prices.properties").toPath(), (path + "=" + coins + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return file;
    }

    /** The backend goes down. */
    public void stop() {
        stub.stop();
    }
}
