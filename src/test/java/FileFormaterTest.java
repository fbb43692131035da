/*
 * Runs the formatter on an input file, a key,value map file and an output path, and expects each
 * mapped #key# to be replaced and everything else kept.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileFormaterTest {

    @TempDir
    Path tmp;

    @Test
    void fillsKnownKeysAndKeepsTheRest() throws Exception {
        Path in = Files.write(tmp.resolve("in.txt"), Arrays.asList("Hi #name#, #other# stays", "a # alone", "#list#"));
        Path map = Files.write(tmp.resolve("map.txt"), Arrays.asList("name,Bob", "no comma", "list,a,b"));
        Path out = tmp.resolve("out.txt");
        fileFormater.main(new String[] {in.toString(), map.toString(), out.toString()});
        // #other# has no mapping and stays as written, the lone # stays, and list,a,b splits at
        // its first comma only, so #list# becomes a,b.
        assertEquals(Arrays.asList("Hi Bob, #other# stays", "a # alone", "a,b"), Files.readAllLines(out));
    }
}
