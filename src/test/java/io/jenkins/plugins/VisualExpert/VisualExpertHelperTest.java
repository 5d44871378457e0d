/*
 * Checks that VerifyOutput, given a path that cannot be read, returns false and writes exactly one
 * line naming that file to the listener, with no exception escaping.
 */
package io.jenkins.plugins.VisualExpert;

import hudson.util.StreamTaskListener;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;

public class VisualExpertHelperTest {
    @Test
    public void verifyOutputFailsWhenTheFileCannotBeRead() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        assertFalse(VisualExpertHelper.VerifyOutput("/none/output.txt", "Process completed successfully", true, new StreamTaskListener(log)));
        assertEquals("VerifyOutput -> Exception occurred in file: /none/output.txt\n", log.toString());
    }
}
