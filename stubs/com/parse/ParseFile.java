// Stand-in for the Parse SDK: a file column's value, read from the parse/ folder.
package com.parse;

import java.io.File;
import java.io.IOException;

public class ParseFile {
    private final String name;

    ParseFile(String name) {
        this.name = name;
    }

    public byte[] getData() throws ParseException {
        File file = new File(Parse.serverDir(), name);
        if (!file.isFile()) {
            throw new ParseException("File not found: " + name);
        }
        try {
            return Parse.readFile(file);
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }
}
