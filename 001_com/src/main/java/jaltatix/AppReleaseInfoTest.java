package jaltatix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * The start with -t prints the release information as text.
 */
public class AppReleaseInfoTest {

    @Test
    public void testShowText() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            AppReleaseInfo.main(new String[] { "-t" });
        } finally {
            System.setOut(out);
        }
        Assert.assertTrue(text.toString().contains("project: JaltaTix"));
        Assert.assertTrue(text.toString().contains("version: TS-3.2.0"));
    }
}
