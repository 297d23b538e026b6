/*
 * The single blocking call Updater makes first; it reads versionCode and url from the object, and
 * any exception ends that check.
 */
package lannebex.mercurio.basesupport.updater;

import org.json.JSONObject;

/**
 * Where the updater reads the description of the latest release: a JSON object with the
 * "versionCode" of the release and the "url" of its package.
 */
public interface UpdateSource {
    JSONObject getUpdateInfo() throws Exception;
}
