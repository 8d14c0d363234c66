// Moves an AAR written against the old Android support library onto AndroidX with Jetifier, run by
// tools/android-resources.sh (java -cp 'target/jetifier/*' tools/Jetify.java <in.aar> <out.aar>):
// class references, layouts and the manifest are rewritten to the AndroidX names.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Set;

@SuppressWarnings("deprecation")
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
