// Stand-in for the host platform's log: "{}" placeholders, written to standard error.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        write("INFO", format, args);
    }

    public void error(String message, Throwable ex) {
        write("ERROR", message + ": " + ex);
    }

    public void error(String message) {
        write("ERROR", message);
    }

    public void error(Throwable ex) {
        write("ERROR", String.valueOf(ex));
    }

    private void write(String level, String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", start);
            if (at < 0) {
                break;
            }
            text.append(format, start, at).append(arg);
            start = at + 2;
        }
        System.err.println(level + " " + name + " - " + text.append(format.substring(start)));
    }
}
