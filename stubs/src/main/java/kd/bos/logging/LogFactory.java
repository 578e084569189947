// Stand-in for the business platform's logger factory (kd.bos.logging): warn/error to stderr, info only when kd.log.level is info or debug.
package kd.bos.logging;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        return new StderrLog(cls.getName());
    }

    public static Log getLog(String name) {
        return new StderrLog(name);
    }

    private static class StderrLog implements Log {

        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String msg) {
            String level = System.getProperty("kd.log.level", "warn");
            if ("info".equalsIgnoreCase(level) || "debug".equalsIgnoreCase(level)) {
                print("INFO", msg);
            }
        }

        @Override
        public void info(String format, Object... args) {
            info(fill(format, args));
        }

        @Override
        public void warn(String msg) {
            print("WARN", msg);
        }

        @Override
        public void error(String msg) {
            print("ERROR", msg);
        }

        private void print(String level, String msg) {
            System.err.println(level + " " + name + " - " + msg);
        }

        private static String fill(String format, Object... args) {
            if (format == null || args == null) {
                return format;
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            for (Object arg : args) {
                int at = format.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                sb.append(format, from, at).append(arg);
                from = at + 2;
            }
            return sb.append(format.substring(from)).toString();
        }
    }
}
