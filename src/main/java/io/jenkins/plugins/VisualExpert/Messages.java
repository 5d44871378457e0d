/*
 * Static accessors for localized text that this package's builder shows, each keyed by a string
 * into the resource bundle held in one shared holder. Every key has a pair of accessors: the
 * plain-named method resolves and formats the text at once, while the underscore-prefixed one
 * returns a Localizable that keeps the holder and key and resolves the text only when it is later
 * rendered. The keys take no arguments, so each message is a fixed text per locale.
 */
package io.jenkins.plugins.VisualExpert;

import org.jvnet.localizer.Localizable;
import org.jvnet.localizer.ResourceBundleHolder;
import org.kohsuke.accmod.Restricted;
import org.kohsuke.accmod.restrictions.NoExternalUse;

/**
 * The access-modifier annotation limits these accessors to use inside this plugin, so other
 * plugins should not call them.
 */
@Restricted(NoExternalUse.class)
public class Messages {

    /**
     * One holder serves every accessor, and it is looked up by this class, so the bundle it reads
     * is the one associated with this class and package.
     */
    private final static ResourceBundleHolder holder = 
        ResourceBundleHolder.get(Messages.class);
        
    /**
     * Resolves the text now, using the holder's locale lookup, and hands back a plain String.
     */
    public static String VisualExpertBuilder_DescriptorImpl_DisplayName() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.DisplayName");
    }
    
    /**
     * Defers resolution, so the same object can render in whichever locale applies when it is
     * shown.
     */
    public static Localizable _VisualExpertBuilder_DescriptorImpl_DisplayName() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.DisplayName");
    }
    
    /**
     * The error-message keys below all share the "VisualExpertBuilder.DescriptorImpl.errors."
     * prefix, and every accessor key must match an entry in the bundle exactly.
     */
    public static String VisualExpertBuilder_DescriptorImpl_errors_missingOutputPath() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.errors.missingOutputPath");
    }
    
    public static Localizable _VisualExpertBuilder_DescriptorImpl_errors_missingOutputPath() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.errors.missingOutputPath");
    }
    
    public static String VisualExpertBuilder_DescriptorImpl_errors_invalidPath() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.errors.invalidPath");
    }
    
    public static Localizable _VisualExpertBuilder_DescriptorImpl_errors_invalidPath() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.errors.invalidPath");
    }
	
    public static String VisualExpertBuilder_DescriptorImpl_errors_atLeastOneCheck() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.errors.atLeastOneCheck");
    }
	
    public static Localizable _VisualExpertBuilder_DescriptorImpl_errors_atLeastOneCheck() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.errors.atLeastOneCheck");
    }
	
    public static String VisualExpertBuilder_DescriptorImpl_errors_installPathNotSet() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.errors.installPathNotSet");
    }
	
    public static Localizable _VisualExpertBuilder_DescriptorImpl_errors_installPathNotSet() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.errors.installPathNotSet");
    }
	
    public static String VisualExpertBuilder_DescriptorImpl_errors_missingInstallPath() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.errors.missingInstallPath");
    }
	
    public static Localizable _VisualExpertBuilder_DescriptorImpl_errors_missingInstallPath() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.errors.missingInstallPath");
    }
	
    public static String VisualExpertBuilder_DescriptorImpl_errors_installPathNotExist() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.errors.installPathNotExist");
    }
	
    public static Localizable _VisualExpertBuilder_DescriptorImpl_errors_installPathNotExist() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.errors.installPathNotExist");
    }
	
    /**
     * The last key pair follows the same pattern: format now, or return a deferred Localizable.
     */
    public static String VisualExpertBuilder_DescriptorImpl_errors_missingName() {
        return holder.format("VisualExpertBuilder.DescriptorImpl.errors.missingName");
    }

    public static Localizable _VisualExpertBuilder_DescriptorImpl_errors_missingName() {
        return new Localizable(holder, "VisualExpertBuilder.DescriptorImpl.errors.missingName");
    }
}
