/*
 * Holds app-wide static settings: an engineering-mode flag read by the login and forgot-password
 * screens, a list of PWT value names whose first entry is the default, and the web service
 * address.
 */
package app.boca;

public class PwtConfig {
    private static boolean engineeringMode = true; // true, if engineering mode is to be turned on.
    public final static String[] pwtValues = {
        "GV_PWT_0",
        "GV_PWT_1",	
        "GV_PWT_2",
        "GV_PWT_3",
        "GV_PWT_4",
        "GV_PWT_5",
        "GV_PWT_6",
        "GV_PWT_999"
    };
    public final static String defaultPwt = pwtValues[0];

    /**
     * Returns the flag as a boxed Boolean. The flag starts true, so the engineering branches run
     * until setEngineeringMode(false) is called.
     */
    public static Boolean getEngineeringMode(){
    	return engineeringMode;
    }
    
    public static void setEngineeringMode(boolean mode){
    	engineeringMode=mode;
    }

    public static boolean isDebugMode(){
    	return engineeringMode;
    }

    // The web service's scheme://host:port, from the system property boca.server.
    public static java.net.URI server(){
    	// The address is parsed again on every call, and a malformed property value makes
    	// URI.create throw IllegalArgumentException.
    	return java.net.URI.create(System.getProperty("boca.server", "https://service.example"));
    }
}
