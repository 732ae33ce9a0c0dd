package net.meltavo.figura;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the game as the README does (the start script) in a working folder, with typed commands. */
public final class Game {
    private static final File START = new File(System.getProperty("basedir"), "../start");

    private Game() {
    }

    /** Writes the config first when one is given, runs the commands, then quit; returns all output. */
    public static String runWithJavaOptions(Path folder, String config, String javaOpts, String... commands) throws Exception {
        if (config != null) {
            Files.createDirectories(folder.resolve("config"));
            Files.writeString(folder.resolve("config/figura-lite.json"), config);
        }
        ProcessBuilder builder = new ProcessBuilder(START.getCanonicalPath()).directory(folder.toFile()).redirectErrorStream(true);
        builder.environment().put("JAVA_OPTS", javaOpts);
        Process process = builder.start();
        process.getOutputStream().write((String.join("\n", commands) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new AssertionError("the game did not end well:\n" + output);
        }
        return output;
    }

    public static String run(Path folder, String config, String... commands) throws Exception {
        return runWithJavaOptions(folder, config, "", commands);
    }

    /** The value of a field (category, ticks, reloads, ...) in each "players" line of that player, in order. */
    public static List<String> values(String output, String player, String field) {
        Matcher matcher = Pattern.compile("\\[player] " + player + " .*\\b" + field + "=(\\S+)").matcher(output);
        return matcher.results().map(result -> result.group(1)).toList();
    }

    public static int count(String output, String line) {
        return output.split(Pattern.quote(line), -1).length - 1;
    }
}
