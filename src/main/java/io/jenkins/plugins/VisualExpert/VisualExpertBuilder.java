/*
 * Runs VisualExpert as a build step and backs its job and global configuration forms. The per-job
 * fields are set once through the data-bound constructor. The install path is global: the
 * descriptor loads it on creation and stores it on configure, and perform reads it from there on
 * every build. perform builds one quoted command line and runs it with stdout sent to an output
 * file, then lets VisualExpertHelper judge the build from that file. The descriptor's doCheck and
 * doFill methods answer the form's per-field checks and the project drop-down.
 */
package io.jenkins.plugins.VisualExpert;

import hudson.Extension;
import hudson.Launcher;
import hudson.model.AbstractBuild;
import hudson.model.AbstractProject;
import hudson.model.BuildListener;
import hudson.model.TaskListener;
import hudson.tasks.BuildStepDescriptor;
import hudson.tasks.Builder;
import hudson.util.FormValidation;
import hudson.util.ListBoxModel;
import net.sf.json.JSONObject;
import org.kohsuke.stapler.DataBoundConstructor;
import org.kohsuke.stapler.QueryParameter;
import org.kohsuke.stapler.StaplerRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Build step that runs VisualExpert on one of its opened projects and checks the command output.
 */
public class VisualExpertBuilder extends Builder {
    /**
     * Passed quoted after -project, so a name with spaces stays one argument; doCheckProjectName
     * only rejects an empty name.
     */
    private final String projectName;
    /**
     * Each flag appends its switch to the command, and doCheckCodeReview rejects the form when
     * both are false.
     */
    private final boolean codeReview;
    private final boolean documentation;
    // Folder in which VisualExpert writes its results.
    private final String outputPath;

    /**
     * Stapler calls this with the job form's fields; the getters below share the field names, so
     * the saved values are shown again when the job is reconfigured.
     */
    @DataBoundConstructor
    public VisualExpertBuilder(String projectName, boolean codeReview, boolean documentation, String outputPath)
    {
        this.projectName = projectName;
        this.codeReview = codeReview;
        this.documentation = documentation;
        this.outputPath = outputPath;
    }

    public String getProjectName() { return projectName; }
    public boolean getCodeReview() { return codeReview; }
    public boolean getDocumentation() { return documentation; }
    public String getOutputPath() { return outputPath; }

    @Override
    public boolean perform(AbstractBuild<?, ?> build, Launcher launcher, BuildListener listener)
    {
        // Read from the descriptor on every run, so a changed global path applies to the next
        // build without reconfiguring jobs; an empty path fails the build before anything is
        // launched.
        String installPath = ((DescriptorImpl) getDescriptor()).installPath;
        if (installPath == null || installPath.isEmpty())
        {
            listener.getLogger().println(Messages.VisualExpertBuilder_DescriptorImpl_errors_installPathNotSet());
            return false;
        }
        // The command's stdout goes to this file rather than the build log, and success is decided
        // by reading it back afterwards; a null listener fails the build without a log line.
        String outputFile = VisualExpertHelper.GetVisualExpertCommandOutputFile();
        TaskListener outputListener = VisualExpertHelper.GetVisualExpertCommandOutputListener(outputFile);
        if (outputListener == null)
            return false;
        // Every value is quoted so that paths and names with spaces stay one argument.
        String command = "\"" + new File(installPath, "VisualExpert.exe") + "\" -project \"" + projectName + "\" -output \"" + outputPath + "\""
                + (codeReview ? " -codereview" : "") + (documentation ? " -documentation" : "");
        // With installPath C:\VE, project My Project, output D:\out and both flags, the command is
        // "C:\VE\VisualExpert.exe" -project "My Project" -output "D:\out" -codereview
        // -documentation.
        try
        {
            // join waits for the process to end, and closing the listener's stream afterwards
            // flushes what it buffered before VerifyOutput reads outputFile.
            launcher.launch().cmds(VisualExpertHelper.GetCommandLine(command)).stdout(outputListener).join();
            outputListener.getLogger().close();
        }
        catch (Exception e)
        {
            // A failure to start or wait for the process fails the build, with the exception
            // logged to the build's own listener rather than the output file.
            listener.getLogger().println("perform -> Exception occurred: " + e);
            return false;
        }
        // The build passes only if VerifyOutput, reading outputFile for the expected completion
        // line, says so; its messages go to the build log.
        return VisualExpertHelper.VerifyOutput(outputFile, "Process completed successfully", true, listener);
    }

    /**
     * Projects opened in VisualExpert, read once from the project list file, one a line.
     */
    public static class VEProjectsLister {
        static VEProjectsLister instance;
        private ArrayList<String> projects = new ArrayList<String>();

        public static VEProjectsLister getInstance(String installPath, String projectFilePath)
        {
            if (instance == null)
            {
                instance = new VEProjectsLister();
                try
                {
                    for (String line : Files.readAllLines(Paths.get(System.getenv("PROGRAMDATA") + projectFilePath)))
                        if (!line.trim().isEmpty())
                            instance.projects.add(line.trim());
                }
                catch (IOException e)
                {
                    instance.projects = null;
                }
            }
            return instance;
        }

        public ArrayList<String> getProjects() { return projects; }
    }

    @Extension
    public static final class DescriptorImpl extends BuildStepDescriptor<Builder> {
        // VisualExpert install path, set in the global configuration.
        private String installPath;

        /**
         * load restores the installPath saved by an earlier configure, so the setting survives
         * restarts.
         */
        public DescriptorImpl() { load(); }

        public String getInstallPath() { return installPath; }

        @Override
        public boolean isApplicable(Class<? extends AbstractProject> jobType) { return true; }

        @Override
        public String getDisplayName() { return Messages.VisualExpertBuilder_DescriptorImpl_DisplayName(); }

        @Override
        public boolean configure(StaplerRequest req, JSONObject json)
        {
            // An empty value is stored as is; perform and doCheckProjectName treat it like an
            // unset path.
            installPath = json.getString("installPath");
            save();
            return true;
        }

        /**
         * Checks only that the path exists, not that it holds VisualExpert.exe.
         */
        public FormValidation doCheckInstallPath(@QueryParameter String value)
        {
            if (value.isEmpty())
                return FormValidation.error(Messages.VisualExpertBuilder_DescriptorImpl_errors_missingInstallPath());
            if (!new File(value).exists())
                return FormValidation.error(Messages.VisualExpertBuilder_DescriptorImpl_errors_installPathNotExist());
            return FormValidation.ok();
        }

        /**
         * Uses the saved installPath, not the value on the global form, so a path typed but not
         * yet saved still reports as unset.
         */
        public FormValidation doCheckProjectName(@QueryParameter String value)
        {
            if (installPath == null || installPath.isEmpty())
                return FormValidation.error(Messages.VisualExpertBuilder_DescriptorImpl_errors_installPathNotSet());
            if (value.isEmpty())
                return FormValidation.error(Messages.VisualExpertBuilder_DescriptorImpl_errors_missingName());
            return FormValidation.ok();
        }

        /**
         * A null list from ReadProjectsFile yields an empty drop-down instead of an error.
         */
        public ListBoxModel doFillProjectNameItems()
        {
            ListBoxModel items = new ListBoxModel();
            ArrayList<String> projects = VisualExpertHelper.ReadProjectsFile(installPath);
            if (projects != null)
                for (String project : projects)
                    items.add(project);
            return items;
        }

        /**
         * Only absolute paths pass, so "out" is rejected while "/tmp/out" is accepted on Unix.
         */
        public FormValidation doCheckOutputPath(@QueryParameter String value)
        {
            if (value.isEmpty())
                return FormValidation.error(Messages.VisualExpertBuilder_DescriptorImpl_errors_missingOutputPath());
            if (!new File(value).isAbsolute())
                return FormValidation.error(Messages.VisualExpertBuilder_DescriptorImpl_errors_invalidPath());
            return FormValidation.ok();
        }

        /**
         * Bound to the codeReview field but reading both checkboxes, so the form shows an error
         * while neither switch is on.
         */
        public FormValidation doCheckCodeReview(@QueryParameter boolean codeReview, @QueryParameter boolean documentation)
        {
            if (codeReview || documentation)
                return FormValidation.ok();
            return FormValidation.error(Messages.VisualExpertBuilder_DescriptorImpl_errors_atLeastOneCheck());
        }
    }
}
