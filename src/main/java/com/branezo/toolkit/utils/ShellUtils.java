package com.branezo.toolkit.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Runs commands in a shell (su when asRoot), one after the other.
 */
public class ShellUtils {

    /** Returns the shell's exit code, or -1 if it could not be run. */
    public static int execCommand(List<String> commands, boolean asRoot) {
        if (commands == null || commands.isEmpty()) {
            return -1;
        }
        Process process = null;
        try {
            // "su" needs a su binary; without one exec throws IOException and -1 is returned.
            process = Runtime.getRuntime().exec(asRoot ? "su" : "sh");
            try (DataOutputStream os = new DataOutputStream(process.getOutputStream())) {
                for (String command : commands) {
                    // Null entries are skipped, not sent.
                    if (command == null) {
                        continue;
                    }
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                }
                // exit ends the shell; without it waitFor would block indefinitely.
                os.writeBytes("exit\n");
                os.flush();
            }
            // The code is that of the last command run.
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            LogUtils.e("execCommand: " + e.getMessage());
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
