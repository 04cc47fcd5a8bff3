/*
 * Upload task that publishes a JSON metadata file as <channel>/metadata.json in the project's
 * space. The file is written into the project's .gradle directory when the task is constructed,
 * using the project version. The publish task also calls writeMetadata to stamp an export
 * directory.
 */
package com.zenlerix.equo;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.gradle.api.GradleException;

public class UploadMetadataTask extends UploadFileTask {

    public static final String METADATA = "metadata.json";

    public UploadMetadataTask() {
        super();
        DOPluginExtension ext = getProject().getExtensions().getByType(DOPluginExtension.class);
        setKey(ext.getChannel() + "/" + METADATA);
        File file = getProject().file(".gradle/" + METADATA);

        try {
            // Written at configuration time, so the created stamp records when the task was
            // configured.
            writeMetadata(file, getProject().property("version").toString());
        } catch (IOException e) {
            throw new GradleException(e.getMessage());
        }
        setFile(file);
    }

    public static void writeMetadata(File file, String version) throws IOException {
        // For example, version 1.2.0 gives {"version": "1.2.0", "created": "<UTC time as
        // yyyy-MM-ddTHH:mm:ssZ>", "downloadInstallPath": "artifacts.jar", "downloadUpdatePath":
        // "content.jar"}.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String current = format.format(new Date());

        String json = "{" 
                + "\"version\": \""
                + version
                + "\", " + "\"created\": \"" 
                + current
                + "\", " + "\"downloadInstallPath\": \"artifacts.jar\", "
                + "\"downloadUpdatePath\": \"content.jar\"}";

        
        file.getParentFile().mkdirs();
        
        // TRUNCATE_EXISTING without CREATE fails on a missing file, so the file is created first,
        // after mkdirs has made any missing parent.
        file.createNewFile();
        Files.write(file.toPath(), Lists.newArrayList(json), StandardOpenOption.TRUNCATE_EXISTING);
    }
}
