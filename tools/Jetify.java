/*
 * Rewrites an AAR built against the old Android support library to the AndroidX names, with the
 * jetifier's own default mapping, so it runs beside the AndroidX libraries of the build.
 * Arguments: input.aar output.aar. Run by tools/android-resources.sh with the jetifier jars that
 * Maven copies into target/jetifier.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true, true);
    }
}
