// Stand-in for the Parse SDK: the checked error of queries, files and the local datastore.
package com.parse;

public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
