package org.ffmpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

/**
 * Stand-in for the FFmpeg library that the app bundles on a device, which can't run here: it runs
 * this machine's ffmpeg (Debian's package) as a process with stdin closed, hands each output line,
 * split on \r and \n, to the consumer and returns the exit status.
 */
public class FFmpeg {

    public int execute(String[] arguments, Consumer<String> output) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        Scanner lines = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+");
        while (lines.hasNext()) {
            output.accept(lines.next());
        }
        return process.waitFor();
    }
}
