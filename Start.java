/**
 * Starts the Hudson war on the class path on JDK 17, whose vendor Hudson's XStream doesn't know.
 */
public class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.vm.vendor", "Sun Microsystems Inc.");
        System.setProperty("java.vendor", "Sun Microsystems Inc.");
        Main.main(args);
    }
}
