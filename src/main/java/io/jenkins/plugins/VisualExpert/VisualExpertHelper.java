package io.jenkins.plugins.VisualExpert;

import hudson.model.StreamBuildListener;
import hudson.model.TaskListener;
import hudson.util.ArgumentListBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Static helpers for running VisualExpert commands and reading their files under the ProgramData
 * folder.
 */
public class VisualExpertHelper {
    // Default path for VisualExpert Command output file.
    private static final String DEFAULT_VISUALEXPERTCOMMANDOUTPUTFILE_PATH = "\\Novalys\\VisualExpert\\Jenkins\\commandoutput.txt";
    // Default path of the file which contains list of all the projects which are opened in VisualExpert.
    private static final String DEFAULT_PROJECTFILE_PATH = "\\Novalys\\VisualExpert\\Jenkins\\ProjectList.txt";
 
    public VisualExpertHelper(){}
    
    /**
    * Returns a ArgumentListBuilder for the VisualExpert command.
    * 
    * @param cmdArg VisualExpert command for which the ArgumentListBuilder needs to be generated.
    * @return ArgumentListBuilder for the VisualExpert command.
    * 
    */
    public static ArgumentListBuilder GetCommandLine(String cmdArg)
    {
        ArgumentListBuilder CmdArgs = new ArgumentListBuilder();
        // The command string is split on whitespace, with quoted sections kept as single
        // arguments.
        CmdArgs.addTokenized(cmdArg);
        return CmdArgs;
    }
    /**
     * Returns list of all opened projects in VisualExpert from Jenkins/Projectlist.txt file.
     * It reads "ProjectList.txt" file and returns the list of opened projects.
     * 
     * @param installPath VisualExpert install path.
     * @return List of all projects opened in VisualExpert if there are any,
     * otherwise null or an empty collection.
     */
    public static ArrayList<String> ReadProjectsFile(String installPath)
    {   
        // The lister is a cached singleton, so a non-empty list is returned again without
        // re-reading the file.
        ArrayList<String> projects = VisualExpertBuilder.VEProjectsLister.getInstance(installPath, DEFAULT_PROJECTFILE_PATH).getProjects();
        // Clearing the cache on a null or empty result forces the next call to re-read
        // ProjectList.txt, picking up projects opened later.
        if (projects == null || projects.isEmpty())
        {
            // Set the instance of the VEProjectsLister class to null.
            // This will make sure that the getInstance method will retrieve the Projects file content again.
            VisualExpertBuilder.VEProjectsLister.instance = null;
        }      
        return projects;
    }  
   
    /**
    * Returns the VisualExpert Command Output file path.
    * 
    * @return VisualExpert Command Output file path.
    * 
    */
    public static String GetVisualExpertCommandOutputFile()
    {
        // Get the environment variable which stores the programdata directory name.
        String programDataFolder = System.getenv("PROGRAMDATA");
        // Get the full path to the VisualExpert Command Output file using the programdata directory.
        // The constant starts with a backslash, so no separator is added between the folder and
        // the relative path.
        return programDataFolder +  DEFAULT_VISUALEXPERTCOMMANDOUTPUTFILE_PATH;
    }    
    
    /**
    * Returns the VisualExpert Command Output TaskListener.
    * 
    * @param logsFileName  VisualExpert Command Output file path.
    * @return VisualExpert Command Output TaskListener, or null if it could not be created.
    * 
    */
    public static TaskListener GetVisualExpertCommandOutputListener(String logsFileName) {       
        
        // Callers must handle a null return; every failure below is only printed to standard
        // output.
        try {
            return new StreamBuildListener(new File(logsFileName), Charset.forName("UTF-8"));
        }
        catch (FileNotFoundException ex) {
            System.out.println("GetVisualExpertCommandOutputListener -> FileNotFoundException occurred " + ex.getMessage());
        }
        catch (IOException x) {
            System.out.println("GetVisualExpertCommandOutputListener -> IOException occurred in " + logsFileName + x.getMessage());
        } 
        catch (Exception e) {
            System.out.println("GetVisualExpertCommandOutputListener -> Exception occurred in " + logsFileName + e.getMessage());
        }  
        return null;
    }

    /**
     * Prints the output file to the listener and checks whether it contains a specific string.
     * 
     * @param outputFileName Path of the file which has to be verified.
     * @param compareString String to be found.
     * @param negateComparison Value returned when the string is found.
     * @param listener TaskListener.
     * @return negateComparison if the string is found, otherwise false.
     */
    public static boolean VerifyOutput(String outputFileName, String compareString, boolean negateComparison, TaskListener listener)
    {
        Scanner outputScanner = null;
        try
        {
            File outputFile = new File(outputFileName);
            outputScanner = new Scanner(outputFile, "UTF-8");
            String line;
            // Every line read is echoed to the listener, up to and including the first match.
            while(outputScanner.hasNextLine())
            {
                line = outputScanner.nextLine();
                listener.getLogger().println(line);
                if (line.contains(compareString))
                {
                    // Stops at the first match, so later lines are neither printed nor checked;
                    // the result equals negateComparison.
                    return negateComparison;
                }
            }
        }
        catch(Exception e)
        {
            // Read errors are logged and fall through to false, the same result as no match.
            listener.getLogger().println("VerifyOutput -> Exception occurred in file: " + outputFileName);
        }
        finally
        {
            try
            {
                // The scanner stays null if opening the file failed, so it is closed only when it
                // was created.
                if (outputScanner != null)
                    outputScanner.close();
            }
            catch(Exception e)
            {
            }
        }  
        // Reached when the file is empty, has no matching line, or could not be read.
        return false;    
    }
}
