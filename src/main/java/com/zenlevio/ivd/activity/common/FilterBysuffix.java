/*
 * Decides which entries a directory listing keeps, based on their extension. With no suffixes
 * everything passes. Otherwise non-hidden folders pass, hidden entries and non-files are rejected,
 * and files pass when they have no dot or when their last extension matches a suffix ignoring
 * case, e.g. "scan.DCM" for dcm.
 */
package com.zenlevio.ivd.activity.common;

import java.io.File;
import java.io.FileFilter;

public class FilterBysuffix implements FileFilter {

    private String[] suffix;

    public FilterBysuffix(String[] suffix) {
        this.suffix = suffix;
    }


    @Override
    public boolean accept(File pathname) {
        if (suffix == null || suffix.length < 1) {
            return true;
        } else if (pathname.isDirectory() && !pathname.isHidden()) {
            return true;
        } else if (!pathname.isFile() || pathname.isHidden()) {
            return false;
        } else {
            String fileName = pathname.getName();
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex == -1) {
                return true;
            }
            String fileExtension = fileName.substring(dotIndex + 1);

            for (String suf : suffix) {
                if (fileExtension.equalsIgnoreCase(suf)) {
                    return true;
                }
            }
            return false;
        }
    }
}
