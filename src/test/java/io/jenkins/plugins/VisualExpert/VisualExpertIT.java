/*
 * Runs the plugin end to end in a real Hudson started by run.sh on a free port, with its home and
 * PROGRAMDATA inside a temporary directory. Every test talks to it only over HTTP: the
 * descriptor's check and fill URLs, the global configSubmit, and a freestyle job that is built and
 * whose console is polled. The tests share one server, so the saved install path and project list
 * carry over between them, and each test first sets the state it relies on.
 */
package io.jenkins.plugins.VisualExpert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.Scanner;

import static org.junit.Assert.*;

public class VisualExpertIT {
    /**
     * Stapler route to the builder's descriptor; under it, checkInstallPath reaches
     * doCheckInstallPath, and so on without the do prefix.
     */
    static final String STEP = "descriptorByName/io.jenkins.plugins.VisualExpert.VisualExpertBuilder/";
    /**
     * Install path given to the plugin, so builds run whatever this folder provides as
     * VisualExpert.exe.
     */
    static final String STUB = new File("stubs/VisualExpert").getAbsolutePath();
    static File dir;
    static String url;
    static Process hudson;

    @BeforeClass
    public static void startHudson() throws Exception {
        dir = Files.createTempDirectory("ve").toFile();
        ProcessBuilder start = new ProcessBuilder("./run.sh").redirectErrorStream(true).redirectOutput(new File(dir, "log"));
        // Binding port 0 picks a free port; the socket is closed again so Hudson can take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            url = "http://localhost:" + socket.getLocalPort() + "/";
            start.environment().put("PORT", "" + socket.getLocalPort());
        }
        start.environment().put("NO_BUILD", "1");
        start.environment().put("HUDSON_HOME", dir + "/home");
        start.environment().put("PROGRAMDATA", dir + "/pd");
        hudson = start.start();
        // Polls once a second for up to 300 seconds; http throws until Hudson answers, and a
        // process that has exited ends the loop early so the failure below points at the log.
        for (int i = 0; i < 300 && hudson.isAlive(); i++, Thread.sleep(1000))
            try { http(""); return; } catch (IOException notUpYet) { }
        fail("Hudson did not start: " + dir + "/log");
    }

    @AfterClass
    public static void stopHudson() throws Exception {
        // waitFor lets the process end before the JVM exits.
        hudson.destroy();
        hudson.waitFor();
    }

    @Test
    public void installPathIsCheckedAndSaved() throws Exception {
        // A failing check returns an error fragment whose text includes the bundle message.
        assertTrue(http(STEP + "checkInstallPath?value=").contains(error("missingInstallPath")));
        assertTrue(http(STEP + "checkInstallPath?value=/none").contains(error("installPathNotExist")));
        saveInstallPath(STUB);
        assertTrue(http("configure").contains("value=\"" + STUB + "\""));
    }

    @Test
    public void projectListIsReadAgainAfterAnEmptyOne() throws Exception {
        // An empty list must give no entries and must not stop the next call from reading the file
        // again.
        writeProjectList("");
        assertEquals("{\"values\":[]}", http(STEP + "fillProjectNameItems"));
        // Lines are trimmed and blank ones dropped, so the padded name comes back as My Project
        // and the regex requires the list to end right after it.
        writeProjectList("Alpha\n  My Project \n\n");
        assertTrue(http(STEP + "fillProjectNameItems").matches(".*\"value\":\"Alpha\"}.*\"value\":\"My Project\"}]}"));
    }

    @Test
    public void stepFieldsAreChecked() throws Exception {
        // Saving an empty path makes the project check report the path as unset.
        saveInstallPath("");
        assertTrue(http(STEP + "checkProjectName?value=A").contains(error("installPathNotSet")));
        saveInstallPath(STUB);
        assertTrue(http(STEP + "checkProjectName?value=").contains(error("missingName")));
        assertTrue(http(STEP + "checkOutputPath?value=").contains(error("missingOutputPath")));
        assertTrue(http(STEP + "checkOutputPath?value=out").contains(error("invalidPath")));
        assertTrue(http(STEP + "checkCodeReview?codeReview=false&documentation=false").contains(error("atLeastOneCheck")));
        // An OK result renders as an empty div.
        assertEquals("<div/>", http(STEP + "checkCodeReview?codeReview=false&documentation=true"));
    }

    @Test
    public void buildRunsTheProgramOnAListedProject() throws Exception {
        saveInstallPath(STUB);
        writeProjectList("My Project\n");
        // %24 encodes the $ of the nested descriptor class name.
        http("createItem", "name=ve&mode=hudson.model.FreeStyleProject%24DescriptorImpl");
        configureStep("My Project");
        // The saved step is shown again: the project name, both switches checked and the output
        // folder with its space.
        assertTrue(http("job/ve/configure").matches("(?s).*_.projectName\"[^>]*value=\"My Project\".*_.codeReview\" checked.*"
                + "_.documentation\" checked.*_.outputPath\"[^>]*value=\"" + dir + "/out dir\".*"));
        // Both result files landing in the folder with a space shows the quoted -output argument
        // arrived as one path.
        assertTrue(build(1).matches("(?s).*CodeReview of project My Project.*Process completed successfully\nFinished: SUCCESS\n"));
        assertTrue(new File(dir, "out dir/My Project-CodeReview.txt").exists() && new File(dir, "out dir/My Project-Documentation.txt").exists());
        configureStep("Other");
        // A project not in the list makes the run print that it is not open, and the build fails.
        assertTrue(build(2).matches("(?s).*project 'Other' is not open.*Finished: FAILURE\n"));
        saveInstallPath("");
        // With no install path, perform logs the bundle message and fails before launching
        // anything.
        assertTrue(build(3).endsWith(error("installPathNotSet") + "\nFinished: FAILURE\n"));
    }

    /**
     * Looks up an error message in the resource bundle named after the Messages class, under the
     * key prefix its builder messages use, so the assertions follow any change to the text.
     */
    static String error(String key) {
        return ResourceBundle.getBundle(Messages.class.getName()).getString("VisualExpertBuilder.DescriptorImpl.errors." + key);
    }

    /**
     * Replaces the job's whole configuration with one VisualExpert step; the output folder has a
     * space to exercise quoting.
     */
    static void configureStep(String project) throws IOException {
        post("job/ve/configSubmit", "{builder:{kind:'io.jenkins.plugins.VisualExpert.VisualExpertBuilder$DescriptorImpl',projectName:'"
                + project + "',codeReview:true,documentation:true,outputPath:'" + dir + "/out dir'}}");
    }

    /**
     * Queues the build with no delay, then polls its console text once a second for up to 60
     * seconds until a Finished line appears; the page throws IOException until the build exists.
     */
    static String build(int number) throws Exception {
        http("job/ve/build", "delay=0sec");
        for (int i = 0; i < 60; i++, Thread.sleep(1000))
            try { String log = http("job/ve/" + number + "/consoleText"); if (log.contains("Finished: ")) return log; } catch (IOException notYet) { }
        throw new AssertionError("build " + number + " did not finish");
    }

    // Configure System's post, with the fields that Hudson's own sections require.
    static void saveInstallPath(String path) throws IOException {
        // An empty path clears the setting, which the tests that need an unset path rely on.
        post("configSubmit?svn.workspaceFormat=8", "{numExecutors:2,quiet_period:5,retry_count:0,globalNodeProperties:{},"
                + "'hudson-maven-MavenModuleSet':{globalMavenOpts:''},'hudson-scm-CVSSCM':{cvspassFile:'',cvsExe:''},'hudson-tasks-Mailer':"
                + "{smtpServer:'',adminAddress:'',url:'',defaultSuffix:'',useSsl:false,smtpPort:'',charset:''},"
                + "'io-jenkins-plugins-VisualExpert-VisualExpertBuilder':{installPath:'" + path + "'}}");
    }

    static void writeProjectList(String projects) throws IOException {
        // PROGRAMDATA is dir/pd, so this is that string followed by the backslash-separated list
        // path; outside Windows the backslashes stay inside a single file name directly under dir.
        Files.write(new File(dir + "/pd\\Novalys\\VisualExpert\\Jenkins\\ProjectList.txt").toPath(), projects.getBytes("UTF-8"));
    }

    static void post(String path, String json) throws IOException {
        // Hudson reads a submitted form from one URL-encoded json field.
        http(path, "json=" + URLEncoder.encode(json, "UTF-8"));
    }

    // GETs the page, or POSTs the form when given; throws on an HTTP error.
    static String http(String path, String... form) throws IOException {
        URLConnection connection = new URL(url + path).openConnection();
        for (String body : form) {
            // Writing a body turns the request into a POST.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // \A matches only at the start, so the whole response is one token; an HTTP error status
        // makes getInputStream throw instead, and an empty body would make next throw.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
