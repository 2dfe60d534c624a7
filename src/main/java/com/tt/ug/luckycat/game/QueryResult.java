package com.tt.ug.luckycat.game;

/**
 * End of an update: code 1 nothing changed, 2 versions were deleted or downloaded, 3 the query
 * failed.
 */
public class QueryResult {
    /**
     * Expected to be 1, 2 or 3, but the constructor accepts any int.
     */
    public final int code;

    public QueryResult(int code) {
        this.code = code;
    }
}
