/*
 * Fills each constant's bucket name from a "[KEY:name]" list; the public name field shadows name()
 * and stays null for keys the list omits.
 */
package com.bririrex.app.sdk.bz.cloud;

public enum S3_BUCKET {
    IMG,
    VIDEO,
    GPS,
    GIMG,
    DRIVE,
    AVATAR;

    public String name;

    // Parses bucket names from a string such as "[IMG:name][VIDEO:name]"
    public static void init(String names) {
        S3_BUCKET[] as = values();
        // Splitting "[IMG:a][VIDEO:b]" gives "[IMG:a" and "[VIDEO:b", and removing "[" leaves
        // "IMG:a" to split on the colon; entries naming no constant are skipped.
        String[] ps = names.split("]");

        for (String p : ps) {
            p = p.replace("[", "").replace("]", "");
            String[] name = p.split(":");

            for (S3_BUCKET s3Bucket : as) {
                if (s3Bucket.name().equals(name[0])) {
                    s3Bucket.name = name[1];
                    break;
                }
            }
        }

    }
}
