/*
 * Supplies fixed release metadata by overriding ReleaseInfo getters, each returning a constant
 * held in a private static field. Its main method shows that metadata through JReleaseInfoViewer,
 * as text when the first argument is "-t" and through showInfo otherwise.
 */
package talvaza;

import com.lanbelor.releaseinfo.JReleaseInfoViewer;
import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
    /**
     * Built once from a fixed epoch-millisecond value; every getBuildDate call returns this same
     * object.
     */
    private static Date buildDate = new Date(1603192396555L);
    @Override
    public Date getBuildDate() {
        return buildDate;
    }

    private static String project = "TalvaZa";
    @Override
    public String getProject() {
        return project;
    }

    private static String buildTimeStamp = "20201020-1313";
    @Override
    public String getBuildTimeStamp() {
        return buildTimeStamp;
    }

    private static String copyright = "Example Vendor Ltd.";
    @Override
    public String getCopyright() {
        return copyright;
    }

    private static String mail = "office@vendor.example";
    @Override
    public String getMail() {
        return mail;
    }

    private static String version = "TS-3.2.0";
    @Override
    public String getVersion() {
        return version;
    }

    private static String buildRevision = "0";
    @Override
    public String getBuildRevision() {
        return buildRevision;
    }

    private static String company = "Example Vendor Ltd.";
    @Override
    public String getCompany() {
        return company;
    }

    private static String buildHost = "jenkins 10.10.8.68";
    @Override
    public String getBuildHost() {
        return buildHost;
    }

    private static String buildNumber = "1141";
    @Override
    public String getBuildNumber() {
        return buildNumber;
    }

    private static String home = "http://www.vendor.example";
    @Override
    public String getHome() {
        return home;
    }

    /**
     * args.length is checked first, so args[0] is only read when an argument exists; no arguments,
     * or any first argument other than "-t", lead to showInfo.
     */
    public static void main(String[] args) throws Exception {
        if ((args.length != 0) && (args[0].equals("-t"))) {
            // In both branches the viewer is given the class object, not an instance.
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
        } else {
            JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showInfo();
        }
    }
}
