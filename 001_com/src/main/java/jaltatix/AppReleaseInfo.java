/*
 * Holds fixed release and build metadata for the application as static string and date constants,
 * each exposed through an instance getter. The class is handed to a JReleaseInfoViewer, which
 * reports the values. The main method chooses between that viewer's showInfo and showText output.
 */
package jaltatix;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * This class defines the release information of jaltatix. 
 */
public class AppReleaseInfo extends ReleaseInfo{
    
    /**
     * Built from a fixed millisecond count, so every instance reports the same build moment; the
     * getter returns this one shared Date object.
     */
    private static java.util.Date buildDate = new java.util.Date( 1603192395133L );
    public java.util.Date getBuildDate() {
	return buildDate;
    };

    private static String project= "JaltaTix";
    public String getProject() {
	return project;
    };

    /**
     * Kept as separate text; nothing here ties it to buildDate.
     */
    private static String buildTimeStamp= "20201020-1313";
    public String getBuildTimeStamp() {
	return buildTimeStamp;
    };

    private static String copyright= "Example Vendor GmbH.";
    public String getCopyright() {
	return copyright;
    };

    private static String mail= "office@vendor.example";
    public String getMail() {
	return mail;
    };

    private static String version= "TS-3.2.0";
    public String getVersion() {
	return version;
    };

    private static String buildRevision= "0";
    public String getBuildRevision() {
	return buildRevision;
    };

    private static String company= "Example Vendor GmbH.";
    public String getCompany() {
	return company;
    };

    private static String buildHost= "jenkins 10.10.8.68";
    public String getBuildHost() {
	return buildHost;
    };

    private static String buildNumber= "1141";
    public String getBuildNumber() {
	return buildNumber;
    };

    private static String home= "http://www.vendor.example";
    public String getHome() {
	return home;
    };



    /**
     * Only an exact first argument "-t" selects showText; no arguments, or any other first
     * argument, selects showInfo. Later arguments are ignored.
     */
    public static void main(String args[]) throws Exception{
	if (args.length == 0 || !args[0].equals("-t") ){
	    JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	    view.showInfo();
	}else {
	    JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
	    view.showText();
	}
    }

}
