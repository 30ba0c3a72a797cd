/*
 * Runs the main of two AppReleaseInfo classes with -t through reflection, captures what each
 * prints to System.out, and checks that text for the expected project and version lines.
 */
package talvaza;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * The start of each part with -t prints its release information as text.
 */
public class AppReleaseInfoTest {

    @Test
    public void testShowText() throws Exception {
        Assert.assertTrue(showText(AppReleaseInfo.class).contains("project: TalvaZa"));
        Assert.assertTrue(showText(jaltatix.AppReleaseInfo.class).contains("project: JaltaTix"));
        Assert.assertTrue(showText(jaltatix.AppReleaseInfo.class).contains("version: TS-3.2.0"));
    }

    private static String showText(Class<?> app) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            // The Object cast makes invoke pass the array as main's single argument rather than
            // spread it as varargs; null is the receiver for a static method.
            app.getMethod("main", String[].class).invoke(null, (Object) new String[] { "-t" });
        } finally {
            System.setOut(out);
        }
        return text.toString();
    }
}
