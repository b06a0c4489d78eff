// Rewrites old support-library references in the given AARs to androidx, in place, as Android's
// own build does for libraries such as AppIntro 4.1.0. Run with jetifier-processor on the class path.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String arg : args) {
            File in = new File(arg);
            File tmp = new File(arg + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(in, tmp)), false, false);
            // No output means nothing was left to rewrite, as on a second build.
            if (tmp.exists() && !tmp.renameTo(in)) {
                throw new IllegalStateException("cannot replace " + in);
            }
        }
    }
}
