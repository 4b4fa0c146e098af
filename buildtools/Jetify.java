// Build step (run by aapt-resources.sh with the served jetifier-processor on the class path): rewrites
// support-library AARs to androidx in place. Usage: java -cp <jetifier> Jetify.java <aar>...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        // Builds the processor from the library's default mapping config; the flags and the null
        // argument are passed positionally, in the order this factory method takes them.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        // Each input AAR is paired with a sibling file with the .jetified suffix, so the processor
        // never writes over its own input.
        Set<FileMapping> mappings = new HashSet<>();
        for (String a : args) {
            mappings.add(new FileMapping(new File(a), new File(a + ".jetified")));
        }
        // All files are transformed in one call before any original is touched; an exception here
        // ends main with every input left as it was.
        processor.transform2(mappings, true, false);
        // REPLACE_EXISTING lets each rewritten copy overwrite its original, so the result keeps
        // the input path.
        for (String a : args) {
            Files.move(new File(a + ".jetified").toPath(), new File(a).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
