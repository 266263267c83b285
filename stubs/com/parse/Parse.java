// Stand-in for the Parse SDK: the "server" is the folder parse/ in the app's files dir,
// holding one JSON array per class (parse/<ClassName>.json) and the files they name.
package com.parse;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Parse {
    private static volatile Context context;

    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Context app = context.getApplicationContext();
        Parse.context = app != null ? app : context;
    }

    /** The server folder, parse/ in the files dir. */
    static File serverDir() throws ParseException {
        Context c = context;
        if (c == null) {
            throw new ParseException("Parse.initialize was not called");
        }
        return new File(c.getFilesDir(), "parse");
    }

    static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
