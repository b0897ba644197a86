package com.zallador.platform.it;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The assembled platform, started from a copy of the installation target/platform by its
 * profiles/SPM/bin/startup.sh as a user would, driven through its console (standard input and output) and stopped by bin/shutdown.sh.
 */
public class Platform implements AutoCloseable {

    private final Path home;
    private final Process process;
    private final StringBuffer output = new StringBuffer();
    private final OutputStream console;
    private int consumed;

    /**
     * @param name  the folder of this copy under target/it
     * @param props system properties given to the platform's JVM, as "-Dkey=value" options
     */
    public Platform(String name, String... props) throws IOException {
        this(copy(name), props);
    }

    /** Starts the platform again in an existing copy, e.g. one that a stopped Platform used. */
    public Platform(Path home, String... props) throws IOException {
        this.home = home;
        List<String> opts = new ArrayList<>(List.of("-Dcom.zallador.platform.console.local.enabled=true"));
        opts.addAll(List.of(props));
        ProcessBuilder pb = new ProcessBuilder("sh", home.resolve("bin/startup.sh").toString(), "-clean");
        pb.environment().put("JAVA_OPTS", String.join(" ", opts));
        pb.redirectErrorStream(true);
        process = pb.start();
        console = process.getOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = process.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0;) {
                    output.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // the process ended
            }
        }, "platform output");
        reader.setDaemon(true);
        reader.start();
    }

    public Path home() {
        return home;
    }

    /** Types a line into the platform's console. */
    public void type(String line) throws IOException {
        console.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        console.flush();
    }

    /**
     * Waits until the output printed after the previous match matches the pattern.
     *
     * @return the match
     */
    public Matcher await(String regex, long seconds) throws InterruptedException {
        Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.MULTILINE);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            Matcher m = p.matcher(output.substring(consumed));
            if (m.find()) {
                consumed += m.end();
                return m;
            }
            if (!process.isAlive() && p.matcher(output.substring(consumed)).find() == false) {
                break;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("No '" + regex + "' in the platform's output:\n" + output.substring(consumed));
    }

    /** Types a console command and waits for the pattern in what it prints. */
    public Matcher command(String line, String regex) throws Exception {
        type(line);
        return await(regex, 60);
    }

    /** What the platform printed so far. */
    public String output() {
        return output.toString();
    }

    /** The platform's log so far. */
    public String log() throws IOException {
        Path log = home.resolve("logs/default.log");
        return Files.exists(log) ? Files.readString(log) : "";
    }

    public boolean isRunning() {
        return process.isAlive();
    }

    /** Stops the platform with bin/shutdown.sh and waits for its process to end. */
    public int stop() throws Exception {
        Process shutdown = new ProcessBuilder("sh", home.resolve("bin/shutdown.sh").toString())
                .redirectErrorStream(true).start();
        shutdown.waitFor(150, TimeUnit.SECONDS);
        process.waitFor(30, TimeUnit.SECONDS);
        return shutdown.exitValue();
    }

    @Override
    public void close() throws Exception {
        if (process.isAlive()) {
            stop();
        }
        process.destroyForcibly();
    }

    /**
     * A fresh copy of the assembled installation in target/it/NAME.
     *
     * @return the platform's folder in it, profiles/SPM
     */
    public static Path copy(String name) throws IOException {
        Path profile = Paths.get(System.getProperty("platform.dir", "target/platform/profiles/SPM"));
        Path root = profile.toAbsolutePath().getParent().getParent();
        Path copy = root.resolveSibling("it").resolve(name);
        delete(copy);
        copy(root, copy);
        Path home = copy.resolve(root.relativize(profile.toAbsolutePath()).toString());
        // an installation moved elsewhere: the files with absolute paths name its own root (README, "Start and stop")
        for (String file : new String[] { "config.ini", "com.zallador.platform.config.propsloader/com.zallador.catalina.connector.https.pid-defaultHttps-8093.properties",
                "../p2/org.eclipse.equinox.p2.engine/profileRegistry/SPM.profile/1765929600000.profile" }) {
            Path ini = home.resolve("configuration").resolve(file);
            Files.writeString(ini, Files.readString(ini).replace(root.toString(), copy.toString()));
        }
        return home;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }

    private static void delete(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
