/*
 * Shows an application's release information as text or in a window. The constructor creates the
 * given ReleaseInfo subclass by reflection and copies its eleven values into an insertion-ordered
 * map under fixed names. showText prints that map as "name: value" lines, and showInfo shows it as
 * a two-column table in a Swing window. Both views read the same map, which is filled only once in
 * the constructor.
 */
package com.lanbelor.releaseinfo;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Shows the release information of an application, as text on standard output or in a window.
 */
public class JReleaseInfoViewer {

    /**
     * LinkedHashMap keeps the order of the put calls, so both views list the properties in the
     * constructor's order. It also accepts null values, which showText prints as "null".
     */
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws ReflectiveOperationException {
        // The subclass needs an accessible no-argument constructor; otherwise the call throws a
        // ReflectiveOperationException, which the constructor passes on.
        ReleaseInfo info = releaseInfoClass.getDeclaredConstructor().newInstance();
        properties.put("project", info.getProject());
        properties.put("version", info.getVersion());
        properties.put("buildNumber", info.getBuildNumber());
        properties.put("buildRevision", info.getBuildRevision());
        properties.put("buildTimeStamp", info.getBuildTimeStamp());
        properties.put("buildDate", info.getBuildDate());
        properties.put("buildHost", info.getBuildHost());
        properties.put("company", info.getCompany());
        properties.put("copyright", info.getCopyright());
        properties.put("mail", info.getMail());
        properties.put("home", info.getHome());
    }

    /**
     * Prints each property, name and value, on its own line.
     */
    public void showText() {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Opens a window listing the same properties.
     */
    public void showInfo() {
        // The rows are copied on the caller's thread before the hand-off, and the final array lets
        // the anonymous Runnable capture it.
        final Object[][] rows = new Object[properties.size()][];
        int i = 0;
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            rows[i++] = new Object[] { entry.getKey(), entry.getValue() };
        }
        // invokeLater creates the Swing components on the event dispatch thread, so showInfo
        // returns before the window appears.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The title joins project and version with a space, for example project "Demo" and
                // version "1.0" give "Demo 1.0".
                JFrame frame = new JFrame(properties.get("project") + " " + properties.get("version"));
                // Closing this window ends the whole JVM, not just the viewer.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(new JScrollPane(new JTable(rows, new Object[] { "Property", "Value" })));
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
