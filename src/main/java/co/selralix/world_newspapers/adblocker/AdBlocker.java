/*
 * Host blocking rests on one static set: it is filled from the asset on the first isAd call and
 * then shared by every caller. isAd checks a url against that set by walking its host from the
 * full name up through each shorter suffix. createEmptyResource gives a zero-byte response that
 * can be served in place of a matched request.
 */
package co.selralix.world_newspapers.adblocker;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import co.selralix.world_newspapers.application.Newspaper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells ad requests apart by host, against the host list shipped as the asset ad_hosts.txt
 * (read once). A host matches when it, or one of its parent domains, is on the list.
 */
public class AdBlocker {
    private static final String AD_HOSTS_FILE = "ad_hosts.txt";
    /**
     * Stays null until the first getAdHosts call. After that it always holds a set, which is empty
     * if the asset could not be opened.
     */
    private static Set<String> AD_HOSTS = null;

    /**
     * Synchronized so two first callers cannot both read the asset. Every later call only returns
     * the cached set, and a failed read is not tried again.
     */
    private static synchronized Set<String> getAdHosts() {
        if (AD_HOSTS == null) {
            Set<String> hosts = new HashSet<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Newspaper.getAppContext().getAssets().open(AD_HOSTS_FILE), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Entries are lowercased with Locale.US, as isAd lowercases the host, so
                    // matching does not depend on the device locale.
                    line = line.trim().toLowerCase(Locale.US);
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        hosts.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Whatever was read before an IOException is kept and cached.
            AD_HOSTS = hosts;
        }
        return AD_HOSTS;
    }

    /**
     * Example: for img.example.com the set is checked for img.example.com, then example.com, then
     * com. It returns false once no dot remains. A url with no host, such as a relative one,
     * returns false without loading the list.
     */
    public static boolean isAd(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        Set<String> adHosts = getAdHosts();
        while (true) {
            if (adHosts.contains(host)) {
                return true;
            }
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    public static WebResourceResponse createEmptyResource() {
        // Each call builds a new stream, because a stream can be read only once.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }
}
